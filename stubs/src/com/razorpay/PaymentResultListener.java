// Stand-in for Razorpay's PaymentResultListener: what Checkout answers the paying activity.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String response);
}
