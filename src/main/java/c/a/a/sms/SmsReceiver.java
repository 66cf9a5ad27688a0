/*
 * Reads incoming SMS messages and acts only on those from senders ending in svcmsg. OTP messages
 * are reduced to their digits and passed to the static listener. Device alerts are parsed into an
 * id, a name and an alert type, then handed to AlarmService. The listener is a single static slot,
 * so whichever object was passed to setOtpListener most recently receives every code.
 */
package c.a.a.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import c.a.a.constants.AppConstants;

import in.prilafen.sam.services.AlarmService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Null until it is set; codes that arrive before then are dropped.
     */
    public static OtpListener otpListener;
    public static final String TAG=SmsReceiver.class.getSimpleName();

    public static void setOtpListener(OtpListener listener) {
        otpListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Object[] pdus = (Object[]) bundle.get("pdus");
        // Without a pdus extra there is nothing to parse.
        if (pdus == null) {
            return;
        }
        for (Object pdu : pdus) {
            SmsMessage smsMessage;
            // From API 23, the format extra tells 3GPP PDUs apart from 3GPP2 PDUs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String format = bundle.getString("format");
                smsMessage = SmsMessage.createFromPdu((byte[]) pdu, format);
            } else {
                smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
            }
            if (smsMessage == null) {
                Toast.makeText(context, "Please input the Otp on your own", Toast.LENGTH_SHORT).show();
                // A PDU that cannot be parsed ends the whole broadcast, so any later parts are
                // skipped.
                return;
            }
            String sender = smsMessage.getDisplayOriginatingAddress();
            if (sender.endsWith("svcmsg")) {
                String message = smsMessage.getMessageBody();
                // the body may carry an OTP, so only its arrival is logged
                Crashlytics.log(TAG + ": message received");
                if (message.contains("OTP")) {
                    // For example, "Your OTP is 4821." gives "4821".
                    String otp = message.replaceAll("[^0-9]", "");
                    if (otpListener != null) {
                        otpListener.onOtpReceived(otp);
                    }
                } else {
                    // an alert names its device, an int id, in its first parentheses
                    if (!message.contains("\"") || !message.matches("(?s)[^()]*\\(\\d{1,9}\\).*")) {
                        return;
                    }

                    Intent alarmIntent = new Intent(context, AlarmService.class);
                    // The regex guarantees no parenthesis appears before the first one, so these
                    // indexes bracket the 1–9 digit id, which always fits an int.
                    String deviceId = message.substring(message.indexOf("(") + 1, message.indexOf(")"));
                    String deviceName = "";
                    Pattern MY_PATTERN = Pattern.compile("\"([^\"]*)\"");
                    Matcher m = MY_PATTERN.matcher(message);
                    // The last quoted text wins; for example, Antitheft Alert (42) "Car" gives
                    // "Car".
                    while (m.find()) {
                        deviceName = m.group(1);
                    }
                    Bundle alertBundle = new Bundle();
                    // Other alerts carry no type key.
                    if (message.contains("Antitheft Alert")) {
                        alertBundle.putInt(AppConstants.alertTypeKey, 1);
                    }
                    alertBundle.putString(AppConstants.deviceNameKey, deviceName);
                    alertBundle.putInt(AppConstants.deviceIdKey, Integer.parseInt(deviceId));
                    Log.e(TAG, "onReceive: " );
                    alarmIntent.putExtra(AppConstants.alertBundleKey, alertBundle);
                    context.startService(alarmIntent);
                }
            }
        }
    }

}
