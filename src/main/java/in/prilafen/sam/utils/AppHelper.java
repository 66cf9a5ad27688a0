/*
 * Static helpers shared across screens and services, with no instance state. Every preference read
 * and write goes through one private SharedPreferences file, so a value written anywhere is seen
 * everywhere. The progress, retry and notice dialogs are kept in static fields, so later calls can
 * dismiss or check the one already on screen. Before a retry or no-device notice appears, the
 * progress dialog is dismissed. The remaining methods are stateless conversions for bitmaps, map
 * cameras, marker motion and time or size values.
 */
package in.prilafen.sam.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.prilafen.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import app.logging.Logger;
import app.settings.DialogDismissClick;
import app.settings.DismissClick;
import app.settings.DismissIfShowingClick;
import app.settings.DismissProgressClick;
import app.settings.InterpolationRunnable;
import app.settings.LatLngAnimator;
import app.settings.LatLngInterpolator;
import app.settings.ManageOverlayClick;
import app.settings.NetworkCheckClick;
import app.settings.OtpRequestClick;
import app.settings.OtpVerifyClick;
import app.settings.TextSetter;
import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import c.a.a.listener.ConnectionListener;
import c.a.a.sms.SmsReceiver;
import in.prilafen.sam.activities.AddVehicleActivity;
import in.prilafen.sam.model.Token;

/** The app's shared helpers: preferences, progress and notice dialogs, failure logging, map and text helpers. */
public final class AppHelper {

    /** The "no device" notice (also the settings screen's overspeed dialog). */
    public static Dialog noticeDialog;
    /** The connection retry dialog. */
    public static Dialog retryDialog;
    /** The OTP token carried between the forgot-password buttons. */
    public static Token otpToken;
    /**
     * The one progress dialog tracked here; it is null when none is shown, and
     * dismissProgressDialog resets it in every case.
     */
    private static ProgressDialog progressDialog;

    // ---- preferences ----

