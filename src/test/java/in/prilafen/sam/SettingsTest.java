/*
 * Exercises the settings screen for a logged-in user, with the server restarted and a fresh login
 * before each test. open builds SettingsActivity and waits until the loaded settings show and the
 * progress dialog closes. settings() reads the stored user's attributes back, and toast waits for
 * an expected message. The tests cover the alert switches and how they revert when the server
 * fails, the retry dialog, the speed-limit seek bar, the two-step password change, the map type
 * choice, demo mode and back navigation. Several tests reach into AppHelper's static dialogs, so a
 * dialog left showing can affect later checks.
 */
package in.prilafen.sam;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyleto.prilafen.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import c.a.a.listener.ConnectionListener;
import in.prilafen.sam.activities.LoginActivity;
import in.prilafen.sam.activities.SettingsActivity;
import in.prilafen.sam.activities.VehicleOverviewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Before
    public void freshServer() {
        // A fresh server per test keeps switches and passwords saved by one test out of the next.
        restartServer();
        logIn(PHONE, PASSWORD);
    }

    private static SettingsActivity open() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The overspeed switch shows as checked only once the user's settings have loaded, and the
        // progress dialog closes with that load.
        idleUntil(() -> a.overspeedSwitch.isChecked() && !a.progressDialog.isShowing());
        return a;
    }

    private static JsonObject settings() {
        return server.user(PHONE).getAsJsonObject("attributes");
    }

    private static void toast(String text) {
        // Toasts here follow server round trips, so the helper polls instead of checking once.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void switchesShowTheSettingsAndEachFlipSaves() {
        SettingsActivity a = open();
        // The device-removed alert starts off for this account.
        assertFalse(a.deviceRemoveSwitch.isChecked());
        // Each flip sends its own save; the test waits for the toast before reading the stored
        // value.
        a.overspeedSwitch.performClick();
        toast("OverSpeed Alert is turned Off");
        assertFalse(settings().get("overspeedStatus").getAsBoolean());
        a.deviceRemoveSwitch.performClick();
        toast("Device Removed Alert is turned On");
        assertTrue(settings().get("deviceRemovedStatus").getAsBoolean());
    }

    @Test
    public void failedSavePutsTheSwitchBack() throws Exception {
        SettingsActivity a = open();
        synchronized (server) { // holds the server's answer to the user read until the click's own work is done
            click(a, R.id.device_remove_switch);
        }
        // Waits up to ten seconds, ending early as soon as the main looper has pending work again.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(10);
        server.failNext(500); // the user read is answered; the save that follows it fails
        toast("Please try again later");
        // After the failed save, both the switch and the stored value are back to off.
        assertFalse(a.deviceRemoveSwitch.isChecked());
        assertFalse(settings().get("deviceRemovedStatus").getAsBoolean());
    }

    @Test
    public void failedUserReadPutsTheSwitchBack() {
        SettingsActivity a = open();
        // Failing the user read means the toggled value is never saved, and the screen restores
        // the switch to checked.
        server.failNext(500, "user");
        click(a, R.id.overspeed_switch);
        toast("Please try again later");
        assertTrue(a.overspeedSwitch.isChecked());
    }

    @Test
    public void retryWithANetworkThatHasNoInfoAsksAgain() {
        SettingsActivity a = open();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves a single network with id 7 and no network info, the condition the retry check
        // must refuse.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), null);
        // Cleared first so the checks cannot find a dialog left over from an earlier test.
        AppHelper.retryDialog = null;
        AppHelper.showRetryDialog(a, (ConnectionListener) null);
        // Pressing yes while the only network has no info keeps the dialog showing.
        AppHelper.retryDialog.findViewById(R.id.informative_yes_option).performClick();
        assertTrue(AppHelper.retryDialog.isShowing());
        AppHelper.retryDialog.dismiss(); // a dialog left showing would stand in for the next screen's
    }

    @Test
    public void overspeedLimitDialogSavesAChangedLimit() {
        SettingsActivity a = open();
        // Opens the notice dialog with the seek bar, which starts at the stored limit of 70.
        click(a, R.id.overspeed_text_list);
        TextView limit = AppHelper.noticeDialog.findViewById(R.id.overspeed_seekbar_value);
        assertEquals("70 km/hr", limit.getText().toString());
        ((SeekBar) AppHelper.noticeDialog.findViewById(R.id.overspeed_seekbar)).setProgress(90);
        // The label follows the seek bar progress at once: a progress of 90 reads "90 km/hr".
        assertEquals("90 km/hr", limit.getText().toString());
        // Cancelling the dialog, not a button, is what saves a changed limit.
        AppHelper.noticeDialog.cancel();
        toast("OverSpeed Limit has been set");
        assertEquals(90, settings().get("speedLimit").getAsInt());
    }

    /** Confirms the current password in Change password; returns the new-password dialog that follows, this one typed twice. */
    private static Dialog newPasswordDialog(SettingsActivity a, String password) {
        click(a, R.id.change_pass_text_list);
        Dialog current = ShadowDialog.getLatestDialog();
        // The current password field always gets PASSWORD; the argument goes into both
        // new-password fields.
        type(current, R.id.currentpass_edittext, PASSWORD);
        current.findViewById(R.id.change_pass_next_button).performClick();
        // The second dialog appears only after the server has accepted the current password.
        idleUntil(() -> ShadowDialog.getLatestDialog() != current);
        assertFalse(current.isShowing());
        Dialog next = ShadowDialog.getLatestDialog();
        type(next, R.id.newpass_edittext, password);
        type(next, R.id.confirmpass_edittext, password);
        return next;
    }

    @Test
    public void changePasswordUpdatesItAndLogsOut() {
        SettingsActivity a = open();
        Dialog next = newPasswordDialog(a, "newpass1");
        next.findViewById(R.id.confirm_pass_button).performClick();
        // The activity finishing is the sign that the change succeeded and logout began.
        idleUntil(a::isFinishing);
        assertEquals("newpass1", server.user(PHONE).get("password").getAsString());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Logout empties the authorization and sets firstTimeUserKey to true, which StartTest
        // shows sends the splash to login.
        assertEquals("", AppHelper.getString(a, AppConstants.authorizationKey));
        assertTrue(AppHelper.getBoolean(a, AppConstants.firstTimeUserKey));
    }

    @Test
    public void failedPasswordChangeKeepsTheSessionAndClosesTheWait() {
        SettingsActivity a = open();
        Dialog next = newPasswordDialog(a, "newpass1");
        // Makes the password-change request fail with status 500.
        server.failNext(500, "users/password");
        next.findViewById(R.id.confirm_pass_button).performClick();
        toast("Unable to change password");
        // The latest dialog here is the wait dialog, which closes after the failure, while the
        // new-password dialog stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(next.isShowing());
        // The stored authorization is unchanged, so the session survives the failed change.
        assertEquals("OTg3NjU0MzIxMDpzZWNyZXQx", AppHelper.getString(a, AppConstants.authorizationKey));
    }

    @Test
    public void changePasswordRefusals() {
        SettingsActivity a = open();
        click(a, R.id.change_pass_text_list);
        Dialog current = ShadowDialog.getLatestDialog();
        // An empty current password is refused locally, so the toast is checked right away.
        current.findViewById(R.id.change_pass_next_button).performClick();
        assertEquals("Please enter your current password", ShadowToast.getTextOfLatestToast());
        type(current, R.id.currentpass_edittext, "wrong");
        current.findViewById(R.id.change_pass_next_button).performClick();
        // A wrong password is only known after the server answers, so this toast needs a wait.
        toast("Password is incorrect");
        assertTrue(current.isShowing());

        type(current, R.id.currentpass_edittext, PASSWORD);
        current.findViewById(R.id.change_pass_next_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != current);
        Dialog next = ShadowDialog.getLatestDialog();
        // Each row holds the new password, the confirmation and the expected toast: an empty new
        // password, an empty confirmation, a mismatch, then one that is too short.
        String[][] cases = {{"", "", "Please enter a new password"}, {"newpass1", "", "Please confirm the new password"},
                {"newpass1", "newpass2", "Passwords do not match"}, {"abcd", "abcd", "Password must be at least 5 characters"}};
        for (String[] c : cases) {
            type(next, R.id.newpass_edittext, c[0]);
            type(next, R.id.confirmpass_edittext, c[1]);
            next.findViewById(R.id.confirm_pass_button).performClick();
            // All four refusals are local, so each toast is present right after the click.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(a.isFinishing());
        // The stored password is unchanged, so no refused attempt reached the server.
        assertEquals(PASSWORD, server.user(PHONE).get("password").getAsString());
    }

    @Test
    public void mapTypeDialogStoresTheChoice() {
        SettingsActivity a = open();
        click(a, R.id.map_view_tv);
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.map_view_rg);
        // With no stored choice, the default map radio button is checked.
        assertEquals(R.id.default_rb, group.getCheckedRadioButtonId());
        group.check(R.id.satellite_rb);
        // Checking a radio button stores the choice under "MAP_VIEW_TYPE" immediately, with no
        // confirm step.
        assertEquals(AppConstants.satelliteMapTypeKey, AppHelper.getString(a, "MAP_VIEW_TYPE"));
        ShadowDialog.getLatestDialog().dismiss();

        click(a, R.id.map_view_tv);
        group = ShadowDialog.getLatestDialog().findViewById(R.id.map_view_rg);
        // Reopening the dialog shows the stored choice.
        assertEquals(R.id.satellite_rb, group.getCheckedRadioButtonId());
        group.check(R.id.default_rb);
        assertEquals(AppConstants.defaultMapTypeKey, AppHelper.getString(a, "MAP_VIEW_TYPE"));
    }

    @Test
    public void demoShowsTheNoDeviceDialogInstead() {
        // The demo flag must be set before the activity is built for the demo dialog to appear on
        // open.
        AppHelper.putBoolean(context(), AppConstants.isItDemoKey, true);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // In demo mode, opening the screen shows the notice dialog with its no-device view.
        assertTrue(AppHelper.noticeDialog.isShowing() && AppHelper.noticeDialog.findViewById(R.id.no_device_add) != null);
        for (int id : new int[]{R.id.overspeed_switch, R.id.device_remove_switch, R.id.overspeed_text_list}) {
            // Dismissing before each click makes isShowing reflect only that click's dialog.
            AppHelper.noticeDialog.dismiss();
            click(a, id);
            assertTrue(AppHelper.noticeDialog.isShowing() && AppHelper.noticeDialog.findViewById(R.id.no_device_add) != null);
            // No progress dialog shows, so no server work starts in demo mode.
            assertFalse(a.progressDialog.isShowing());
        }
    }

    @Test
    public void backReturnsToTheMainScreen() {
        SettingsActivity a = open();
        // Back both finishes the screen and starts the overview screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(VehicleOverviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
