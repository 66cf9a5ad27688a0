/*
 * Turns the day's trip reports into a start time and stoppage markers on the vehicle overview. The
 * reports are stored on the activity, and the first trip's start is formatted as a clock time. The
 * stop between each trip and the next is measured into activity.durations, with a label per stop.
 * Both are handed to buildTripMarkers. Failures and non-200 codes are only logged.
 */
package app.callback;

import com.crashlytics.android.Crashlytics;
import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.model.TripReport;
import in.prilafen.sam.utils.AppHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripReportCallback implements Callback<List<TripReport>> {
    public final VehicleOverviewActivity activity;

    public TripReportCallback(VehicleOverviewActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onFailure(Call<List<TripReport>> call, Throwable t) {
        AppHelper.logError(t, TripReportCallback.class.getSimpleName());
    }

    @Override
    public void onResponse(Call<List<TripReport>> call, Response<List<TripReport>> response) {
        if (response.code() == 200) {
            activity.tripReports = response.body();
            if (activity.tripReports != null && activity.tripReports.size() != 0) {
                // Timestamps are parsed in the "IST" zone id. They are shown with "K:mm a", which
                // uses hours 0 to 11, in the device's default zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                format.setTimeZone(TimeZone.getTimeZone("IST"));
                SimpleDateFormat timeFormat = new SimpleDateFormat("K:mm a", Locale.getDefault());
                try {
                    activity.startTimestamp = timeFormat.format(format.parse(activity.tripReports.get(0).getStartTime()));

                    // The start time goes to the duration view and the start marker's info window
                    // only when the selected date is not today. For today, those views are left as
                    // they are.
                    if (!activity.todayDate.equals(activity.selectedDate)) {
                        activity.durationPrefixView.setText(R.string.start_timestamp);
                        activity.durationView.setText(activity.startTimestamp);
                        activity.updateTrackAddress(activity.startMarker);
                        activity.startMarker.showInfoWindow();
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                // n reports give n - 1 stops. With a single report the arrays are empty and the
                // loop does not run.
                Date[] startTimes = new Date[activity.tripReports.size() - 1];
                Date[] endTimes = new Date[activity.tripReports.size() - 1];
                activity.durations = new long[activity.tripReports.size() - 1];
                String[] positions = new String[activity.tripReports.size() - 1];
                for (int i = 0; i < (activity.tripReports.size() - 1); i++) {
                    try {
                        // Stop i runs from the end of trip i to the start of trip i + 1. For
                        // example, an end at 10:00:00 and a next start at 10:45:00 give
                        // durations[i] = 2,700,000 ms and a label like "10:00 AM - 10:45 AM".
                        startTimes[i] = format.parse(activity.tripReports.get(i + 1).getStartTime());
                        endTimes[i] = format.parse(activity.tripReports.get(i).getEndTime());
                    } catch (ParseException e) {
                        // A parse failure leaves entry i at its defaults, duration 0 and a null
                        // label. It is logged to Crashlytics and the loop moves to the next pair.
                        e.printStackTrace();
                        Crashlytics.log("Unable to Format");
                        continue;
                    }
                    activity.durations[i] = startTimes[i].getTime() - endTimes[i].getTime();
                    positions[i] = timeFormat.format(endTimes[i]) + " - " + timeFormat.format(startTimes[i]);

                }
                // Markers are built only when there are at least two trips, that is, at least one
                // stop.
                if (activity.tripReports.size() > 1) {
                    activity.buildTripMarkers(activity.tripReports, activity.durations, positions);
                }
            }
        } else {
            Crashlytics.log("no Stoppage");
        }
    }
}