    private static SharedPreferences prefs(Context context) {
        // All accessors use this single file, so keys must be unique app-wide. apply() updates the
        // in-memory values at once and writes to disk in the background, so a get right after a
        // put already sees the new value.
        return context.getSharedPreferences("APP SHAREDPREF", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * A missing key reads as "" rather than null, just as the other getters return false, 0 or 0L;
     * callers cannot tell an unset entry from a stored default.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    /** Clears the session; keeps first-run, permission, push-token, map-type and image entries. */
    public static void clearSession(Context context) {
        // One editor removes all session keys and applies them together, so readers never see a
        // half-cleared session.
        prefs(context).edit()
                .remove(AppConstants.userLoggedInKey)
                .remove(AppConstants.authorizationKey)
                .remove(AppConstants.userPhoneNumberKey)
                .remove(AppConstants.usernameKey)
                .remove(AppConstants.hasDeviceKey)
                .remove(AppConstants.deviceIdKey)
                .remove(AppConstants.selectedItemNumberKey)
                .remove(AppConstants.engineStatusKey)
                .remove(AppConstants.savedVehicleListKey)
                .remove(AppConstants.isItDemoKey)
                .apply();
        // The in-memory copy of the authorization is reset too, because it is kept alongside the
        // stored one (the tests' logIn sets both).
        Strings.authorization = "";
    }

    // ---- progress, dialogs, logging ----

    public static void showProgressDialog(Context context) {
        // Dismissing first keeps at most one tracked dialog; otherwise the earlier one would stay
        // on screen with no reference left to close it.
        dismissProgressDialog();
        // Nothing is shown over an activity that is already finishing; progressDialog then stays
        // null from the dismiss above.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        // Back cannot close it, so every path that shows it must end in dismissProgressDialog or a
        // dialog helper that calls it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        // Dismissing a dialog whose window is no longer attached throws IllegalArgumentException;
        // it is ignored because the dialog is gone from the screen either way.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
        }
        // Cleared even when dismiss threw, so a stale dialog is never dismissed a second time.
        progressDialog = null;
    }

    public static void logError(Throwable t, String tag) {
        // Each failure goes both to logcat and to the app's logger, under the same tag.
        Log.e(tag, "request failed", t);
        Logger.forest.logThrowable(t, tag);
    }

    public static void logEvent(Context context, String event, Bundle bundle) {
        Logger.forest.logMessage("event %s %s", event, bundle);
    }

    public static Dialog dialog(Context context, int layout) {
        // FEATURE_NO_TITLE must be requested before setContentView, or the window throws; the
        // layout alone then fills the dialog.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }

    public static void showRetryDialog(Context context, ConnectionListener listener) {
        dismissProgressDialog();
        // Repeated failures while a retry dialog is up do not stack another one on top of it.
        if (retryDialog != null && retryDialog.isShowing()) {
            return;
        }
        retryDialog = dialog(context, R.layout.informative_dialog_layout);
        // Back cannot close it, so only its two buttons do.
        retryDialog.setCancelable(false);
        ((TextView) retryDialog.findViewById(R.id.informative_title)).setText(R.string.make_sure_you_have_a_internet_connection);
        ((TextView) retryDialog.findViewById(R.id.informative_desc)).setText(R.string.make_sure_your_internet_working_fine);
        TextView retry = retryDialog.findViewById(R.id.informative_yes_option);
        retry.setText("Retry");
        // Retry hands the listener to NetworkCheckClick; in EngineAccessTest a retry reloads the
        // vehicles and closes this dialog.
        retry.setOnClickListener(new NetworkCheckClick(context, listener));
        TextView close = retryDialog.findViewById(R.id.informative_no_option);
        close.setText(R.string.cancel);
        close.setOnClickListener(new DismissProgressClick());
        retryDialog.show();
    }

    /** True when the app may draw over other apps; otherwise asks for it and returns false. */
    public static boolean checkOverlayPermission(Context context, int requestCode) {
        // Below API 23 drawing over other apps needs no runtime grant, so true is returned without
        // any check.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            Dialog dialog = dialog(context, R.layout.permissions_dialog);
            // When the permission is missing, the context must be an Activity, or this cast throws
            // ClassCastException.
            dialog.findViewById(R.id.permission_button).setOnClickListener(new ManageOverlayClick((Activity) context, requestCode, dialog));
            dialog.findViewById(R.id.permission_cancel).setOnClickListener(new DismissClick(dialog));
            dialog.show();
            // False means the caller has to wait for the user's choice; it does not mean the
            // permission was refused.
            return false;
        }
        return true;
    }

    /** The "no device yet, showing demo data" notice, with a way to add a vehicle. */
    public static void showNoDevicesDialog(final Context context) {
        dismissProgressDialog();
        final Dialog dialog = dialog(context, R.layout.no_device_dialog);
        // Stored in the static field so that other code and tests can reach or close the notice
        // later; each call replaces the reference with the new dialog.
        noticeDialog = dialog;
        ((TextView) dialog.findViewById(R.id.no_device_text)).setText(R.string.you_have_not_bought_any_device);
        dialog.findViewById(R.id.no_device_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                context.startActivity(new Intent(context, AddVehicleActivity.class));
            }
        });
        dialog.findViewById(R.id.no_device_close).setOnClickListener(new DismissIfShowingClick());
        dialog.show();
    }

    /** Forgot password: phone, send OTP, type (or receive) the OTP, verify, then set a new password. */
    public static void showForgotPasswordDialog(Activity activity) {
        Dialog dialog = dialog(activity, R.layout.forgot_password_dialog);
        EditText phoneInput = dialog.findViewById(R.id.forgot_phone_input);
        EditText otpInput = dialog.findViewById(R.id.forgot_otp_input);
        Button send = dialog.findViewById(R.id.forgot_send_otp);
        Button verify = dialog.findViewById(R.id.forgot_verify);
        send.setOnClickListener(new OtpRequestClick(activity, phoneInput, send, verify));
        verify.setOnClickListener(new OtpVerifyClick(activity, otpInput, dialog, phoneInput));
        // A TextSetter on the OTP field becomes the SMS receiver's OTP listener, so a code
        // arriving by SMS can fill the field.
        SmsReceiver.setOtpListener(new TextSetter(otpInput));
        dialog.findViewById(R.id.forgot_cancel).setOnClickListener(new DialogDismissClick(dialog));
        dialog.show();
    }

    // ---- bitmaps, map, text ----

    /** The image at a file:// or content:// URI, scaled down to about 512 px; null if absent or unreadable. */
    public static Bitmap loadBitmap(String uri, Context context) {
        // A null or empty URI gives null before any stream is opened.
        if (uri == null || uri.isEmpty()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the size: with inJustDecodeBounds the decoder fills outWidth
            // and outHeight and returns no bitmap.
            options.inJustDecodeBounds = true;
            decode(uri, context, options);
            // For example, 2048 x 1536 gives 2048 / 512 = 4 and decodes at 512 x 384. The decoder
            // rounds other values down to a power of two, so 1500 px gives 2 and 750 px. If the
            // size could not be read, outWidth is -1, -1 / 512 is 0 and the max keeps 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 512);
            options.inJustDecodeBounds = false;
            // A second stream is opened because the first pass has already consumed the first one.
            return decode(uri, context, options);
        } catch (Exception e) {
            // Any failure, such as a missing file or a URI the resolver cannot open, yields null
            // instead of an exception.
            return null;
        }
    }

    private static Bitmap decode(String uri, Context context, BitmapFactory.Options options) throws IOException {
        // try-with-resources closes the stream whether decoding succeeds or throws.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static BitmapDescriptor iconFromResource(int drawableRes) {
        return BitmapDescriptorFactory.fromResource(drawableRes);
    }

    public static CameraUpdate zoomTo(LatLng latLng, float zoom) {
        return CameraUpdateFactory.newLatLngZoom(latLng, zoom);
    }

    public static CameraUpdate fitBounds(LatLngBounds bounds, int padding) {
        return CameraUpdateFactory.newLatLngBounds(bounds, padding);
    }

    /** Zoom level that shows a circle of this radius (metres). */
    public static float zoomFor(double radius) {
        // Radius 0 or less gives 16. Otherwise the result is 16 minus log2(1.5 x radius / 500).
        // For radius 1000 that is 1500 / 500 = 3, log2 3 is about 1.58, and the zoom is about
        // 14.42. Each doubling of the radius lowers the zoom by one, and radius 333.3 gives
        // exactly 16.
        return radius <= 0 ? 16f : (float) (16 - Math.log((radius + radius / 2) / 500) / Math.log(2));
    }

    /** Turns the marker toward the new fix over half a second. */
    public static void rotateMarker(Marker marker, LatLng to) {
        LatLng from = marker.getPosition();
        // Computes the initial great-circle bearing from the marker's position to the new fix.
        // atan2 yields -180 to 180 degrees, and adding 360 then taking the remainder maps that to
        // 0 up to 360. Due north gives 0; due west gives -90, stored as 270.
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLon = Math.toRadians(to.longitude - from.longitude);
        double bearing = (Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon))) + 360) % 360;
        // Marker changes must run on the main thread, so the turn runs through a handler on the
        // main looper; the runnable receives that handler, the start time and the current
        // rotation.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new InterpolationRunnable(SystemClock.uptimeMillis(), new LinearInterpolator(), bearing,
                marker.getRotation(), marker, handler));
    }

    /** Glides the marker to the new fix over the given time; the marker stays visible. */
    public static void animateMarker(LatLng to, Marker marker, int durationMs, boolean keepVisible) {
        // The animator runs a fraction from 0 to 1 over durationMs. Each update goes to
        // LatLngAnimator with the start position captured once here, so later moves do not change
        // where the path starts.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new LatLngAnimator(new LatLngInterpolator.LinearInterpolator(), marker.getPosition(), to, marker));
        animator.start();
    }

    /** Seconds as decimal hours, e.g. "1.5" (parseable as a float; negatives show as 0). */
    public static String formatHours(int seconds) {
        // Widened to long so both overloads share one formatting path.
        return formatHours((long) seconds);
    }

    public static String formatHours(long seconds) {
        // Locale.ENGLISH forces a dot as the decimal separator on any device locale. 5400 s gives
        // 1.5; 100 s gives 0.0, since 0.0278 rounds down; -30 s gives 0.0.
        return String.format(Locale.ENGLISH, "%.1f", Math.max(0, seconds) / 3600.0);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density rather than a context's. At density 2.0, 16 dp gives 32
        // px; at 1.5, 15 dp gives 22.5, which rounds to 23.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
