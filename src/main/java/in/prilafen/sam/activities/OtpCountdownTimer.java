/*
 * Drives the resend countdown on a RegisterActivity: each tick shows the activity's timer text and
 * hides its resend button, and finishing swaps them back so a new code can be requested.
 */
package in.prilafen.sam.activities;

import android.os.CountDownTimer;
import android.view.View;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OtpCountdownTimer extends CountDownTimer {

    public final RegisterActivity activity;

    public OtpCountdownTimer(RegisterActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.timerText.setVisibility(View.GONE);
        activity.resendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {

        activity.timerText.setVisibility(View.VISIBLE);
        activity.resendButton.setVisibility(View.GONE);
        // Shows whole minutes and leftover seconds, e.g. 95000 ms gives 1 minute and 95 - 60 = 35
        // seconds, shown as " 1 : 35 min".
        activity.timerText.setText(String.format(Locale.ENGLISH, " %d : %02d min",
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

    }
}
