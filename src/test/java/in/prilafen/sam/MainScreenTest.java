/*
 * Robolectric tests of what VehicleOverviewActivity displays for the selected vehicle and day: the
 * figures, the vehicle spinner, the route with its stoppage markers, route playback, the live
 * marker and safe-zone circle, and the fifteen-day charts in VehicleAnalyticsFragment. The default
 * time zone is set to Asia/Kolkata before the server starts and again before each test, and the
 * host zone is restored after the class, so that the app's and the server's "today" agree. Small
 * helpers find the analytics fragment, pick a date through the DatePickerDialog, find markers by
 * icon resource, and read chart entries and control backgrounds. The expected numbers come from
 * the server's seeded data.
 */
package in.prilafen.sam;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.cyleto.prilafen.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.geofence.ui.GeofenceAdapter;
import app.vehicle.analytics.VehicleAnalyticsFragment;
import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.VehicleOverviewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen shows a vehicle's day, its route, its live position and its analytics. */
public class MainScreenTest extends AppTestBase {
    private static final TimeZone HOST_ZONE = TimeZone.getDefault();
    private static final TimeZone INDIA = TimeZone.getTimeZone("Asia/Kolkata");

    // The app reads the server's times as Indian time: the device (and the server's "today") are in India.
    @BeforeClass
    public static void startServer() {
        TimeZone.setDefault(INDIA);
        AppTestBase.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTestBase.stopServer();
        // The server is stopped while India is still the default zone, and only then is the host
        // zone restored.
        TimeZone.setDefault(HOST_ZONE);
    }

    @Before
    public void loggedIn() {
        TimeZone.setDefault(INDIA);
        logIn(PHONE, PASSWORD);
        AppHelper.putBoolean(context(), AppConstants.hasDeviceKey, true);
    }

    private static VehicleOverviewActivity launch() {
        return Robolectric.buildActivity(VehicleOverviewActivity.class).setup().get();
    }

