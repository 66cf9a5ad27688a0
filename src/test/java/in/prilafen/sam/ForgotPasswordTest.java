/*
 * Drives the forgot-password flow against the test server. A dialog takes a phone number and sends
 * an OTP, Verify swaps that dialog for a new-password dialog, and confirming stores the new
 * password on the server. Each test calls requestOtp, verify and change in that order, because
 * verify needs the dialog that requestOtp left open and change needs the dialog that verify
 * returns. The tests start from the login screen or from settings. They check the password read
 * back through password() and the screen that opens next.
 */
package in.prilafen.sam;

import android.app.Dialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.prilafen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.LoginActivity;
import in.prilafen.sam.activities.SettingsActivity;
import in.prilafen.sam.activities.VehicleOverviewActivity;

import static in.prilafen.sam.LoginTest.VIEWER;
import static in.prilafen.sam.LoginTest.VIEWER_PASSWORD;
import static in.prilafen.sam.LoginTest.loginScreen;
import static in.prilafen.sam.LoginTest.startedScreen;
import static in.prilafen.sam.LoginTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordTest extends AppTestBase {

    /** Types the phone number into the open forgot-password dialog and sends it; Verify shows once the OTP is made. */
    private static Dialog requestOtp(String phone) {
        // Takes the dialog shown last, so the caller must open the forgot-password dialog just
        // before this call; any dialog opened in between would be picked instead.
        Dialog forgot = ShadowDialog.getLatestDialog();
        type(forgot, R.id.forgot_phone_input, phone);
        forgot.findViewById(R.id.forgot_send_otp).performClick();
        // Sending does not finish at once; the Verify button turning visible shows that the reply
        // came back, so the caller can fill the OTP field after this returns.
        idleUntil(() -> forgot.findViewById(R.id.forgot_verify).getVisibility() == View.VISIBLE);
        return forgot;
    }

    /** Presses Verify and returns the new-password dialog that a right OTP opens. */
    private static Dialog verify(Dialog forgot) {
        forgot.findViewById(R.id.forgot_verify).performClick();
        // Waits until the latest dialog has a new-password field, which shows the OTP was accepted
        // and the next dialog is up.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.newpass_edittext) != null);
        // The forgot-password dialog must already be dismissed once the new one is showing.
        assertFalse(forgot.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills both fields and presses confirm without waiting. Validation toasts appear at once, but
     * callers must wait for any server change themselves.
     */
    private static void change(Dialog dialog, String password, String confirm) {
        type(dialog, R.id.newpass_edittext, password);
        type(dialog, R.id.confirmpass_edittext, confirm);
        dialog.findViewById(R.id.confirm_pass_button).performClick();
    }

    private static String password(String phone) {
        // Reads the stored password straight from the test server's user record, so the check does
        // not depend on what the app believes it saved.
        return server.user(phone).get("password").getAsString();
    }

    @Test
    public void fromLoginATypedOtpLetsANewPasswordBeSetThatLogsIn() {
        LoginActivity login = loginScreen();
        click(login, R.id.forget_pass_text);
        Dialog forgot = requestOtp(PHONE);
        type(forgot, R.id.forgot_otp_input, server.otpFor(PHONE));
        Dialog newPassword = verify(forgot);
        // Each pair holds a show/hide label and the field it controls, so the same two-click check
        // runs for the new field and the confirm field.
        int[][] toggles = {{R.id.show_newpassword_textview, R.id.newpass_edittext},
                {R.id.show_confirmpassword_textview, R.id.confirmpass_edittext}};
        for (int[] toggle : toggles) {
            TextView show = newPassword.findViewById(toggle[0]);
            EditText field = newPassword.findViewById(toggle[1]);
            // The first click unmasks the field and sets the label to Hide; the second click masks
            // it and sets Show again, so the toggle must alternate both ways.
            show.performClick();
            assertEquals("Hide", show.getText().toString());
            assertTrue(field.getTransformationMethod() instanceof HideReturnsTransformationMethod);
            show.performClick();
            assertEquals("Show", show.getText().toString());
            assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        change(newPassword, "fresh12", "fresh12");
        // The update finishes later; the success toast marks its end, after which the dialog is
        // closed and the stored password has changed.
        idleUntil(() -> "Password reset successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(newPassword.isShowing());
        assertEquals("fresh12", password(PHONE));
        // Logging in with the new password on a fresh login screen shows the change works for
        // authentication, not only in storage.
        assertEquals(VehicleOverviewActivity.class.getName(), startedScreen(submit(PHONE, "fresh12")));
    }

    @Test
    public void fromSettingsAnSmsOtpResetsThePasswordAndLeadsToLogin() {
        // Settings needs a logged-in session, and its stored authorization value is later checked
        // to be cleared.
        logIn(VIEWER, VIEWER_PASSWORD);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.forget_pass_text_list);
        Dialog forgot = requestOtp(VIEWER);
        // Simulates an incoming SMS carrying the OTP; the next line checks that the dialog filled
        // the OTP field from it without any typing.
        receiveSms("AD-svcmsg", "OTP " + server.otpFor(VIEWER));
        assertEquals(server.otpFor(VIEWER), ((TextView) forgot.findViewById(R.id.forgot_otp_input)).getText().toString());
        change(verify(forgot), "fresh34", "fresh34");
        // After the change the session ends: settings starts the login screen and finishes itself,
        // and the stored authorization becomes the empty string.
        assertEquals(LoginActivity.class.getName(), startedScreen(settings));
        assertEquals("fresh34", password(VIEWER));
        assertTrue(settings.isFinishing());
        assertEquals("", AppHelper.getString(settings, AppConstants.authorizationKey));
        // A fresh login screen must not finish straight away, since it now has no session to skip
        // ahead with.
        assertFalse("Login shows its form", loginScreen().isFinishing());
    }

    @Test
    public void emptyMismatchedAndShortPasswordsAreRefused() throws InterruptedException {
        click(loginScreen(), R.id.forget_pass_text);
        Dialog forgot = requestOtp(PHONE);
        type(forgot, R.id.forgot_otp_input, server.otpFor(PHONE));
        Dialog newPassword = verify(forgot);
        String before = password(PHONE);
        // Each row holds the new password, the confirmation and the expected toast: empty,
        // unconfirmed, different, then four characters against a five-character minimum.
        String[][] cases = {
                {"", "", "Please enter a new password"},
                {"fresh56", "", "Please confirm the new password"},
                {"fresh56", "fresh57", "Passwords do not match"},
                {"abcd", "abcd", "Password must be at least 5 characters"}};
        for (String[] c : cases) {
            change(newPassword, c[0], c[1]);
            // The toast is read right after the click, so each refusal happens before any request
            // is sent.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Half a second lets any request that was sent arrive, so an unchanged password shows that
        // none of the four cases reached the server.
        Thread.sleep(500);
        assertEquals(before, password(PHONE));
        // The dialog stays open so the input can be corrected.
        assertTrue(newPassword.isShowing());
    }
}
