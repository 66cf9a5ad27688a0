package app.vehicle.analytics;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.callback.BaseFragment;
import b.d.a.a.d.o.v;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.cyleto.prilafen.R;

import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;

import e.x;

import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.model.Summary;
import in.prilafen.sam.rest.ApiService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.rest.client.util.ServiceFactory;

import okhttp3.logging.HttpLoggingInterceptor;

public class VehicleAnalyticsFragment extends BaseFragment implements b.c.a.a.i.c_2 {
    public static final String TAG = VehicleAnalyticsFragment.class.getSimpleName();

    public View rootView;

    public BarChart[] barCharts;

    public LineChart[] lineCharts;

    public int[] lineColors;

    public Drawable[] fadeDrawables;

    public LineChart runTimeLineChart;

    public LineChart maxSpeedLineChart;

    public BarChart distanceBarChart;

    public LineChart averageSpeedLineChart;

    public BarChart idleTimeBarChart;

    public List<Summary> summaries;

    public int metric;

    private RectF mOnValueSelectedRectF = new RectF();

    public String startDate = null;
    public String endDate = null;

    public float distanceTotal = 0f;
    public float runTimeTotal = 0f;
    public float idleTimeTotal = 0f;
    public float maxSpeedTotal = 0f;
    public float averageSpeedTotal = 0f;

    public String[] xLabels = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    public int weekCount = 15;

    @Override
    public void showMessage(String message) {

        Date startDate = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            startDate = simpleDateFormat.parse(message);
        }
        catch (ParseException event) {
            event.printStackTrace();
        }

