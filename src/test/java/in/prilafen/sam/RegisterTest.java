/*
 * Drives the registration screen under Robolectric against the test server provided by
 * AppTestBase. fill types a name, phone and password into a newly set-up RegisterActivity.
 * requestOtp then presses the add-user button and waits until the activity reports the OTP as
 * sent. The tests cover local validation toasts, an OTP read from an SMS that leads to account
 * creation and the overview screen, a wrong OTP, the two-minute resend timer, and camera and crop
 * results. After each flow the server is queried to confirm what was or was not stored.
 */
package in.prilafen.sam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.cyleto.prilafen.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.RegisterActivity;
import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.model.Token;

import static in.prilafen.sam.LoginTest.startedScreen;
import static in.prilafen.sam.LoginTest.tokenOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

    /**
     * Each call builds, creates and resumes a new activity, so every case starts from empty
     * fields.
     */
    private static RegisterActivity fill(String name, String phone, String password) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.vehicle_or_driver_name_value_id, name);
        type(register, R.id.vehicle_number_value, phone);
        type(register, R.id.user_password, password);
        return register;
    }

    private static RegisterActivity requestOtp(String phone) {
        // The fixed password "secret9" has seven characters, so it passes the five-character
        // minimum that the first test checks.
        RegisterActivity register = fill("Mia Das", phone, "secret9");
        click(register, R.id.add_user_button_id);
        // Polls otpSent, which turns true once the OTP request is accepted; the returned activity
        // has its countdown running.
        idleUntil(() -> register.otpSent);
        return register;
    }

    @Test
    public void missingNameShortPhoneAndShortPasswordAreRefused() throws InterruptedException {
        // Each row holds a name, a phone, a password and the expected toast. Each row breaks
        // exactly one rule: an empty name, a nine-digit phone, or a four-character password.
        String[][] cases = {
                {"", "9000000001", "secret9", "Name is Required"},
                {"Mia Das", "900000000", "secret9", "Invalid Phone number"},
                {"Mia Das", "9000000001", "abcd", "Make sure your password is atleast 5 characters long"}};
        for (String[] c : cases) {
            RegisterActivity register = fill(c[0], c[1], c[2]);
            click(register, R.id.add_user_button_id);
            // These checks are local, so the toast is already there right after the click and no
            // wait is needed.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(register.otpSent);
        }
        // The pause gives any stray OTP request time to reach the server before the test asserts
        // that none was recorded for either number.
        Thread.sleep(500);
        assertNull(server.otpFor("9000000001"));
        assertNull(server.otpFor("900000000"));
    }

    @Test
    public void otpBySmsCreatesTheAccountAndOpensTheMainScreen() {
        String phone = "9000000002";
        // Setting the demo flag before registering lets the last assertion show that a completed
        // registration clears it.
        AppHelper.putBoolean(context(), AppConstants.isItDemoKey, true); // the demo was tried first
        RegisterActivity register = requestOtp(phone);
        // The countdown starts at two minutes, and the resend button stays hidden while it runs.
        assertEquals(" 2 : 00 min", register.timerText.getText().toString());
        assertEquals(View.VISIBLE, register.timerText.getVisibility());
        assertEquals(View.GONE, register.resendButton.getVisibility());

        // The code is taken from the SMS body into the OTP field; the timer hides and the same
        // button is relabelled for the next step.
        receiveSms("AD-svcmsg", "OTP " + server.otpFor(phone));
        assertEquals(server.otpFor(phone), register.otpField.getText().toString());
        assertEquals(View.GONE, register.timerText.getVisibility());
        assertEquals("Create Profile", text(register, R.id.add_user_button_id));

        // A second press of the same button now creates the profile instead of requesting an OTP.
        click(register, R.id.add_user_button_id);
        assertEquals(VehicleOverviewActivity.class.getName(), startedScreen(register));
        JsonObject user = server.user(phone);
        assertEquals("Mia Das", user.get("name").getAsString());
        assertEquals("secret9", user.get("password").getAsString());
        // A newly created user has overspeed alerts on with a limit of 70.
        assertTrue(user.getAsJsonObject("attributes").get("overspeedStatus").getAsBoolean());
        assertEquals(70, user.getAsJsonObject("attributes").get("speedLimit").getAsInt());
        assertNotNull(tokenOf(phone));
        assertTrue(AppHelper.getBoolean(register, AppConstants.userLoggedInKey));
        assertEquals(phone, AppHelper.getString(register, AppConstants.userPhoneNumberKey));
        assertEquals("OTAwMDAwMDAwMjpzZWNyZXQ5", AppHelper.getString(register, AppConstants.authorizationKey));
        assertFalse(AppHelper.getBoolean(register, AppConstants.isItDemoKey));
    }

    @Test
    public void wrongOtpIsRefused() {
        String phone = "9000000003";
        RegisterActivity register = requestOtp(phone);
        // Picks whichever of 1000 and 1001 differs from the real OTP, so the typed code is always
        // wrong.
        type(register, R.id.imei_value_id, server.otpFor(phone).equals("1000") ? "1001" : "1000");
        click(register, R.id.add_user_button_id);
        String incorrect = register.getString(R.string.incorrect_otp_or_request_new);
        // The rejection comes back from the server asynchronously, so the test polls until the
        // toast matches the resource string.
        idleUntil(() -> incorrect.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.user(phone));
        assertFalse(register.isFinishing());
    }

    @Test
    public void resendAfterTheTwoMinutesAsksAgain() {
        RegisterActivity register = requestOtp("9000000004");
        // Advancing the main looper's clock by two minutes runs the countdown out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(View.GONE, register.timerText.getVisibility());
        assertEquals(View.VISIBLE, register.resendButton.getVisibility());

        Token first = register.token;
        click(register, R.id.resend_otp_textid);
        // A resend replaces the token with a new object, and the reference comparison detects that
        // replacement.
        idleUntil(() -> register.token != first);
        assertEquals(View.VISIBLE, register.timerText.getVisibility());
        assertEquals(View.GONE, register.resendButton.getVisibility());
    }

    @Test
    public void cameraResultWithoutActionIsCroppedAndACropWithoutPictureIsIgnored() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // photoUri is set directly, as it would be before a camera capture.
        register.photoUri = Uri.parse("content://com.cyleto.prilafen.provider/photo.jpg");
        // A capture result whose intent has no action starts a crop activity with photoUri as its
        // data.
        register.onActivityResult(register.captureRequestCode, Activity.RESULT_OK, new Intent());
        assertEquals(register.photoUri, shadowOf(register).getNextStartedActivityForResult().intent.getData());
        // Neither a cancelled crop nor an OK crop that carries an unrelated extra and no picture
        // should end the activity.
        register.onActivityResult(register.cropRequestCode, Activity.RESULT_CANCELED, new Intent());
        register.onActivityResult(register.cropRequestCode, Activity.RESULT_OK, new Intent().putExtra("x", 1));
        assertFalse(register.isFinishing());
    }
}
