/*
 * Collects a delivery address in a dialog and starts a Razorpay checkout for a fixed amount, then
 * shows the result in a toast. The dialog's Order button passes the typed address to
 * launchPayment, which calls startPayment on the same activity. startPayment builds the checkout
 * options and opens the checkout; its result comes back through onPaymentSuccess or
 * onPaymentError.
 */
package in.prilafen.sam.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.cyleto.prilafen.R;

import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity implements PaymentResultListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Each tap builds and shows a new address dialog; the payment only starts from its Order
        // button.
        findViewById(R.id.sim_payment_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                AlertDialog.Builder builder = new  AlertDialog.Builder(PaymentActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                // The view is inflated with no parent because the dialog hosts it through setView.
                final View dialogView = inflater.inflate(R.layout.payment_address_dialog, null);
                final EditText addressField = (EditText) dialogView.findViewById(R.id.address);

                builder.setView(dialogView)
                        .setPositiveButton("Order", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String address = addressField.getText().toString();
                                Log.d(address, "viv");
                                // The amount is the fixed value 64000, passed unchanged as the
                                // checkout "amount".
                                launchPayment(PaymentActivity.this, 64000, address);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel closes the dialog without starting a payment.
                                dialog.cancel();
                            }
                        });
                // Create the AlertDialog object and show it
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Static entry point that forwards to the given activity's startPayment; the activity also
     * receives the result callbacks.
     */
    public static void launchPayment(PaymentActivity activity, int total, String address) {
        // Code to start payment
        activity.startPayment(total, address);
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        // Called by the Razorpay checkout when the payment completes; the payment id is not stored
        // or used.
        Toast.makeText(this, "Payment success", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPaymentError(int i, String s) {
        // The error code and message are ignored; every failure shows the same toast.
        Toast.makeText(this, "Payment failed", Toast.LENGTH_SHORT).show();
    }

    public final void startPayment(int total, String address) {
        final Activity activity = this;

        final Checkout co = new Checkout();

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Merchant Name");
            options.put("description", "Order #123456");
            options.put("currency", "INR");
            // The amount is sent in the currency set above, "INR".
            options.put("amount", total);

            JSONObject preFill = new JSONObject();
            preFill.put("address", address);
            String userPhone = AppHelper.getString(this, AppConstants.userPhoneNumberKey);
            preFill.put("phone_number", userPhone);
            // The address and the phone number saved in preferences travel as checkout notes.
            options.put("notes", preFill);
            co.open(activity, options);

        } catch (Exception e) {
            // Any error while building the options or opening the checkout is only logged, and the
            // user sees no message.
            Log.e("PaymentActivity", "Error in starting Razorpay Checkout", e);
        }
    }


}
