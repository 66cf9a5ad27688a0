/*
 * Robolectric tests that drive VehicleOverviewActivity against the test server and check what its
 * controls, dialogs and menu start or change. Each test begins logged in with hasDeviceKey set,
 * launches a fresh screen with launch(), then waits with idleUntil for the asynchronous map and
 * network work before it reads the latest dialog, the next started intent, or the device
 * attributes and geofences the server now holds. The anti-theft tests share launchWithAntiTheftOn,
 * which needs overlay permission granted before the switch will open its confirm dialog. The
 * update test rewrites stubs/database.json and restores its bytes in a finally block.
 */
package in.prilafen.sam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.cyleto.prilafen.DeviceRechargeActivity;
import com.cyleto.prilafen.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.AddVehicleActivity;
import in.prilafen.sam.activities.EngineAccessActivity;
import in.prilafen.sam.activities.FAQActivity;
import in.prilafen.sam.activities.GeofenceActivity;
import in.prilafen.sam.activities.NotificationActivity;
import in.prilafen.sam.activities.PaymentActivity;
import in.prilafen.sam.activities.ProfileActivity;
import in.prilafen.sam.activities.SettingsActivity;
import in.prilafen.sam.activities.ShareLocationActivity;
import in.prilafen.sam.activities.TermsAndPolicyActivity;
import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.services.AlarmService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Anti-theft, the update and subscription prompts, and the screens the main screen opens. */
public class MainScreenActionsTest extends AppTestBase {

    @Before
    public void loggedIn() {
        // Runs before every test. choiceDialogOffersRechargeOrAVehicle sets hasDeviceKey back to
        // false because that is what makes the launch show the choice dialog.
        logIn(PHONE, PASSWORD);
        AppHelper.putBoolean(context(), AppConstants.hasDeviceKey, true);
    }

    private static VehicleOverviewActivity launch() {
        return Robolectric.buildActivity(VehicleOverviewActivity.class).setup().get();
    }

    /**
     * Only the latest dialog is examined, and only while it is showing and contains viewId.
     * Otherwise the result is null, so this works both as an idleUntil condition and as an
     * assertNull check that no such dialog is up.
     */
    private static Dialog dialogWith(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
    }

    /**
     * Each call takes the next intent off the shadow's queue of started activities. Two calls
     * therefore check two successive launches, and null means nothing further was started.
     */
    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The same antitheft_on button both turns anti-theft on and turns it off, which is why
     * antiTheftTurnsOnAndOff calls this twice. The dialog is awaited because it can appear only
     * after the click's asynchronous work.
     */
    private static void toggleAntiTheft(VehicleOverviewActivity a) {
        click(a, R.id.control_antitheft);
        idleUntil(() -> dialogWith(R.id.antitheft_on) != null);
        dialogWith(R.id.antitheft_on).findViewById(R.id.antitheft_on).performClick();
    }

    /**
     * Reads the device as the server holds it at the time of the call, so the assertions see what
     * the app sent rather than what it shows.
     */
    private static JsonObject attributes(long deviceId) {
        return server.device(deviceId).getAsJsonObject("attributes");
    }

    /** The main screen, once its anti-theft switch has turned anti-theft on for the selected vehicle (11). */
    private static VehicleOverviewActivity launchWithAntiTheftOn() {
        // Without this permission, clicking the anti-theft control shows the permission dialog
        // instead (see antiTheftAsksForOverlayPermissionFirstAndIsClosedInDemoMode).
        ShadowSettings.setCanDrawOverlays(true);
        VehicleOverviewActivity a = launch();
        // The map must be ready with its one seeded safe-zone circle before toggling. Otherwise a
        // second circle could not be told apart from the first.
        idleUntil(() -> a.googleMap != null && a.googleMap.getCircles().size() == 1);
        toggleAntiTheft(a);
        // A second circle, together with the "Anti-Theft On" label, shows that the anti-theft zone
        // was created and drawn.
        idleUntil(() -> text(a, R.id.controls_antitheft_text_id).equals("Anti-Theft On")
                && a.googleMap.getCircles().size() == 2 && quiet());
        return a;
    }

