/*
 * Shows a vehicle's daily summaries for a 15-day window as five charts: distance and idle time as
 * bars, and run time, average speed and max speed as lines. onCreateView finds the charts, builds
 * arrays indexed by a metric number, and calls showDay with today or a fixed demo date. showDay
 * works out the window and requests the summaries asynchronously, handing the response to
 * SummaryCallback. Filling a chart reads shared state that must already be set: summaries, metric
 * and the xLabels that formatXLabels writes. setupLineChart and setupBarChart then plot one point
 * per day, add a dashed average line, and reuse a chart's existing data set when it has one.
 */
package app.vehicle.analytics;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.callback.BaseFragment;
import in.prilafen.sam.utils.AppHelper;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.cyleto.prilafen.R;

import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;

import okhttp3.OkHttpClient;

import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.model.Summary;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.rest.ServiceFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

public class VehicleAnalyticsFragment extends BaseFragment implements OnChartValueSelectedListener {
    public static final String TAG = VehicleAnalyticsFragment.class.getSimpleName();

    public View rootView;

    /**
     * Indexed by metric, so a slot holds a chart only where that metric is drawn as bars: 0 is
     * distance, 3 is idle time, and the rest are null.
     */
    public BarChart[] barCharts;

    /**
     * Indexed by metric like barCharts, with charts at 1 (run time), 2 (average speed) and 4 (max
     * speed), and null at 0 and 3.
     */
    public LineChart[] lineCharts;

    /**
     * Line colour per metric index; the 0 entries sit at the bar-chart metrics and are unused
     * there.
     */
    public int[] lineColors;

    /**
     * Fill drawable per metric index, null at the bar-chart metrics, and applied only when a line
     * data set is first created.
     */
    public Drawable[] fadeDrawables;

    public LineChart runTimeLineChart;

    public LineChart maxSpeedLineChart;

    public BarChart distanceBarChart;

    public LineChart averageSpeedLineChart;

    public BarChart idleTimeBarChart;

    /**
     * One summary per day, read by index; its position becomes the x value of that day's point and
     * the index into xLabels.
     */
    public List<Summary> summaries;

    /**
     * Selects which series the setup methods compute; its values match the array positions listed
     * above.
     */
    public int metric;

    private RectF mOnValueSelectedRectF = new RectF();

    /**
     * After showDay, startDate holds the later end of the window (the requested day) and endDate
     * holds the earlier one.
     */
    public String startDate = null;
    public String endDate = null;

    /**
     * Line-chart totals stay as sums, while distanceTotal and idleTimeTotal are divided into
     * averages by setBarChart.
     */
    public float distanceTotal = 0f;
    public float runTimeTotal = 0f;
    public float idleTimeTotal = 0f;
    public float maxSpeedTotal = 0f;
    public float averageSpeedTotal = 0f;

    /**
     * One label per day of the window, so its length must match weekCount; entries that are not
     * overwritten keep their previous text.
     */
    public String[] xLabels = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    /**
     * Number of days in the requested window, counting the given day itself.
     */
    public int weekCount = 15;

    /**
     * Computes the window ending on the given yyyy-MM-dd day and starts the summary request; it
     * returns before any data arrives.
     */
    @Override
    public void showDay(String date) {

        Date startDate = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            startDate = simpleDateFormat.parse(date);
        }
        catch (ParseException event) {
            event.printStackTrace();
        }

        // An unparseable date has its trace printed and stops here, so no request is made and the
        // window fields keep their old values.
        if (startDate == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Only the first and last passes store anything. With weekCount 15, startDate becomes the
        // given day and endDate the day 14 days earlier, a 15-day window counted inclusively. If
        // weekCount were 1, only the first branch would run and endDate would keep its previous
        // value.
        for (int i = 0; i < weekCount; i++) {
            calendar.setTime(startDate);
            // Adding to DAY_OF_WEEK moves the date by whole days, crossing month and year
            // boundaries, so i = 14 steps back two weeks.
            calendar.add(Calendar.DAY_OF_WEEK, -i);

            if (i == 0) {
                this.startDate = sdFormat.format(calendar.getTime());
            }
            else if (i == weekCount - 1) {
                this.endDate = sdFormat.format(calendar.getTime());
            }
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);

        // Each call builds a new OkHttp client with 30-second connect and read timeouts and BASIC
        // request logging, then wraps it in the Retrofit service.
        ApiService apiService = ServiceFactory.createService(
                ServiceFactory.buildRetrofit("https://api.service.example:8082/api/",
                        ServiceFactory.buildClient(builder.interceptors(), logging, builder)), ApiService.class);
        long deviceId = AppHelper.getLong(getActivity(), AppConstants.deviceIdKey);

        // The earlier date is passed before the later one. The response is handled asynchronously
        // by SummaryCallback, which is given this fragment.
        apiService.getSummary(Strings.authorization, deviceId, this.endDate, this.startDate).enqueue(new SummaryCallback(this));
    }

