// Stand-in for Razorpay's Checkout: billing, so no payment is made and open() answers the
// activity (a PaymentResultListener) with onPaymentError, on the main looper.
// Test API of this stand-in: answerPaidOnceForTest; nothing in the app may call it.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class Checkout {
    private static String paidOnceForTest;

    public void open(final Activity activity, JSONObject options) {
        final String paymentId = paidOnceForTest;
        paidOnceForTest = null;
        Log.i("Checkout", "open " + options);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PaymentResultListener listener = (PaymentResultListener) activity;
                if (paymentId != null) {
                    listener.onPaymentSuccess(paymentId);
                } else {
                    listener.onPaymentError(0, "Payment failed: no payment was made");
                }
            }
        });
    }

    /** Test API of this stand-in: the next open() (once) answers onPaymentSuccess(paymentId). */
    public static void answerPaidOnceForTest(String paymentId) {
        paidOnceForTest = paymentId;
    }
}