    @Test
    public void antiTheftTurnsOnAndOff() {
        VehicleOverviewActivity a = launchWithAntiTheftOn();
        JsonObject zone = null;
        // Looks for the zone by its name. If several match, the last one wins; if none matches,
        // zone stays null and the next line fails with a NullPointerException.
        for (JsonElement g : server.geofences()) {
            if (g.getAsJsonObject().get("name").getAsString().equals("Antitheft")) zone = g.getAsJsonObject();
        }
        // The zone is a 200 m circle centred on the vehicle's latest position, the same point and
        // radius that MainScreenTest checks for the live marker and safe zone.
        assertEquals("CIRCLE (12.9716 77.5946, 200)", zone.get("area").getAsString());
        assertTrue(attributes(11).get("antiTheftStatus").getAsBoolean());
        // The device attribute links the vehicle to the geofence just created.
        assertEquals(zone.get("id").getAsLong(), attributes(11).get("antiTheftGeofenceId").getAsLong());
        // While anti-theft is on, the control uses the engine-off ring; once it is off, it returns
        // to the seafoam ring.
        assertEquals(R.drawable.controls_engine_off_ring,
                shadowOf(a.findViewById(R.id.control_antitheft).getBackground()).getCreatedFromResId());

        toggleAntiTheft(a);
        idleUntil(() -> text(a, R.id.controls_antitheft_text_id).equals("Anti-Theft")
                && !attributes(11).get("antiTheftStatus").getAsBoolean());
        // Only the seeded safe zone remains, so turning anti-theft off deleted the Antitheft zone.
        assertEquals(1, server.geofences().size());
        assertEquals(R.drawable.controls_seafoam_color_ring,
                shadowOf(a.findViewById(R.id.control_antitheft).getBackground()).getCreatedFromResId());
    }

    @Test
    public void antiTheftIsNotOfferedForAVehicleGoneFromTheList() {
        ShadowSettings.setCanDrawOverlays(true);
        VehicleOverviewActivity a = launch();
        idleUntil(() -> a.liveMarker != null && quiet());
        // A first click on the valid vehicle 11 does offer the dialog, which is then cancelled.
        click(a, R.id.control_antitheft);
        idleUntil(() -> dialogWith(R.id.antitheft_cancel) != null);
        dialogWith(R.id.antitheft_cancel).findViewById(R.id.antitheft_cancel).performClick();
        // Device id 99 is not among the listed vehicles, so the second click shows the try-again
        // toast instead of the dialog.
        AppHelper.putLong(context(), AppConstants.deviceIdKey, 99L);
        click(a, R.id.control_antitheft);
        idleUntil(() -> a.getString(R.string.please_try_again_later).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialogWith(R.id.antitheft_on));
    }

    @Test
    public void alarmStopLeavesNoAntiTheftZoneOnceTheMainScreenLoads() {
        launchWithAntiTheftOn();
        assertEquals(2, server.geofences().size());

        ShadowChoreographer.setPaused(true); // frames wait while the alarm blinks: its blinking never ends
        // The alert names vehicle 11 under deviceIdKey and is passed inside the intent under
        // alertBundleKey, mirroring how the service is started for an alert.
        Bundle alert = new Bundle();
        alert.putInt(AppConstants.deviceIdKey, 11);
        Intent intent = new Intent(context(), AlarmService.class).putExtra(AppConstants.alertBundleKey, alert);
        AlarmService alarm = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
        alarm.alarmView.findViewById(R.id.alarm_stop_button).performClick();
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // the frame the blinking held back
        // Stopping the alarm leaves the shouldTurnOffAntiTheft flag set for the main screen to act
        // on. The device status is already false on the server at this point.
        idleUntil(() -> AppHelper.getBoolean(context(), AppConstants.shouldTurnOffAntiTheftKey));
        assertFalse(attributes(11).get("antiTheftStatus").getAsBoolean());

        // A fresh main screen that sees the flag removes the anti-theft zone, leaving one
        // geofence, and then clears the flag.
        VehicleOverviewActivity main = launch();
        idleUntil(() -> server.geofences().size() == 1 && quiet());
        assertEquals("Anti-Theft", text(main, R.id.controls_antitheft_text_id));
        assertFalse(attributes(11).get("antiTheftStatus").getAsBoolean());
        assertFalse(AppHelper.getBoolean(context(), AppConstants.shouldTurnOffAntiTheftKey));
    }

    @Test
    public void antiTheftAsksForOverlayPermissionFirstAndIsClosedInDemoMode() {
        // Overlay permission is not granted in this test, so the click shows the permission dialog
        // and no zone is created.
        VehicleOverviewActivity a = launch();
        idleUntil(() -> a.liveMarker != null);
        click(a, R.id.control_antitheft);
        assertNotNull(dialogWith(R.id.permission_button));
        assertEquals(1, server.geofences().size());

        // Demo mode with a stored authorization value: the control shows the no-device dialog
        // instead. No idle is needed because the dialog appears on the click itself.
        AppHelper.putBoolean(context(), AppConstants.isItDemoKey, true);
        AppHelper.putString(context(), AppConstants.authorizationKey, "YWRtaW46YWRtaW4=");
        VehicleOverviewActivity demo = launch();
        click(demo, R.id.control_antitheft);
        assertNotNull(dialogWith(R.id.no_device_add));
    }

