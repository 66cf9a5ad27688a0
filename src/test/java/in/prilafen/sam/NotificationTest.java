/*
 * Drives the alerts screen against the local tracking server with the default zone held on India
 * time, and checks the grouped alert list, the location dialog a tap opens, the retry path after a
 * failed call, and the demo and no-vehicle cases. open logs in and stores the two saved vehicles
 * before building the screen. openListed then waits for the adapter, which is set only once the
 * alerts call has answered. row forces a full-height layout so any position's holder can be read,
 * and heading computes the expected date heading from today's date in that same zone.
 */
package in.prilafen.sam;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.prilafen.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.NotificationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTestBase {
    /**
     * Holds the zone the machine had before the class ran; backHome puts it back so later test
     * classes get their usual default.
     */
    private static TimeZone machineZone;

    /** The phone and the server both keep India's time, as the app expects. */
    @BeforeClass
    public static void inIndia() {
        // The current default is saved before it is replaced, because it cannot be recovered
        // afterwards. The server is restarted only after the switch, so it also starts on India
        // time.
        machineZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        restartServer();
    }

    /** Robolectric sets the zone back before each test. */
    @Before
    public void stillInIndia() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @AfterClass
    public static void backHome() {
        // Without this step, every later class in the same JVM would run with the India zone as
        // its default.
        TimeZone.setDefault(machineZone);
    }

    /** Logs in with both vehicles saved, as the main screen leaves them, and opens the screen. */
    private static NotificationActivity open() {
        logIn(PHONE, PASSWORD);
        // The saved list holds only the ids 11 and 12, which match the two vehicles named in the
        // alert rows below. noSavedVehiclesLeavesTheScreenUnblocked covers the screen when this
        // list is absent.
        AppHelper.putString(context(), AppConstants.savedVehicleListKey, "[{\"id\":11},{\"id\":12}]");
        return Robolectric.buildActivity(NotificationActivity.class).setup().get();
    }

    private static RecyclerView list(NotificationActivity activity) {
        return activity.findViewById(R.id.notification_recyclerview);
    }

    private static View row(NotificationActivity activity, int position) {
        RecyclerView list = list(activity);
        // A RecyclerView binds only the rows that fit its height. An exact 1080 by 20000 pixel
        // pass makes room for all 16 items, so findViewHolderForAdapterPosition returns a holder
        // for any position rather than null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String heading(int daysAgo) {
        // The pattern gives the full weekday name, the full month name and a two-digit day in the
        // default locale. LocalDate.now reads the default zone, which is why the class keeps that
        // zone fixed. For example, heading(8) is the heading for the day eight days before today.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("EEEE, MMMM dd", Locale.getDefault()));
    }

    private static NotificationActivity openListed() {
        NotificationActivity activity = open();
        // The adapter appears only after the alerts answer is handled on the main looper, so no
        // row can be read before this wait ends.
        idleUntil(() -> list(activity).getAdapter() != null);
        return activity;
    }

    @Test
    public void listsTwoWeeksOfAlertsUnderDayHeadingsNewestFirst() {
        // The flag is set beforehand so the assertion below can show that opening the screen
        // clears it.
        AppHelper.putBoolean(context(), AppConstants.newNotificationKey, true);
        NotificationActivity activity = openListed();
        assertFalse(AppHelper.getBoolean(activity, AppConstants.newNotificationKey));
        // 9 kept events of the last 14 days (not ignition, not 20 days old) under 7 day headings
        assertEquals(16, list(activity).getAdapter().getItemCount());
        // Positions mix headings and events. Position 0 is today's heading and 1 to 3 are events
        // under it. Position 7 is an Activa event. Position 14 is the heading for eight days back,
        // followed by the last item at 15.
        assertEquals(heading(0), text(row(activity, 0), R.id.notification_date_textview));
        View entered = row(activity, 1);
        assertEquals("Swift - entered Safezone", text(entered, R.id.notification_title));
        assertEquals("6:14 PM", text(entered, R.id.notification_time_id));
        assertEquals("KA01AB1234", text(entered, R.id.notification_vehicle_number_id));
        assertEquals("HOME", text(entered, R.id.notification_second_param_text));
        assertNotNull(((ImageView) entered.findViewById(R.id.notification_second_param_drawable)).getDrawable());
        // The colour strip of an entered-zone row is the seafoam_blue resource, read through the
        // activity so the expected value comes from the same resources.
        assertEquals(activity.getColor(R.color.seafoam_blue),
                ((ColorDrawable) entered.findViewById(R.id.color_view).getBackground()).getColor());
        // The second field holds the zone name for zone events and the speed for this next row.
        assertEquals("70 km/hr", text(row(activity, 2), R.id.notification_second_param_text));
        assertEquals("Swift - exited Safezone", text(row(activity, 3), R.id.notification_title));
        View poweredOff = row(activity, 7);
        assertEquals("Activa - Device Powered Off", text(poweredOff, R.id.notification_title));
        assertEquals("KA05MN6789", text(poweredOff, R.id.notification_vehicle_number_id));
        assertEquals(heading(8), text(row(activity, 14), R.id.notification_date_textview));
        assertEquals("Swift - Device Powered Off", text(row(activity, 15), R.id.notification_title));
    }

    /** The map of the location dialog the latest tap opened. */
    private static GoogleMap[] tapAndMap(NotificationActivity activity, int position) {
        row(activity, position).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getMapAsync hands the map over only through a callback. A one-slot array receives it
        // inside the lambda, and the slot is filled once the main looper is idled.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) dialog.findViewById(R.id.location_dialog)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    @Test
    public void tappingAnAlertShowsItsPlace() {
        NotificationActivity activity = openListed();
        // Row 1 is the entered-zone alert, so its dialog draws the zone as a circle of radius 200
        // with a marker at the same centre.
        GoogleMap zone = tapAndMap(activity, 1)[0];
        assertEquals("Home - SafeZone", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.location_dialog_description_textview));
        assertEquals(new LatLng(12.9716, 77.5946), zone.getCircles().get(0).getCenter());
        assertEquals(200, zone.getCircles().get(0).getRadius(), 0);
        assertEquals(new LatLng(12.9716, 77.5946), zone.getMarkers().get(0).getPosition());

        // Row 7 is a device event with no zone, so the dialog shows only a marker at the reported
        // spot and draws no circle.
        GoogleMap poweredOff = tapAndMap(activity, 7)[0];
        assertEquals("Location - Device Powered Off", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.location_dialog_description_textview));
        assertEquals(new LatLng(12.9141, 77.6101), poweredOff.getMarkers().get(0).getPosition());
        assertTrue(poweredOff.getCircles().isEmpty());
    }

    @Test
    public void failedCallOffersRetryWhichReloads() {
        // The server is told to fail the next request, so the first alerts call errors and the
        // retry dialog appears instead of a list.
        server.failNext(200);
        NotificationActivity activity = open();
        idleUntil(() -> AppHelper.retryDialog != null && AppHelper.retryDialog.isShowing());
        // A null adapter shows that no list was built from the failed answer.
        assertEquals(null, list(activity).getAdapter());
        AppHelper.retryDialog.findViewById(R.id.informative_yes_option).performClick();
        idleUntil(() -> list(activity).getAdapter() != null);
        // After the retry, the same 16 items load as in a normal open.
        assertEquals(16, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void noSavedVehiclesLeavesTheScreenUnblocked() {
        // Logs in without storing the saved vehicle list that open adds.
        logIn(PHONE, PASSWORD);
        Robolectric.buildActivity(NotificationActivity.class).setup();
        // The latest dialog must be closed, so the screen is not left behind a dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void demoModeShowsTheNoDeviceDialog() {
        // The demo flag is set after logging in, so it is in place when the screen is created.
        logIn("admin", "admin");
        AppHelper.putBoolean(context(), AppConstants.isItDemoKey, true);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // In demo mode the screen shows the notice dialog and never sets an adapter.
        assertTrue(AppHelper.noticeDialog.isShowing());
        assertEquals(null, list(activity).getAdapter());
    }
}