    private static VehicleAnalyticsFragment analytics(VehicleOverviewActivity a) {
        // Returns the first VehicleAnalyticsFragment attached to the screen, or null if none is
        // attached.
        for (Object f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof VehicleAnalyticsFragment) return (VehicleAnalyticsFragment) f;
        }
        return null;
    }

    private static void pickDate(VehicleOverviewActivity a, LocalDate day) {
        click(a, R.id.date_text);
        // The click on date_text opens the picker, which is then the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so March (3) is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button delivers the date to the screen's onDateSet, which reloads the day.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Marker markerWithIcon(VehicleOverviewActivity a, int drawable) {
        // Returns the first marker whose icon came from that drawable, or null if there is none.
        for (Marker m : a.googleMap.getMarkers()) if (m.getIcon().resourceId == drawable) return m;
        return null;
    }

    private static List<? extends Entry> entries(Chart<?> chart) {
        // An empty list stands in while the chart has no data yet, so idleUntil conditions can
        // call size() before loading finishes. Only the first data set is read.
        return chart.getData() == null ? Collections.<Entry>emptyList()
                : ((DataSet<?>) chart.getData().getDataSetByIndex(0)).getValues();
    }

    private static int ring(View control) {
        Drawable background = control.getBackground();
        // Returns 0 when the control has no background; otherwise, the resource the drawable was
        // created from.
        return background == null ? 0 : shadowOf(background).getCreatedFromResId();
    }

    @Test
    public void showsTheUserTheVehiclesAndTheDaysFigures() {
        VehicleOverviewActivity a = launch();
        idleUntil(() -> text(a, R.id.distance_value_id).equals("16.5") && text(a, R.id.user_name).equals("Asha Rao"));
        GeofenceAdapter vehicles = (GeofenceAdapter) ((Spinner) a.findViewById(R.id.vehicle_spinner)).getAdapter();
        assertEquals(2, vehicles.getCount());
        assertEquals("Swift", vehicles.items.get(0).title);
        assertEquals("KA01AB1234", vehicles.items.get(0).subtitle);
        assertEquals("KA05MN6789", vehicles.items.get(1).subtitle);
        assertEquals(0, ((Spinner) a.findViewById(R.id.vehicle_spinner)).getSelectedItemPosition());
        assertEquals(11L, AppHelper.getLong(a, AppConstants.deviceIdKey));
        String saved = AppHelper.getString(a, AppConstants.savedVehicleListKey);
        // The vehicle list is also saved to preferences as JSON, and it holds both seeded ids.
        assertTrue(saved.contains("\"id\":11") && saved.contains("\"id\":12"));
        // run 6300 s, idle 1800 s, 16.5 km in the seed's day: 9.4 km/h on average
        assertEquals("1.8", text(a, R.id.runtime_value_id));
        assertEquals("0.5", text(a, R.id.idle_time_value_id));
        assertEquals("44", text(a, R.id.max_speed_value_id));
        assertEquals("9", text(a, R.id.avg_speed_value_id));
        // today: the time so far less run and idle time
        double soFar = Math.max(0, LocalTime.now().toSecondOfDay() - 6300 - 1800) / 3600.0;
        assertEquals(soFar, Double.parseDouble(text(a, R.id.stoppage_time_value_id)), 0.11);
    }

    @Test
    public void drawsTheRouteWithStoppagesAndFitsTheCamera() {
        VehicleOverviewActivity a = launch();
        // A camera latitude other than 0 shows the camera has already been fitted to the route.
        idleUntil(() -> a.googleMap != null && markerWithIcon(a, R.drawable.stoppage) != null
                && a.googleMap.getCameraPosition().target.latitude != 0);
        List<LatLng> route = a.googleMap.getPolylines().get(0).getPoints();
        assertEquals(new LatLng(12.9716, 77.5946), route.get(0));
        // The seeded day is a round trip, so the route, and the start marker below, begin and end
        // at the same point.
        assertEquals(new LatLng(12.9716, 77.5946), route.get(route.size() - 1));
        assertEquals(new LatLng(12.9716, 77.5946), markerWithIcon(a, R.drawable.start_point).getPosition());
        // Three trips: two stoppages, labelled from one trip's end to the next one's start.
        int stoppages = 0;
        for (Marker m : a.googleMap.getMarkers()) {
            if (m.getIcon().resourceId != R.drawable.stoppage) continue;
            stoppages++;
            if (m.getPosition().equals(new LatLng(12.9352, 77.6245))) assertEquals("8:50 AM - 1:00 PM", m.getTitle());
            else assertEquals("1:25 PM - 5:30 PM", m.getTitle());
        }
        assertEquals(2, stoppages);
        LatLng centre = a.googleMap.getCameraPosition().target;
        // The camera centres on the middle of the route's bounds: (12.9352 + 12.9784) / 2 =
        // 12.9568 and (77.5946 + 77.6408) / 2 = 77.6177.
        assertEquals((12.9352 + 12.9784) / 2, centre.latitude, 1e-6);
        assertEquals((77.5946 + 77.6408) / 2, centre.longitude, 1e-6);
    }

    @Test
    public void playPauseAndSeekMoveAMarkerAlongTheRoute() {
        VehicleOverviewActivity a = launch();
        idleUntil(() -> a.isRouteDrawn && a.liveMarker != null && markerWithIcon(a, R.drawable.stoppage) != null);
        int icon = AppConstants.vehicleIcons[1];
        // The marker count before playback locates the one marker playback adds, at index markers.
        int markers = a.googleMap.getMarkers().size();
        click(a, R.id.play_pause_button);
        // Three step durations of main-looper time advance the playback by three steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(a.stepDuration * 3));
        click(a, R.id.play_pause_button);
        int paused = a.playSeekBar.getProgress();
        assertEquals(3, paused);
        assertEquals(markers + 1, a.googleMap.getMarkers().size());
        Marker played = a.googleMap.getMarkers().get(markers);
        assertEquals(icon, played.getIcon().resourceId);
        assertEquals(new LatLng(12.9510, 77.6110), played.getPosition());
        // Five seconds while paused leave the progress unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(paused, a.playSeekBar.getProgress());
        // Setting the seek bar moves the playback marker directly, without pressing play.
        a.playSeekBar.setProgress(12);
        assertEquals(new LatLng(12.9740, 77.6120), played.getPosition());
        // Played to the end, the playback stops there.
        click(a, R.id.play_pause_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // After 15 s of play the progress stays at 14, with the marker on the route's final point.
        assertEquals(14, a.playSeekBar.getProgress());
        assertEquals(new LatLng(12.9716, 77.5946), played.getPosition());
    }

    @Test
    public void marksTheLatestPositionAndTheSafeZones() {
        VehicleOverviewActivity a = launch();
        idleUntil(() -> a.googleMap != null && a.googleMap.getCircles().size() == 1);
        assertEquals(new LatLng(12.9716, 77.5946), a.liveMarker.getPosition());
        // The live marker uses the same vehicle icon as the playback marker and is rotated 270°.
        assertEquals(AppConstants.vehicleIcons[1], a.liveMarker.getIcon().resourceId);
        assertEquals(270f, a.liveMarker.getRotation(), 0f);
        assertEquals(new LatLng(12.9716, 77.5946), a.googleMap.getCircles().get(0).getCenter());
        assertEquals(200, a.googleMap.getCircles().get(0).getRadius(), 0);
    }

    @Test
    public void anotherDateOrVehicleReloadsTheDayAndTheAnalytics() {
        VehicleOverviewActivity a = launch();
        idleUntil(() -> text(a, R.id.distance_value_id).equals("16.5") && a.liveMarker != null);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        pickDate(a, yesterday);
        idleUntil(() -> text(a, R.id.distance_value_id).equals("18.9")
                && ("Vehicle did not move : " + yesterday).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(yesterday.toString(), text(a, R.id.date_text));
        // a past day: stoppage is 24 h less run (7100 s) and idle (2100 s) time, and no live marker
        assertEquals("21.4", text(a, R.id.stoppage_time_value_id));
        assertNull(markerWithIcon(a, AppConstants.vehicleIcons[1]));
        // After a date is picked, the analytics end on that day.
        idleUntil(() -> lastLabel(a).equals(label(yesterday)));

        ((Spinner) a.findViewById(R.id.vehicle_spinner)).setSelection(1);
        idleUntil(() -> text(a, R.id.distance_value_id).equals("4.5"));
        assertEquals(12L, AppHelper.getLong(a, AppConstants.deviceIdKey));
        // Activa stood still yesterday: one fix, a start marker and no route
        idleUntil(() -> markerWithIcon(a, R.drawable.start_point) != null);
        assertEquals(new LatLng(12.9141, 77.6101), markerWithIcon(a, R.drawable.start_point).getPosition());
        // Activa's 14 seeded days up to yesterday: 48.6 km, so the average line is at 3 km
        BarChart distance = analytics(a).distanceBarChart;
        idleUntil(() -> entries(distance).size() == 14
                && entries(distance).get(0).getY() == 4.2f);
        // 48.6 / 14 ≈ 3.47, and the average line shows the whole-number part, 3.
        assertEquals(3f, distance.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
    }

    private static String label(LocalDate day) {
        // The same "MMM dd" pattern in the default locale that the charts' x axis is expected to
        // use.
        return day.format(DateTimeFormatter.ofPattern("MMM dd", Locale.getDefault()));
    }

    private static String lastLabel(VehicleOverviewActivity a) {
        BarChart chart = analytics(a).distanceBarChart;
        // With no entries this index is −1.
        int last = entries(chart).size() - 1;
        return chart.getXAxis().getValueFormatter().getFormattedValue(last, chart.getXAxis());
    }

    @Test
    public void analyticsShowFifteenDaysWithAverageLines() {
        VehicleOverviewActivity a = launch();
        VehicleAnalyticsFragment charts = analytics(a);
        // Waits for both the max-speed chart and the idle-time chart to have data before reading
        // any chart.
        idleUntil(() -> charts.maxSpeedLineChart.getData() != null && charts.idleTimeBarChart.getData() != null);
        BarChart distance = charts.distanceBarChart;
        assertEquals(15, entries(distance).size());
        // Index 14, the last entry, is today, matching the 16.5 km in the day's figures.
        assertEquals(16.5f, entries(distance).get(14).getY(), 1e-4);
        // 211.7 km over 15 days
        assertEquals(14f, distance.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
        assertEquals(1, charts.idleTimeBarChart.getAxisLeft().getLimitLines().size());
        LineChart run = charts.runTimeLineChart;
        assertEquals(15, entries(run).size());
        assertEquals(72f, entries(charts.maxSpeedLineChart).get(13).getY(), 0f);
        float maxSpeeds = 0;
        for (Entry e : entries(charts.maxSpeedLineChart)) maxSpeeds += e.getY();
        // The max-speed average line is the mean truncated to a whole number, the same rounding as
        // the distance line.
        assertEquals((int) (maxSpeeds / 15), charts.maxSpeedLineChart.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
        assertEquals(1, run.getAxisLeft().getLimitLines().size());
        assertEquals(15, entries(charts.averageSpeedLineChart).size());
        assertEquals(9f, entries(charts.averageSpeedLineChart).get(14).getY(), 0f);
        // The window runs from 14 days ago at index 0 to today at the last index.
        assertEquals(label(LocalDate.now().minusDays(14)),
                distance.getXAxis().getValueFormatter().getFormattedValue(0, distance.getXAxis()));
        assertEquals(label(LocalDate.now()), lastLabel(a));
    }

    @Test
    public void engineRingFollowsTheEngineStatus() {
        VehicleOverviewActivity a = launch();
        View engine = a.findViewById(R.id.control_engine_access);
        // Vehicle 11 reports engine status 1 and gets the seafoam ring; vehicle 12 reports 0,
        // which stores 0 and gives the engine-off ring.
        idleUntil(() -> engine != null && AppHelper.getInt(a, AppConstants.engineStatusKey) == 1
                && ring(a.findViewById(R.id.control_engine_access)) == R.drawable.controls_seafoam_color_ring);
        ((Spinner) a.findViewById(R.id.vehicle_spinner)).setSelection(1);
        idleUntil(() -> ring(a.findViewById(R.id.control_engine_access)) == R.drawable.controls_engine_off_ring);
        assertEquals(0, AppHelper.getInt(a, AppConstants.engineStatusKey));
    }

    @Test
    public void noEngineStatusCountsAsRunning() {
        logIn("admin", "admin");
        // Makes the launch select the second listed vehicle, Demo Bike.
        AppHelper.putInt(context(), AppConstants.selectedItemNumberKey, 1);
        VehicleOverviewActivity a = launch();
        // Demo Bike (6) has no engine status: 204
        idleUntil(() -> AppHelper.getLong(a, AppConstants.deviceIdKey) == 6L && AppHelper.getInt(a, AppConstants.engineStatusKey) == 1);
        idleUntil(() -> ring(a.findViewById(R.id.control_engine_access)) == R.drawable.controls_seafoam_color_ring);
    }

    @Test
    public void demoModeShowsTheDemoDayAndVehicles() {
        AppHelper.putBoolean(context(), AppConstants.isItDemoKey, true);
        AppHelper.putString(context(), AppConstants.authorizationKey, "YWRtaW46YWRtaW4=");
        VehicleOverviewActivity a = launch();
        idleUntil(() -> text(a, R.id.distance_value_id).equals("12") && markerWithIcon(a, R.drawable.end_point) != null
                && text(a, R.id.user_name).equals("Demo"));
        // Demo mode shows its fixed demo day rather than today, with device 5 selected.
        assertEquals("2017-06-07", text(a, R.id.date_text));
        assertEquals(5L, AppHelper.getLong(a, AppConstants.deviceIdKey));
        GeofenceAdapter vehicles = (GeofenceAdapter) ((Spinner) a.findViewById(R.id.vehicle_spinner)).getAdapter();
        assertEquals("Demo Car", vehicles.items.get(0).title);
        assertEquals("Demo Bike", vehicles.items.get(1).title);
        assertEquals(new LatLng(28.6139, 77.2090), markerWithIcon(a, R.drawable.start_point).getPosition());
        idleUntil(() -> text(a, R.id.duration_text).equals("9:00 AM"));
        // The demo day has no live marker.
        assertNull(a.liveMarker);
        idleUntil(() -> label(LocalDate.of(2017, 6, 7)).equals(lastLabel(a)));
    }

    @Test
    public void emptyDayShowsZerosAndSaysTheVehicleDidNotMove() {
        VehicleOverviewActivity a = launch();
        // Waiting for the seeded day's stoppage marker first ensures the empty state below comes
        // from the new date, not from a map that has not loaded yet.
        idleUntil(() -> a.googleMap != null && a.googleMap.getCircles().size() == 1
                && markerWithIcon(a, R.drawable.stoppage) != null);
        LocalDate day = LocalDate.now().minusDays(20);
        pickDate(a, day);
        String notMoved = "Vehicle did not move : " + day;
        idleUntil(() -> text(a, R.id.distance_value_id).equals("0") && notMoved.equals(ShadowToast.getTextOfLatestToast()));
        // An empty day counts as 24 h of stoppage. The route, the markers and the play button are
        // all cleared.
        assertEquals("24", text(a, R.id.stoppage_time_value_id));
        assertEquals("0", text(a, R.id.runtime_value_id));
        assertEquals("0", text(a, R.id.max_speed_value_id));
        assertTrue(a.googleMap.getPolylines().isEmpty());
        assertTrue(a.googleMap.getMarkers().isEmpty());
        assertFalse(a.playPauseButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingBeforeTheDaysFiguresArriveIsQuiet() {
        ActivityController<VehicleOverviewActivity> screen = Robolectric.buildActivity(VehicleOverviewActivity.class).setup();
        idleUntil(() -> text(screen.get(), R.id.distance_value_id).equals("16.5") && quiet());
        screen.get().onDateSet(null, 2000, 0, 1); // no figures: the page fills the day from its strings
        // The screen is torn down while the request started by onDateSet may still be pending. The
        // test passes if nothing throws before everything is quiet again.
        screen.pause().stop().destroy();
        idleUntil(AppTestBase::quiet);
    }

    @Test
    public void failedRouteRequestAsksToTryAgain() {
        // Makes the next positions request fail with HTTP 500.
        server.failNext(500, "positions");
        VehicleOverviewActivity a = launch();
        idleUntil(() -> "Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        // On that failure the progress bar is hidden, no route is drawn, and isRouteDrawn stays
        // false.
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertTrue(a.googleMap.getPolylines().isEmpty());
        assertFalse(a.isRouteDrawn);
    }
}