    @Test
    public void updatePromptOnlyWhenTheStoreHasANewerVersion() throws Exception {
        Path database = Paths.get("stubs/database.json");
        // Keeps the file's bytes so the finally block can restore the seed even if an assertion
        // fails midway. Other tests read the same file.
        byte[] original = Files.readAllBytes(database);
        try {
            VehicleOverviewActivity same = launch();
            idleUntil(() -> same.liveMarker != null);
            // With the seeded file as it stands, no update prompt appears.
            assertNull(dialogWith(R.id.update_now));

            // With store version 2 and forced set to false, the next launch shows the optional
            // update prompt.
            Files.write(database, "{\"appStoreVersion\": 2, \"forced\": false}".getBytes(StandardCharsets.UTF_8));
            VehicleOverviewActivity older = launch();
            idleUntil(() -> dialogWith(R.id.update_now) != null);
            dialogWith(R.id.update_now).findViewById(R.id.update_now).performClick();
            Intent store = shadowOf(older).getNextStartedActivity();
            assertEquals(Uri.parse("market://details?id=" + older.getPackageName()), store.getData());
        } finally {
            Files.write(database, original);
        }
    }

    @Test
    public void choiceDialogOffersRechargeOrAVehicle() {
        // With no device key, the choice dialog is already up once setup() returns, so no waiting
        // is needed.
        AppHelper.putBoolean(context(), AppConstants.hasDeviceKey, false);
        VehicleOverviewActivity a = launch();
        Dialog choice = dialogWith(R.id.choice_confirm);
        // Confirming without changing the default choice opens recharge and dismisses the dialog.
        choice.findViewById(R.id.choice_confirm).performClick();
        assertEquals(DeviceRechargeActivity.class.getName(), started(a));
        assertFalse(choice.isShowing());

        VehicleOverviewActivity other = launch();
        Dialog second = dialogWith(R.id.choice_confirm);
        ((RadioGroup) second.findViewById(R.id.choice_group)).check(R.id.choice_2);
        second.findViewById(R.id.choice_confirm).performClick();
        assertNull(started(other));
        dialogWith(R.id.no_device_add).findViewById(R.id.no_device_add).performClick();
        assertEquals(AddVehicleActivity.class.getName(), started(other));
    }

    @Test
    public void optionsMenuOpensTheOtherScreens() {
        VehicleOverviewActivity a = launch();
        // Pairs each toolbar menu item id with the activity it should start. TrackingActivity
        // lives in this test's own package, so it needs no import.
        Object[][] items = {
                {R.id.action_profile, ProfileActivity.class}, {R.id.action_notifications, NotificationActivity.class},
                {R.id.action_share_location, ShareLocationActivity.class},
                {R.id.action_shared_vehicles, TrackingActivity.class}, {R.id.action_recharge, DeviceRechargeActivity.class},
                {R.id.action_order_sim, PaymentActivity.class}, {R.id.action_faq, FAQActivity.class},
                {R.id.action_terms, TermsAndPolicyActivity.class}, {R.id.action_settings, SettingsActivity.class}};
        for (Object[] item : items) {
            // performIdentifierAction returns true only when the item was handled. started() then
            // consumes that item's intent, so each pair is checked against its own launch.
            assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction((Integer) item[0], 0));
            assertEquals(((Class<?>) item[1]).getName(), started(a));
        }
        // After these menu actions the main screen is finishing.
        assertTrue(a.isFinishing());
    }

    @Test
    public void engineAndSafeZoneScreensReselectTheVehicleTheyReturn() {
        VehicleOverviewActivity a = launch();
        idleUntil(() -> a.liveMarker != null);
        ShadowActivity shadow = shadowOf(a);
        click(a, R.id.control_engine_access);
        // Engine access is started for a result with request code 201.
        ShadowActivity.IntentForResult engine = shadow.getNextStartedActivityForResult();
        assertEquals(EngineAccessActivity.class.getName(), engine.intent.getComponent().getClassName());
        assertEquals(201, engine.requestCode);
        // A returned lastSelectedIndex of 1 selects the second vehicle, id 12, both in the stored
        // device id and in the spinner.
        shadow.receiveResult(engine.intent, Activity.RESULT_OK, new Intent().putExtra(AppConstants.lastSelectedIndexKey, 1));
        idleUntil(() -> AppHelper.getLong(a, AppConstants.deviceIdKey) == 12L
                && ((Spinner) a.findViewById(R.id.vehicle_spinner)).getSelectedItemPosition() == 1);

        click(a, R.id.control_geofence);
        ShadowActivity.IntentForResult zones = shadow.getNextStartedActivityForResult();
        assertEquals(GeofenceActivity.class.getName(), zones.intent.getComponent().getClassName());
        // The safe-zone screen uses request code 202; index 0 switches back to vehicle 11 and
        // brings its live marker back.
        assertEquals(202, zones.requestCode);
        shadow.receiveResult(zones.intent, Activity.RESULT_OK, new Intent().putExtra(AppConstants.lastSelectedIndexKey, 0));
        idleUntil(() -> AppHelper.getLong(a, AppConstants.deviceIdKey) == 11L && a.liveMarker != null
                && ((Spinner) a.findViewById(R.id.vehicle_spinner)).getSelectedItemPosition() == 0);
    }
}