    /**
     * Turns each summary's yyyy-MM-dd date into a short month-and-day label in xLabels[i]. Both
     * formatters use the IST zone so that parsing and formatting agree. summaries must be non-null
     * and hold at most xLabels.length (15) entries, or the write throws
     * ArrayIndexOutOfBoundsException. A date that fails to parse leaves its label unchanged.
     */
    public final void formatXLabels() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat formattedSdf = new SimpleDateFormat("MMM dd", Locale.getDefault());

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("IST"));
        formattedSdf.setTimeZone(TimeZone.getTimeZone("IST"));

        for (int i = 0; i < summaries.size(); i++) {

            Date date = null;

            try {
                date = simpleDateFormat.parse(this.summaries.get(i).getDate());
            } catch (ParseException event) {
                event.printStackTrace();
            }

            if (date != null) {
                xLabels[i] = formattedSdf.format(date);
            }
        }
    }

    /**
     * Wires up the five charts and the per-metric arrays before showDay runs, because the
     * asynchronous response may use those fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_vehicle_analytics, group, false);

        distanceBarChart = (BarChart) rootView.findViewById(R.id.distance_bar_chart);

        idleTimeBarChart = (BarChart) rootView.findViewById(R.id.idletime_bar_chart);

        runTimeLineChart = (LineChart) rootView.findViewById(R.id.runtime_line_chart);

        maxSpeedLineChart = (LineChart) rootView.findViewById(R.id.maxspeed_line_chart);

        averageSpeedLineChart = (LineChart) rootView.findViewById(R.id.average_speed_line_chart);

        // The metric order used by the arrays is 0 distance, 1 run time, 2 average speed, 3 idle
        // time, 4 max speed.
        String[] metrics = new String[]{"Distance", "Run Time", "Idle Time", "Max Speed", "Average Speed"};

        lineColors = new int[]{0,
                ContextCompat.getColor(getActivity(), R.color.run_time_line_color),
                ContextCompat.getColor(getActivity(), R.color.average_speed_line_color),
                0,
                ContextCompat.getColor(getActivity(), R.color.max_speed_line_color)
        };

        fadeDrawables = new Drawable[]{null,
                ContextCompat.getDrawable(getActivity(), R.drawable.fade_run_time),
                ContextCompat.getDrawable(getActivity(), R.drawable.fade_average_speed),
                null,
                ContextCompat.getDrawable(getActivity(), R.drawable.fade_max_speed)
        };

        lineCharts = new LineChart[]{null, runTimeLineChart, averageSpeedLineChart, null, maxSpeedLineChart};
        barCharts = new BarChart[]{distanceBarChart, null, null, idleTimeBarChart, null};

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // In demo mode the window is anchored to a fixed demo date instead of today.
        boolean isDemo = Boolean.valueOf(AppHelper.getBoolean(getActivity(), AppConstants.isItDemoKey));

        if (isDemo) {
            calendar.setTime(VehicleOverviewActivity.parseDate("2017-06-07"));
            showDay(simpleDateFormat.format(calendar.getTime()));
        } else {
            showDay(simpleDateFormat.format(calendar.getTime()));
        }

        return rootView;
    }

    /**
     * Every chart registers this fragment as its listener, and selection events arrive here
     * without any effect.
     */
    @SuppressLint("NewApi")
    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Plots one point per summary for metric 1 (run time), 2 (average speed) or any other value
     * (max speed), with a dashed line at the truncated average. lineColor and fadeDrawable take
     * effect only when the chart has no data set yet; on reuse, only the values are replaced.
     */
    public final void setupLineChart(LineChart chart, Drawable fadeDrawable, int lineColor) {

        chart.setOnChartValueSelectedListener(this);

        chart.getDescription().setEnabled(false);

        YAxis axisLeft = chart.getAxisLeft();
        // Clears the previous load's average line so repeated loads do not stack several lines.
        axisLeft.removeAllLimitLines();
        axisLeft.setDrawZeroLine(false);

        chart.setGridBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_50));

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);

        chart.setScaleYEnabled(false);

        ArrayList<Entry> values;

        int count = this.summaries.size();
        if (count > 0) {
            values = new ArrayList<>();
            // Sums are reset on each non-empty load so the average covers only the current days;
            // an empty load leaves them unchanged.
            runTimeTotal = averageSpeedTotal = maxSpeedTotal = 0f;
            for (int i = 0; i < count; i++) {

                float val = 0;
                if (metric == 1) {
                    val = Float.parseFloat(AppHelper.formatHours(this.summaries.get(i).getRunTime()));
                    runTimeTotal += val;
                }
                else if (metric == 2) {
                    double avgSpeed = 0;

                    // A zero run time leaves avgSpeed at 0 instead of dividing by it. For example,
                    // distance 36000 with run time 3600 gives 10, and 10 × 3.6 gives 36.
                    if (this.summaries.get(i).getRunTime() * 3 != 0)
                        avgSpeed = (summaries.get(i).getDistance() / summaries.get(i).getRunTime());

                    // metres per second of run time, as whole km/h
                    val = Float.parseFloat((int) (avgSpeed * 3.6) + "");
                    averageSpeedTotal += val;
                }
                else {
                    // The cast drops the fraction, so 57.9 is plotted as 57.
                    val = (int) this.summaries.get(i).getMaxSpeed();
                    maxSpeedTotal += val;
                }

                values.add(new Entry(i, val));
            }
            // The sum for the chosen metric is divided by the number of days and truncated, so
            // values 36, 40 and 45 give 121 / 3 = 40.33, and the line sits at 40.
            float total = metric == 1 ? runTimeTotal : metric == 2 ? averageSpeedTotal : maxSpeedTotal;
            leftAxis.addLimitLine(createAverageLimitLine((int) (total / count)));

            XAxis xAxis1 = chart.getXAxis();
            xAxis1.setValueFormatter(new IndexAxisValueFormatter(this.xLabels));

            LineDataSet set1;
            // An existing first data set is updated in place and each layer is notified so the
            // chart recomputes its bounds.
            if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
                set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
                set1.setValues(values);
                set1.notifyDataSetChanged();
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
            }
            else {
                set1 = new LineDataSet(values, "DataSet 1");
                set1.setDrawCircles(true);
                set1.setColor(lineColor);

                set1.setCircleColor(lineColor);
                set1.setLineWidth(1.5f);
                set1.setCircleRadius(3.3f);
                set1.setDrawCircleHole(true);
                set1.setValueTextSize(8f);

                int color = ContextCompat.getColor(getActivity(), R.color.dark_50);
                set1.setValueTextColor(color);
                set1.setDrawFilled(true);
                set1.setFormLineWidth(2f);
                set1.setValueFormatter(new DecimalValueFormatter(false));
                set1.setDrawVerticalHighlightIndicator(false);
                set1.setDrawHorizontalHighlightIndicator(false);
                set1.setFormSize(3f);

                int sdkInt = Build.VERSION.SDK_INT;
                set1.setFillDrawable(fadeDrawable);

                List<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);

                LineData data = new LineData(dataSets);
                chart.setData(data);
                chart.invalidate();
            }
        }
        else {
            // With no summaries, the chart gets no data or average line, only a toast; the
            // animation below still runs.
            Toast.makeText(getActivity(), getString(R.string.no_data_avilable), Toast.LENGTH_SHORT).show();
        }


        chart.animateX(1000);

        chart.getLegend().setEnabled(false);
    }

    /**
     * Builds a thin red dashed line at the given value, with 10-pixel dashes and 5-pixel gaps and
     * an "Avg" label at the top left.
     */
    public final LimitLine createAverageLimitLine(int average) {

        LimitLine ll2 = new LimitLine(average);
        ll2.setLineColor(Color.RED);
        ll2.setLineWidth(0.5f);
        ll2.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll2.setTextColor(Color.RED);
        ll2.setTextSize(8f);
        ll2.enableDashedLine(10f, 5f, 0f);
        ll2.setLabel("Avg");

        return ll2;
    }

    /**
     * Styles a bar chart and then fills it from summaries through setBarChart, so summaries and
     * metric must be set first.
     */
    public final void setupBarChart(BarChart chart) {
        chart.setOnChartValueSelectedListener(this);

        chart.setDrawBarShadow(false);

        chart.getDescription().setEnabled(false);

        chart.setDrawValueAboveBar(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(false);

        chart.setGridBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

        chart.setMaxVisibleValueCount(1000);
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(true);
        chart.setScaleYEnabled(false);

        chart.animateY(1000);

        XAxis xAxis1 = chart.getXAxis();
        xAxis1.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_50));

        // This integer formatter is replaced in setBarChart by the index formatter over xLabels,
        // so the axis finally shows the date labels.
        IntValueFormatter formatter = new IntValueFormatter();
        XAxis xl = chart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setGranularity(1f);
        xl.setDrawGridLines(false);
        xl.setLabelCount(8);
        xl.disableGridDashedLine();
        xl.setValueFormatter(formatter);

        chart.getLegend().setEnabled(false);

        // Removes the previous average line before setBarChart adds a new one, so lines do not
        // accumulate across loads.
        leftAxis.removeAllLimitLines();

        Log.d(TAG, "initBarChart: ");
        setBarChart(chart);
    }

    /**
     * Builds one bar per summary for metric 0 (distance divided by 1000) or 3 (idle hours), then
     * adds the average line and updates or creates the data set.
     */
    private void setBarChart(BarChart chart) {
        Log.d(TAG, "setBarData: ");

        int count = this.summaries.size();

        ArrayList<BarEntry> values = new ArrayList<>();

        // each load averages its own days
        distanceTotal = idleTimeTotal = 0f;
        float val = 0;
        for (int i = 0; i < count; i++) {
            val = 0;
            // Any other metric value adds zero-height bars and no average line.
            if (metric == 0) {
                val = (float) (this.summaries.get(i).getDistance() / 1000.0);
                distanceTotal += val;
            }
            else if (metric == 3) {
                val = Float.parseFloat(AppHelper.formatHours(this.summaries.get(i).getIdleTime()));
                idleTimeTotal += val;
            }

            values.add(new BarEntry(i, val));
        }

        // totals become averages, drawn as a limit line
        if (metric == 0) {
            // For example, 12500, 8000 and 0 give 12.5 + 8 + 0 = 20.5, and 20.5 / 3 = 6.83, so the
            // line sits at 6. With no summaries, 0f / 0 is NaN, which the int cast turns into 0.
            distanceTotal /= summaries.size();
            chart.getAxisLeft().addLimitLine(createAverageLimitLine((int) distanceTotal));
        }
        else if (metric == 3) {
            idleTimeTotal /= summaries.size();
            chart.getAxisLeft().addLimitLine(createAverageLimitLine((int) idleTimeTotal));
        }

        XAxis xAxis1 = chart.getXAxis();
        xAxis1.setValueFormatter(new IndexAxisValueFormatter(this.xLabels));

        BarDataSet set1;

        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }
        else {
            set1 = new BarDataSet(values, "");

            // Metric 0 gets the distance colour, and every other metric gets the idle-time colour.
            if (metric == 0) {
                set1.setColors(new int[]{ContextCompat.getColor(getActivity(), R.color.seafoam_blue)});
            }
            else {
                set1.setColors(new int[]{ContextCompat.getColor(getActivity(), R.color.idle_time_color)});
            }
            set1.setValueFormatter(new DecimalValueFormatter(true));

            ArrayList dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);

            data.setValueTextSize(8f);

            int color = ContextCompat.getColor(getActivity(), R.color.dark_50);
            data.setValueTextColor(color);

            data.setBarWidth(0.3f);

            chart.setData(data);
        }

        // Highlighting is turned off on both paths, so tapping a bar selects nothing.
        chart.getData().setHighlightEnabled(false);

        chart.invalidate();
    }

}
