/*
 * Covers paying for device plans and SIM orders against the local tracking server. The recharge
 * screen lists devices and hands the chosen id to the plan screen. The plan screen posts a payment
 * and extends the device's validity only when the checkout reports it paid. setUp logs in before
 * each test, listed waits until a RecyclerView has bound rows from the server's answer, and plans
 * opens the plan screen for device 11. The tests read server state back through server.device and
 * server.payments to show what a payment did or did not change.
 */
package in.prilafen.sam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyleto.prilafen.DeviceRechargeActivity;
import com.cyleto.prilafen.PaymentProductSelectionActivity;
import com.cyleto.prilafen.R;
import com.razorpay.Checkout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import in.prilafen.sam.activities.PaymentActivity;
import stubs.server.TrackingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentsTest extends AppTestBase {

    @Before
    public void setUp() {
        logIn(PHONE, PASSWORD);
    }

    private static RecyclerView listed(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Rows appear only after the server call returns and the adapter binds, so the list stays
        // empty until then.
        idleUntil(() -> list.getChildCount() > 0);
        return list;
    }

    private static PaymentProductSelectionActivity plans() {
        // The plan screen reads a long deviceId extra. Here it is 11, the device whose validity
        // the payment tests compare.
        Intent intent = new Intent(context(), PaymentProductSelectionActivity.class).putExtra("deviceId", 11L);
        return Robolectric.buildActivity(PaymentProductSelectionActivity.class, intent).setup().get();
    }

    @Test
    public void rechargeListsDevicesAndOpensThePlansOfTheChosenOne() {
        DeviceRechargeActivity activity = Robolectric.buildActivity(DeviceRechargeActivity.class).setup().get();
        RecyclerView list = listed(activity, R.id.device_rv);
        // Child 1 is the second device, the one with id 12, as the intent check below confirms.
        assertEquals(2, list.getChildCount());
        View activa = list.getChildAt(1);
        assertEquals("Activa", ((TextView) activa.findViewById(R.id.device_name)).getText().toString());
        assertTrue(((TextView) activa.findViewById(R.id.device_days_left_tv)).getText().toString().matches("(9|10) days left"));

        // Before any row is chosen, proceed is disabled, and a click on it only yields the
        // no-selection toast.
        assertFalse(activity.findViewById(R.id.proceed_btn).isEnabled());
        click(activity, R.id.proceed_btn);
        assertEquals("No Device Selected", ShadowToast.getTextOfLatestToast());

        activa.performClick();
        click(activity, R.id.proceed_btn);
        // The plan screen is started for a result, and the recharge screen passes it the chosen
        // row's id: 12 for the second device.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PaymentProductSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12L, next.getLongExtra("deviceId", -1));

        // An OK result from the plan screen makes the recharge screen finish.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rechargeListThatCannotLoadSaysSo() {
        // With the server down, the device call fails. The finally block starts a fresh server
        // even if the wait throws, so the shared server field always points at a running server
        // for later tests.
        server.stop();
        try {
            Robolectric.buildActivity(DeviceRechargeActivity.class).setup();
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            server = TrackingServer.start();
        }
        // This is checked after the server is back, since the toast was already recorded during
        // the wait.
        assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void planPaymentIsUnpaidByDefaultAndExtendsNothing() {
        PaymentProductSelectionActivity activity = plans();
        RecyclerView list = listed(activity, R.id.payment_plan_rv);
        // The server offers one plan for device 11, and that plan's price, term and description
        // fill the summary views.
        assertEquals(1, list.getChildCount());
        assertEquals("Rs. 999", text(activity, R.id.recharge_cost_tv));
        assertEquals("12 months", text(activity, R.id.validity_value));
        assertEquals("12 months of live tracking, alerts and reports", text(activity, R.id.pack_description));

        // Pressing proceed before choosing a plan gives the no-plan toast rather than starting a
        // checkout.
        click(activity, R.id.proceed_btn);
        assertEquals("No Plan Selected", ShadowToast.getTextOfLatestToast());

        // The validity is read before paying so the end of the test can show it is unchanged.
        String validity = server.device(11).get("validity").getAsString();
        list.getChildAt(0).performClick();
        click(activity, R.id.proceed_btn);
        // With no paid answer arranged, the checkout fails. The screen stays open, nothing reaches
        // the server's payments, and validity is untouched.
        assertEquals("Payment failed. Please try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, server.payments().size());
        assertEquals(validity, server.device(11).get("validity").getAsString());
    }

    @Test
    public void paidPlanIsPostedAndExtendsTheValidity() {
        PaymentProductSelectionActivity activity = plans();
        RecyclerView list = listed(activity, R.id.payment_plan_rv);
        LocalDate validity = LocalDate.parse(server.device(11).get("validity").getAsString());
        list.getChildAt(0).performClick();
        // Arranges for the next checkout to report success with this id, which the assertion below
        // finds in the posted payment.
        Checkout.answerPaidOnceForTest("pay_test_1");
        click(activity, R.id.proceed_btn);

        // The screen finishes only after the payment round trip, so this wait also covers the
        // server call.
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("pay_test_1", server.payments().get(0).getAsJsonObject().get("paymentId").getAsString());
        // The single 12-month plan moves validity forward by exactly 12 months, compared as ISO
        // date text as the server stores it.
        assertEquals(validity.plusMonths(12).toString(), server.device(11).get("validity").getAsString());
    }

    @Test
    public void orderSimPaymentIsUnpaid() {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        click(activity, R.id.sim_payment_button);
        // The SIM button opens an alert dialog that asks for a delivery address.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog, R.id.address, "12 MG Road, Bengaluru");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the checkout attempt started by the positive button finish and post its
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
    }
}
