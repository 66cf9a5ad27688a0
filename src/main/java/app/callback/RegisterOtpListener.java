/*
 * Fills the registration form from an OTP message delivered by the SMS listener. A null message is
 * ignored. Otherwise the text goes into the OTP field, the resend countdown stops, its timer text
 * is hidden and the submit button is relabelled.
 */
package app.callback;

import android.os.CountDownTimer;
import android.view.View;

import com.cyleto.prilafen.R;

import c.a.a.sms.OtpListener;
import in.prilafen.sam.activities.RegisterActivity;

public class RegisterOtpListener implements OtpListener {

    public final RegisterActivity activity;

    public RegisterOtpListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOtpReceived(String messageText) {
        if (messageText != null) {//set the otp field value
            activity.otpField.setText(messageText);
            CountDownTimer resendTimer = activity.resendTimer;
            // The resend timer may not exist yet, so it is cancelled only when set.
            if (null != resendTimer) {
                resendTimer.cancel();
            }
            activity.timerText.setVisibility(View.GONE);
            activity.submitButton.setText(activity.getString(R.string.create_profile));
        }
    }

}
