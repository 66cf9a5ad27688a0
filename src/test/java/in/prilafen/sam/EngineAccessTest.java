/*
 * Tests the engine access screen against a server restarted from its seed before each test. They
 * cover listing and selecting vehicles, stopping the engine after the password check, refusing
 * empty or wrong passwords, recovering from a failed command through the retry dialog, returning
 * the selected index, and demo mode. open() waits until the selected vehicle's engine status has
 * been applied and nothing is pending, so later assertions see a settled screen. flipAndConfirm
 * drives every password check by flipping the switch and submitting the latest dialog.
 */
package in.prilafen.sam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.cyleto.prilafen.R;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.EngineAccessActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EngineAccessTest extends AppTestBase {

    @Before
    public void freshServer() {
        // Tests send engine commands, so each one starts from the seed and engineCommands counts
        // start at zero.
        restartServer();
    }

    /** Logs in, opens the screen and waits until the selected vehicle's engine status has been applied. */
    private static EngineAccessActivity open() {
        logIn(PHONE, PASSWORD);
        // The thumb drawable is recorded right after inflation; the status reply replaces it, so a
        // different drawable together with quiet() marks the status as applied.
        ActivityController<EngineAccessActivity> controller = Robolectric.buildActivity(EngineAccessActivity.class).create();
        Drawable inflated = engineSwitch(controller.get()).getThumbDrawable();
        EngineAccessActivity activity = controller.start().postCreate(null).resume().visible().get();
        idleUntil(() -> engineSwitch(activity).getThumbDrawable() != inflated && quiet());
        return activity;
    }

    private static Switch engineSwitch(Activity activity) {
        return activity.findViewById(R.id.engine_access_switch);
    }

    /** Flips the switch and confirms the password dialog with this password. */
    private static Dialog flipAndConfirm(Activity activity, String password) {
        engineSwitch(activity).performClick();
        // The password dialog is the one most recently shown, so getLatestDialog finds it without
        // any reference from the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.engine_verify_password, password);
        dialog.findViewById(R.id.engine_confirm_button).performClick();
        return dialog;
    }

    private static String rowText(Spinner spinner, int position, int id) {
        // Builds a row straight from the adapter, so rows can be read without opening the
        // drop-down.
        View row = spinner.getAdapter().getView(position, null, spinner);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void vehiclesShowWithPlatesAndTheSelectedOnesEngineStatus() {
        EngineAccessActivity activity = open();
        Spinner spinner = activity.findViewById(R.id.engine_access_spinner);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Swift", rowText(spinner, 0, R.id.vehicle_name));
        assertEquals("KA01AB1234", rowText(spinner, 0, R.id.vehicle_number));
        assertEquals("KA05MN6789", rowText(spinner, 1, R.id.vehicle_number));
        // Opening selects the first vehicle, Swift, storing device id 11; its switch starts
        // unchecked.
        assertEquals(11L, AppHelper.getLong(activity, AppConstants.deviceIdKey));
        assertFalse(engineSwitch(activity).isChecked());

        // Selecting the second vehicle stores id 12, checks the switch and shows the engine-off
        // text from its status. No password dialog appears, because a selection is not a flip.
        spinner.setSelection(1);
        idleUntil(() -> activity.findViewById(R.id.large_engine_off_text).getVisibility() == View.VISIBLE);
        assertEquals(12L, AppHelper.getLong(activity, AppConstants.deviceIdKey));
        assertTrue(engineSwitch(activity).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.large_engine_on_text).getVisibility());
        assertFalse("no password dialog for a status change", ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.engine_verify_password) != null);
    }

    @Test
    public void aVehicleWithoutAttributesIsListedWithoutAPlate() {
        // A device whose attributes are null has no plate, so toVehicleItems puts "Not Available"
        // in the subtitle.
        assertEquals("Not Available", open().toVehicleItems(deviceWithoutAttributes()).get(0).subtitle);
    }

    @Test
    public void rightPasswordStopsTheEngine() {
        EngineAccessActivity activity = open();
        Dialog password = flipAndConfirm(activity, PASSWORD);
        // Waits until the server holds exactly one command for device 11 and the password dialog
        // has closed.
        idleUntil(() -> server.engineCommands(11).size() == 1 && !password.isShowing());
        // The command is engineStop; the switch stays checked, the off text shows, and a notice
        // confirms the command was sent.
        assertEquals("engineStop", server.engineCommands(11).get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.large_engine_off_text).getVisibility());
        assertTrue(engineSwitch(activity).isChecked());
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("Engine OFF command has been sent", ((TextView) sent.findViewById(R.id.informative_title)).getText());
    }

    @Test
    public void refusesAnEmptyOrWrongPasswordAndPutsTheSwitchBack() {
        EngineAccessActivity activity = open();
        Dialog dialog = flipAndConfirm(activity, "");
        // An empty password is refused locally with a toast, and the dialog stays open.
        assertEquals(activity.getString(R.string.please_enter_the_password), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Cancel puts the flipped switch back to unchecked.
        dialog.findViewById(R.id.engine_cancel_button).performClick();
        assertFalse(engineSwitch(activity).isChecked());

        Dialog wrong = flipAndConfirm(activity, "not-it");
        // A wrong password is checked asynchronously. Once the dialog closes, the switch is back
        // and no command has reached the server.
        idleUntil(() -> !wrong.isShowing());
        assertEquals(activity.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertFalse(engineSwitch(activity).isChecked());
        assertEquals(0, server.engineCommands(11).size());
    }

    @Test
    public void failedCommandPutsTheSwitchBackAndRetryReloads() {
        EngineAccessActivity activity = open();
        Spinner spinner = activity.findViewById(R.id.engine_access_spinner);
        Object before = spinner.getAdapter();
        // The next request, the engine command, is made to fail; the switch goes back and the
        // retry dialog appears.
        server.failNext(200);
        Dialog dialog = flipAndConfirm(activity, PASSWORD);
        idleUntil(() -> !dialog.isShowing());
        assertFalse(engineSwitch(activity).isChecked());
        assertTrue(AppHelper.retryDialog.isShowing());
        assertEquals(activity.getString(R.string.make_sure_you_have_a_internet_connection),
                ((TextView) AppHelper.retryDialog.findViewById(R.id.informative_title)).getText().toString());

        // Retry loads the vehicles again: a new adapter with both vehicles replaces the old one,
        // and the retry dialog closes.
        AppHelper.retryDialog.findViewById(R.id.informative_yes_option).performClick();
        idleUntil(() -> spinner.getAdapter() != before && spinner.getAdapter().getCount() == 2);
        assertFalse(AppHelper.retryDialog.isShowing());
    }

    @Test
    public void backAndUpReturnTheSelectedIndex() {
        EngineAccessActivity activity = open();
        ((Spinner) activity.findViewById(R.id.engine_access_spinner)).setSelection(1);
        idleUntil(() -> engineSwitch(activity).isChecked());
        // Back finishes with RESULT_OK and index 1 under lastSelectedIndexKey.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra(AppConstants.lastSelectedIndexKey, -1));

        // A second screen checks that the home (up) button finishes it and returns the same index.
        EngineAccessActivity up = open();
        ((Spinner) up.findViewById(R.id.engine_access_spinner)).setSelection(1);
        idleUntil(() -> engineSwitch(up).isChecked());
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        Intent result = shadowOf(up).getResultIntent();
        assertEquals(1, result.getIntExtra(AppConstants.lastSelectedIndexKey, -1));
    }

    @Test
    public void demoModeShowsDemoVehiclesAndTheNoDeviceDialog() {
        logIn("admin", "admin");
        AppHelper.putBoolean(context(), AppConstants.isItDemoKey, true);
        // The demo rows are read right after setup() with no wait, and the no-device notice shows
        // on opening.
        EngineAccessActivity activity = Robolectric.buildActivity(EngineAccessActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.engine_access_spinner);
        assertEquals("Demo Car", rowText(spinner, 0, R.id.vehicle_name));
        assertEquals("HR 13C 3421", rowText(spinner, 1, R.id.vehicle_number));
        assertTrue(AppHelper.noticeDialog.isShowing());
        AppHelper.noticeDialog.findViewById(R.id.no_device_close).performClick();

        // Flipping the switch shows the notice again, and no command for device 1 reaches the
        // server.
        engineSwitch(activity).performClick();
        assertTrue(AppHelper.noticeDialog.isShowing());
        assertEquals(new JsonArray(), server.engineCommands(1));
    }
}
