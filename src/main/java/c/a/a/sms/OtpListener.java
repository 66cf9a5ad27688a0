/*
 * Callback that receives the digits taken from an incoming OTP message.
 */
package c.a.a.sms;

public interface OtpListener {

    void onOtpReceived(String otp);

}
