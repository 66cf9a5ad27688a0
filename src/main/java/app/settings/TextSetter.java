/*
 * OTP listener that writes each received code into the given input field, ignoring null codes.
 */
package app.settings;

import android.widget.EditText;

import c.a.a.sms.OtpListener;

public final class TextSetter implements OtpListener {

    public final EditText target;

    public TextSetter(EditText target) {
        this.target = target;
    }

    @Override
    public void onOtpReceived(String otp) {
        if (otp != null) {
            target.setText(otp);
        }
    }
}
