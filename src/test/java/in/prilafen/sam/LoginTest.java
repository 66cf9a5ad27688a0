/*
 * Tests the intro pager, the login screen, its permission dialogs, demo mode and log-out against
 * the test server. The static helpers loginScreen, submit, startedScreen, viewerMainScreen and
 * tokenOf, and the two viewer constants, are shared with other test classes. Tests check the
 * toasts shown, the next activity started, the values kept through AppHelper and the device tokens
 * the server holds. Many steps wait with idleUntil, because replies from the server arrive later
 * than the click that sent the request.
 */
package in.prilafen.sam;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.cyleto.prilafen.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rd.PageIndicatorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import in.prilafen.sam.activities.IntroActivity;
import in.prilafen.sam.activities.LoginActivity;
import in.prilafen.sam.activities.VehicleOverviewActivity;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    static final String VIEWER = "9123456780";
    static final String VIEWER_PASSWORD = "viewer1";

    /** The login screen of a user who has granted the location and storage permissions. */
    static LoginActivity loginScreen() {
        // The permissions are granted before the screen is built, so it asks for none of them and
        // login can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the credentials into a new login screen and presses Log in. */
    static LoginActivity submit(String phone, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.vehicle_number_value, phone);
        type(login, R.id.user_password, password);
        click(login, R.id.log_in_button);
        return login;
    }

    static String startedScreen(Activity activity) {
        // A start can follow a server reply, so the wait lasts until one is queued;
        // getNextStartedActivity then takes it off the queue, so each start can be read only once.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The main screen of the viewer, who owns no vehicle, loaded once the user and the list are in. It is not
     * laid out, so its pages send nothing more while a test waits for the reply to its own request. */
    static VehicleOverviewActivity viewerMainScreen() {
        VehicleOverviewActivity main = Robolectric.buildActivity(VehicleOverviewActivity.class).create().start().resume().get();
        // Both the device list and the user's name must be loaded before a test clicks anything.
        idleUntil(() -> main.deviceList != null && "Ravi Kumar".equals(main.userNameView.getText().toString()));
        return main;
    }

    /** The token posted last for this phone. */
    static JsonObject tokenOf(String phone) {
        JsonObject last = null;
        // The loop keeps overwriting, so the match nearest the end of the server's list wins; the
        // result is null when the phone has no token.
        for (JsonElement token : server.tokens()) {
            if (phone.equals(token.getAsJsonObject().get("userEmail").getAsString())) last = token.getAsJsonObject();
        }
        return last;
    }

    @Test
    public void introHasFourPagesAndItsButtonOpensLogin() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        PageIndicatorView dots = intro.findViewById(R.id.pageIndicatorView);
        FloatingActionButton fab = intro.findViewById(R.id.fab);
        // Four pages; the button stays hidden on pages 0 to 2 and appears only on the last.
        assertEquals(4, intro.viewPager.getAdapter().getCount());
        for (int page = 1; page < 4; page++) {
            assertNotEquals(View.VISIBLE, fab.getVisibility());
            intro.viewPager.setCurrentItem(page);
            // One second of main-looper time lets the page change and the indicator update run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(page, dots.getSelection());
        }
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals(LoginActivity.class.getName(), startedScreen(intro));
        assertTrue(intro.isFinishing());
        // Leaving the intro records that it has been seen.
        assertTrue(AppHelper.getBoolean(intro, AppConstants.firstTimeUserKey));
    }

    @Test
    public void emptyPhoneOrPasswordIsRefusedWithoutARequest() throws InterruptedException {
        submit("", PASSWORD);
        assertEquals("Phone Number is Required", ShadowToast.getTextOfLatestToast());
        LoginActivity login = submit(PHONE, "");
        assertEquals("Password is Required", ShadowToast.getTextOfLatestToast());
        // Half a second lets any request come back; afterwards there are still only the two toasts
        // and no screen was started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordGivesTheInvalidCombinationMessage() {
        LoginActivity login = submit(PHONE, "wrong1");
        String invalid = login.getString(R.string.username_and_password_combination_is_invalid);
        // The message appears only after the server has rejected the password, so the test waits
        // for it.
        idleUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppHelper.getBoolean(login, AppConstants.userLoggedInKey));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightCredentialsPostTheDeviceTokenAndOpenTheMainScreen() {
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        StreamHandler log = new StreamHandler(logged, new SimpleFormatter());
        // Collects the OkHttp client logger's output while login runs.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(log);
        LoginActivity login = submit(PHONE, PASSWORD);
        assertEquals(VehicleOverviewActivity.class.getName(), startedScreen(login));
        Logger.getLogger(OkHttpClient.class.getName()).removeHandler(log);
        log.flush();
        // the requests are logged, but neither the credentials of their headers nor their bodies
        assertTrue(logged.toString().contains("https://api.service.example:8082/api/tokens"));
        // The stored authorization value checked at the end must not appear in the log.
        assertFalse(logged.toString().contains("OTg3NjU0MzIxMDpzZWNyZXQx"));
        assertFalse(logged.toString().contains("deviceToken"));
        assertTrue(login.isFinishing());
        JsonObject token = tokenOf(PHONE);
        String[] deviceToken = new String[1];
        // Reads the Firebase instance id token, which must equal the deviceToken the server
        // received.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(login, r -> deviceToken[0] = r.getToken());
        assertEquals(deviceToken[0], token.get("deviceToken").getAsString());
        assertTrue(AppHelper.getBoolean(login, AppConstants.userLoggedInKey));
        assertTrue(AppHelper.getBoolean(login, AppConstants.hasDeviceKey));
        assertEquals(PHONE, AppHelper.getString(login, AppConstants.userPhoneNumberKey));
        assertEquals("OTg3NjU0MzIxMDpzZWNyZXQx", AppHelper.getString(login, AppConstants.authorizationKey));
    }

    @Test
    public void showTogglesThePassword() {
        LoginActivity login = loginScreen();
        click(login, R.id.show_password_text);
        assertEquals("Hide", text(login, R.id.show_password_text));
        assertTrue(login.passwordInput.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, R.id.show_password_text);
        assertEquals("Show", text(login, R.id.show_password_text));
        assertTrue(login.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void rationaleDialogAsksForThePermissionsAgain() {
        // With the rationale flag on, the screen shows an explanation dialog first and asks for
        // nothing until its button is pressed; then it requests requiredPermissions with code 100.
        shadowOf(context().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog rationale = ShadowDialog.getShownDialogs().get(0);
        assertNull(shadowOf(login).getLastRequestedPermission());
        rationale.findViewById(R.id.permission_button).performClick();
        assertFalse(rationale.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(login.requiredPermissions, request.requestedPermissions);
    }

    @Test
    public void permissionsGrantedWhenAskedAgainLetLoginProceed() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A result of -1 for each of the three permissions means denied, so the first login press
        // is made while denied; later the grants plus a result of all zeros (granted) let the next
        // press open the main screen.
        login.onRequestPermissionsResult(100, login.requiredPermissions, new int[]{-1, -1, -1});
        type(login, R.id.vehicle_number_value, PHONE);
        type(login, R.id.user_password, PASSWORD);
        click(login, R.id.log_in_button);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(login.requiredPermissions);
        login.onRequestPermissionsResult(100, login.requiredPermissions, new int[3]);
        shadowOf(login).clearNextStartedActivities(); // the permission requests
        click(login, R.id.log_in_button);
        assertEquals(VehicleOverviewActivity.class.getName(), startedScreen(login));
    }

    @Test
    public void overlayDialogOpensTheSystemScreen() {
        LoginActivity login = loginScreen();
        // With the permissions granted, the latest dialog is the overlay one; its button opens the
        // system overlay settings for this package with overlayRequestCode.
        Dialog overlay = ShadowDialog.getLatestDialog();
        overlay.findViewById(R.id.permission_button).performClick();
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.intent.getAction());
        assertEquals("package:" + login.getPackageName(), next.intent.getDataString());
        assertEquals(login.overlayRequestCode, next.requestCode);
        assertFalse(overlay.isShowing());
    }

    @Test
    public void tryDemoOpensTheMainScreenAsTheDemoUser() {
        LoginActivity login = loginScreen();
        click(login, R.id.try_demo_button);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VehicleOverviewActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the intent the login screen queued, so anything carried in
        // that intent reaches it.
        VehicleOverviewActivity main = Robolectric.buildActivity(VehicleOverviewActivity.class, next).setup().get();
        idleUntil(() -> "Demo".equals(main.userNameView.getText().toString()));
        // Demo mode sets a fixed shared authorization value and stores the demo flag.
        assertEquals("YWRtaW46YWRtaW4=", Strings.authorization);
        assertTrue(AppHelper.getBoolean(main, AppConstants.isItDemoKey));
    }

    @Test
    public void logInAfterTheDemoShowsTheUsersOwnVehiclesAndToday() {
        LoginActivity login = loginScreen();
        click(login, R.id.try_demo_button);
        assertEquals(VehicleOverviewActivity.class.getName(), startedScreen(login));
        // The same login screen is used after the demo, so the real login must replace the demo
        // session.
        type(login, R.id.vehicle_number_value, PHONE);
        type(login, R.id.user_password, PASSWORD);
        click(login, R.id.log_in_button);
        assertEquals(VehicleOverviewActivity.class.getName(), startedScreen(login));
        VehicleOverviewActivity main = Robolectric.buildActivity(VehicleOverviewActivity.class).setup().get();
        idleUntil(() -> main.deviceList != null && !main.deviceList.isEmpty());
        assertEquals("Swift", main.deviceList.get(0).getName());
        // The date shown is the screen's own todayDate.
        assertEquals(main.todayDate, text(main, R.id.date_text));
    }

    @Test
    public void logOutDeletesTheTokenClearsTheSessionAndOpensLogin() {
        // A fixed device id and a first-time flag set to true beforehand; log-out must leave the
        // flag as it is.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        AppHelper.putBoolean(context(), AppConstants.firstTimeUserKey, true);
        assertEquals(VehicleOverviewActivity.class.getName(), startedScreen(submit(VIEWER, VIEWER_PASSWORD)));
        assertNotNull(tokenOf(VIEWER));
        VehicleOverviewActivity main = viewerMainScreen();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), startedScreen(main));
        assertTrue(main.isFinishing());
        // The server no longer holds a token for the viewer after log-out.
        assertNull(tokenOf(VIEWER));
        assertFalse(AppHelper.getBoolean(main, AppConstants.userLoggedInKey));
        assertEquals("", AppHelper.getString(main, AppConstants.authorizationKey));
        assertTrue(AppHelper.getBoolean(main, AppConstants.firstTimeUserKey));
    }

    @Test
    public void logOutKeepsTheUserLoggedInUnlessTheServerAnswers200() {
        logIn(VIEWER, VIEWER_PASSWORD);
        VehicleOverviewActivity main = viewerMainScreen();
        // 500 is an error and 204 is a success other than 200; each must leave the session in
        // place and show a toast naming the status.
        for (int status : new int[]{500, 204}) {
            server.failNext(status);
            shadowOf(main).clickMenuItem(R.id.action_logout);
            // String.valueOf turns a missing toast into the text "null", so the contains check
            // never throws before a toast appears.
            idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(String.valueOf(status)));
        }
        assertTrue(AppHelper.getBoolean(main, AppConstants.userLoggedInKey));
        assertEquals("OTEyMzQ1Njc4MDp2aWV3ZXIx", AppHelper.getString(main, AppConstants.authorizationKey));
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
