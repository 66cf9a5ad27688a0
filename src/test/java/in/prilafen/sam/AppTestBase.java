package in.prilafen.sam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.EncodeException;
import com.android.internal.telephony.GsmAlphabet;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import in.prilafen.sam.model.ApiDevice;
import stubs.server.TrackingServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the stand-in server, with the app's own preference helper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String PHONE = "9876543210";
    public static final String PASSWORD = "secret1";
    protected static TrackingServer server;

    @BeforeClass
    public static void startServer() {
        server = TrackingServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new server from the seed, for tests that change what it holds. */
    protected static void restartServer() {
        server.stop();
        server = TrackingServer.start();
    }

    /** Waits for replies still on their way: they would reach the next test's main looper. */
    @After
    public void settle() {
        idleUntil(AppTestBase::noRequestInFlight);
    }

    protected static boolean noRequestInFlight() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("OkHttp http")) return false;
        }
        return true;
    }

    /** No request in flight and nothing left for the main thread. */
    protected static boolean quiet() {
        return noRequestInFlight() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a logged-in session as the login screen does. */
    protected static void logIn(String phone, String password) {
        String auth = Base64.encodeToString((phone + ":" + password).getBytes(), Base64.NO_WRAP);
        AppHelper.putBoolean(context(), AppConstants.firstTimeUserKey, true);
        AppHelper.putBoolean(context(), AppConstants.userLoggedInKey, true);
        AppHelper.putString(context(), AppConstants.authorizationKey, auth);
        AppHelper.putString(context(), AppConstants.userPhoneNumberKey, phone);
        Strings.authorization = auth;
    }

    /** Delivers an SMS as the platform does: an SMS_RECEIVED broadcast carrying a GSM SMS-DELIVER PDU. */
    protected static void receiveSms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        try {
            byte[] from = GsmAlphabet.stringToGsm7BitPacked(sender);
            byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
            pdu.write(0x00); // no service centre address
            pdu.write(0x04); // SMS-DELIVER
            pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
            pdu.write(0xD0); // alphanumeric sender
            pdu.write(from, 1, from.length - 1);
            pdu.write(new byte[]{0x00, 0x00, 0x62, 0x21, 0x61, (byte) 0x80, 0x00, 0x00, 0x00}, 0, 9); // PID, DCS, time stamp
            pdu.write(text, 0, text.length); // length in septets, then the septets
        } catch (EncodeException e) {
            throw new AssertionError(e);
        }
        context().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests answer on OkHttp's threads). */
    protected static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 30 s");
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    protected static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One device as a server may send it, with "attributes": null. */
    protected static List<ApiDevice> deviceWithoutAttributes() {
        return Collections.singletonList(new Gson().fromJson("{\"id\":7,\"name\":\"Van\",\"attributes\":null}", ApiDevice.class));
    }
}