        if (startDate == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        for (int i = 0; i < weekCount; i++) {
            calendar.setTime(startDate);
            calendar.add(Calendar.DAY_OF_WEEK, -i);

            if (i == 0) {
                this.startDate = sdFormat.format(calendar.getTime());
            }
            else if (i == weekCount - 1) {
                this.endDate = sdFormat.format(calendar.getTime());
            }
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        logging.b_4 = level;

        x.b_2 builder = new x.b_2();
        builder.x_2 = e.f0.c_2.a("timeout", 30L, TimeUnit.SECONDS);
        builder.y = e.f0.c_2.a("timeout", 30L, TimeUnit.SECONDS);

        ApiService apiService = (ApiService) ServiceFactory.createService(
                ServiceFactory.createRetrofit("http://api.service.example:8082/api/",
                        ServiceFactory.buildClient(builder.e_3, logging, builder)), ApiService.class);
        long deviceId = v.c(getActivity(), AppConstants.deviceIdKey);

        apiService.getSummary(Strings.EMPTY, deviceId, this.endDate, this.startDate).enqueue(new SummaryCallback(this));
    }

    public final void formatXLabels() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat formattedSdf = new SimpleDateFormat("MMM dd", Locale.getDefault());

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("IST"));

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_vehicle_analytics, group, false);

        distanceBarChart = (BarChart) rootView.findViewById(R.id.distance_bar_chart);

        idleTimeBarChart = (BarChart) rootView.findViewById(R.id.idletime_bar_chart);

        runTimeLineChart = (LineChart) rootView.findViewById(R.id.runtime_line_chart);

        maxSpeedLineChart = (LineChart) rootView.findViewById(R.id.maxspeed_line_chart);

        averageSpeedLineChart = (LineChart) rootView.findViewById(R.id.average_speed_line_chart);

        String[] metrics = new String[]{"Distance", "Run Time", "Idle Time", "Max Speed", "Average Speed"};

        lineColors = new int[]{0,
                a.c.g.b.b_2.a(getActivity(), R.color.run_time_line_color),
                a.c.g.b.b_2.a(getActivity(), R.color.average_speed_line_color),
                0,
                a.c.g.b.b_2.a(getActivity(), R.color.max_speed_line_color)
        };

        fadeDrawables = new Drawable[]{null,
                a.c.g.b.b_2.c(getActivity(), R.drawable.fade_run_time),
                a.c.g.b.b_2.c(getActivity(), R.drawable.fade_average_speed),
                null,
                a.c.g.b.b_2.c(getActivity(), R.drawable.fade_max_speed)
        };

        lineCharts = new LineChart[]{null, runTimeLineChart, averageSpeedLineChart, null, maxSpeedLineChart};
        barCharts = new BarChart[]{distanceBarChart, null, null, idleTimeBarChart, null};

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        boolean isDemo = Boolean.valueOf(v.a(getActivity(), AppConstants.isItDemoKey));

        if (isDemo) {
            calendar.setTime(VehicleOverviewActivity.parseDate("2017-06-07"));
            showMessage(simpleDateFormat.format(calendar.getTime()));
        } else {
            showMessage(simpleDateFormat.format(calendar.getTime()));
        }

        return rootView;
    }

    @SuppressLint("NewApi")
    @Override
    public void a(Entry entry, b.c.a.a.g.c_2 highlight) {

    }

    @Override
    public void c() {

    }

    public final void setupLineChart(LineChart chart, Drawable fadeDrawable, int lineColor) {

        chart.setOnChartValueSelectedListener(this);

        chart.getDescription().a = false;

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.z.clear();
        axisLeft.K = false;

        chart.setGridBackgroundColor(a.c.g.b.b_2.a(getActivity(), R.color.white));
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.O = XAxis.XAxisPosition.BOTTOM;
        xAxis.a = true;
        xAxis.u = false;
        xAxis.t = false;
        xAxis.f = a.c.g.b.b_2.a(getActivity(), R.color.dark_50);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.a = false;

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.a = false;

        chart.setScaleYEnabled(false);

        ArrayList<Entry> values;

        int count = this.summaries.size();
        if (count > 0) {
            values = new ArrayList<>();
            for (int i = 0; i < count; i++) {

                float val = 0;
                if (metric == 1) {
                    val = Float.parseFloat(v.a(this.summaries.get(i).getRunTime()));
                    runTimeTotal += val;
                }
                else if (metric == 2) {
                    double avgSpeed = 0;

                    if (this.summaries.get(i).getRunTime() * 3 != 0)
                        avgSpeed = (summaries.get(i).getDistance() / summaries.get(i).getRunTime());

                    // whole distance per run time unit, scaled by 3
                    val = Float.parseFloat((int) avgSpeed * 3 + "");
                    averageSpeedTotal += val;
                }
                else {
                    val = (int) this.summaries.get(i).getMaxSpeed();
                    maxSpeedTotal += val;
                }

                values.add(new Entry(i, val));
            }

            XAxis xAxis1 = chart.getXAxis();
            xAxis1.a(new b.c.a.a.f.f_2(this.xLabels));

            LineDataSet set1;
            if (chart.getData() != null && ((b.c.a.a.e.h) chart.getData()).b() > 0) {
                set1 = (LineDataSet) ((b.c.a.a.e.h) chart.getData()).a(0);
                set1.o = values;
                set1.e();
                ((b.c.a.a.e.h) chart.getData()).a();
                chart.k();
            }
            else {
                set1 = new LineDataSet(values, "DataSet 1");
                set1.L = true;
                if (set1.a == null) {
                    set1.a = new ArrayList<>();
                }
                set1.a.clear();
                set1.a.add(lineColor);

                if (set1.E == null) {
                    set1.E = new ArrayList<>();
                }
                set1.E.clear();
                set1.E.add(lineColor);
                set1.B = b.c.a.a.k.i.a(1.5f);
                set1.G = b.c.a.a.k.i.a(3.3f);
                set1.M = true;
                set1.m = b.c.a.a.k.i.a(8f);

                int color = a.c.g.b.b_2.a(getActivity(), R.color.dark_50);
                List<Integer> colors = set1.b_4;
                colors.clear();
                colors.add(color);
                set1.C = true;
                set1.j = 2f;
                set1.a(new DecimalValueFormatter(false));
                set1.u = false;
                set1.v = false;
                set1.i_2 = 3f;

                int sdkInt = Build.VERSION.SDK_INT;
                set1.z = fadeDrawable;

                List<b.c.a.a.h.b.e_2> dataSets = new ArrayList<>();
                dataSets.add(set1);

                b.c.a.a.e.h data = new b.c.a.a.e.h(dataSets);
                chart.setData(data);
                chart.invalidate();
            }
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.no_data_avilable), Toast.LENGTH_SHORT).show();
        }


        chart.a(1000);

        chart.getLegend().a = false;
    }

    public final LimitLine createAverageLimitLine(int average) {

        LimitLine ll2 = new LimitLine(average);
        ll2.i = Color.RED;
        ll2.h = b.c.a.a.k.i.a(0.5f);
        ll2.m = LimitLine.LimitLabelPosition.LEFT_TOP;
        ll2.f = Color.RED;
        ll2.e = b.c.a.a.k.i.a(8f);
        ll2.l = new DashPathEffect(new float[]{10f, 5f}, 0f);
        ll2.k = "Avg";

        return ll2;
    }

    public final void setupBarChart(BarChart chart) {
        chart.setOnChartValueSelectedListener(this);

        chart.setDrawBarShadow(false);

        chart.getDescription().a = false;

        chart.setDrawValueAboveBar(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.a = false;

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.a = false;

        XAxis xAxis = chart.getXAxis();
        xAxis.a = true;
        xAxis.u = false;

        chart.setGridBackgroundColor(a.c.g.b.b_2.a(getActivity(), R.color.white));

        chart.setMaxVisibleValueCount(1000);
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(true);
        chart.setScaleYEnabled(false);

        chart.b(1000);

        XAxis xAxis1 = chart.getXAxis();
        xAxis1.f = a.c.g.b.b_2.a(getActivity(), R.color.dark_50);

        IntValueFormatter formatter = new IntValueFormatter();
        XAxis xl = chart.getXAxis();
        xl.O = XAxis.XAxisPosition.BOTTOM;
        xl.t = false;
        xl.q = 1f;
        xl.r = true;
        xl.t = false;
        xl.p = 8;
        xl.s = false;
        xl.y = null;
        xl.a(formatter);

        chart.getLegend().a = false;

        leftAxis.z.clear();

        Log.d(TAG, "initBarChart: ");
        setBarChart(chart);
    }

    private void setBarChart(BarChart chart) {
        Log.d(TAG, "setBarData: ");

        int count = this.summaries.size();

        ArrayList<BarEntry> values = new ArrayList<>();

        float val = 0;
        for (int i = 0; i < count; i++) {
            val = 0;
            if (metric == 0) {
                val = (float) (this.summaries.get(i).getDistance() / 1000.0);
                distanceTotal += val;
            }
            else if (metric == 3) {
                val = Float.parseFloat(v.a(this.summaries.get(i).getIdleTime()));
                idleTimeTotal += val;
            }

            values.add(new BarEntry(i, val));
        }

        // totals become averages, drawn as a limit line
        if (metric == 0) {
            distanceTotal /= summaries.size();
            chart.getAxisLeft().a(createAverageLimitLine((int) distanceTotal));
        }
        else if (metric == 3) {
            idleTimeTotal /= summaries.size();
            chart.getAxisLeft().a(createAverageLimitLine((int) idleTimeTotal));
        }

        XAxis xAxis1 = chart.getXAxis();
        xAxis1.a(new b.c.a.a.f.f_2(this.xLabels));

        b.c.a.a.e.b_2 set1;

        if (chart.getData() != null && ((b.c.a.a.e.a_2) chart.getData()).b() > 0) {
            set1 = ((b.c.a.a.e.b_2) ((b.c.a.a.e.a_2) chart.getData()).a(0));
            set1.o = values;
            set1.e();
            ((b.c.a.a.e.a_2) chart.getData()).a();
            chart.k();
        }
        else {
            set1 = new b.c.a.a.e.b_2(values, "");

            if (metric == 0) {
                set1.a = b.c.a.a.k.a_2.a(new int[]{a.c.g.b.b_2.a(getActivity(), R.color.seafoam_blue)});
            }
            else {
                set1.a = b.c.a.a.k.a_2.a(new int[]{a.c.g.b.b_2.a(getActivity(), R.color.idle_time_color)});
            }
            set1.a(new DecimalValueFormatter(true));

            ArrayList dataSets = new ArrayList<>();
            dataSets.add(set1);

            b.c.a.a.e.a_2 data = new b.c.a.a.e.a_2(dataSets);

            for (Object dset : data.i) {
                ((b.c.a.a.e.e_2) dset).a(8f);
            }

            int color = a.c.g.b.b_2.a(getActivity(), R.color.dark_50);
            for (Object mDataSet : data.i) {

                List<Integer> colors = ((b.c.a.a.e.e_2) mDataSet).b_4;
                colors.clear();
                colors.add(color);

            }

            data.j = 0.3f;

            chart.setData(data);
        }

        for (Object dataset : ((b.c.a.a.e.a_2) chart.getData()).i) {
            ((b.c.a.a.e.e_2) dataset).e = false;
        }

        chart.invalidate();
    }

}
