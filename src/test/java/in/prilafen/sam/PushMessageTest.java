/*
 * Feeds incoming push messages straight to the app's messaging service and checks how it handles
 * them. It shows a notification whose tap opens the screen named by the click action. It logs out
 * on a login action, sets the new-alert flag for notification payloads, and schedules the
 * anti-theft alarm. A malformed message is recorded rather than thrown. setUp logs in, creates the
 * service and keeps a shadow of the notification manager. data builds data-message bundles with
 * title, message and click_action keys, and opened reads back the intent of the single
 * notification shown.
 */
package in.prilafen.sam;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.EngineAccessActivity;
import in.prilafen.sam.activities.FAQActivity;
import in.prilafen.sam.activities.GeofenceActivity;
import in.prilafen.sam.activities.LoginActivity;
import in.prilafen.sam.activities.NotificationActivity;
import in.prilafen.sam.activities.ProfileActivity;
import in.prilafen.sam.activities.SettingsActivity;
import in.prilafen.sam.activities.TermsAndPolicyActivity;
import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.services.AlarmService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageTest extends AppTestBase {
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        logIn(PHONE, PASSWORD);
        // The service is only created, so the tests call onMessageReceived on it directly, as the
        // messaging library would.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static RemoteMessage data(String title, String message, String clickAction) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("click_action", clickAction);
        // A RemoteMessage built from a bundle carries these entries as its data payload.
        return new RemoteMessage(bundle);
    }

    /** The intent the only notification shown opens. */
    private Intent opened() {
        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        // The saved intent is the one the notification's PendingIntent would launch.
        return shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessageNotifiesWithTheScreenItsClickActionNames() {
        Object[][] cases = {{"OPEN_PROFILE", ProfileActivity.class}, {"OPEN_TERM", TermsAndPolicyActivity.class},
                {"OPEN_FAQ", FAQActivity.class}, {"OPEN_NOTIFICATION", NotificationActivity.class},
                {"OPEN_ENGINE", EngineAccessActivity.class}, {"OPEN_GEOFENCE", GeofenceActivity.class},
                {"OPEN_SETTING", SettingsActivity.class}, {"OPEN_MAP", VehicleOverviewActivity.class}};
        // Each click action maps to one screen. Every case also passes the message text on as a
        // message extra and keeps the title.
        for (Object[] c : cases) {
            service.onMessageReceived(data("Hello", "Something new", (String) c[0]));
            Intent intent = opened();
            assertEquals(((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
            assertEquals("Something new", intent.getStringExtra("message"));
            // Once a case is checked, all notifications are cancelled so the next case's opened
            // call sees only its own.
            assertEquals("Hello", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
            ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }

        // A click action that names no screen gives a chooser wrapping an intent for a fixed web
        // page rather than for the action's own text.
        service.onMessageReceived(data("Visit us", "See what is new", "getsam.in"));
        Intent chooser = opened();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent web = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.tracker.example/", web.getDataString());
    }

    @Test
    public void openLoginDeletesTheDeviceTokenAndLogsOut() {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "robo-device-1");
        TokenRefreshTest.newTokenJob("token-login");
        // Waits until the server holds exactly one token, so the later drop to zero can only come
        // from the login message.
        idleUntil(() -> server.tokens().size() == 1);

        service.onMessageReceived(data("Signed out", "Please log in again", "OPEN_LOGIN"));
        assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());
        // Logging out completes asynchronously, so the token delete and the cleared logged-in flag
        // are awaited together. After that, the stored authorization reads back empty.
        idleUntil(() -> server.tokens().size() == 0 && !AppHelper.getBoolean(context(), AppConstants.userLoggedInKey));
        assertEquals("", AppHelper.getString(context(), AppConstants.authorizationKey));
    }

    @Test
    public void notificationPayloadSetsTheNewNotificationFlag() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "Overspeed");
        bundle.putString("gcm.notification.body", "Swift crossed 70 km/hr");
        // Keys with the gcm.notification prefix make this a notification message with no data
        // entries.
        service.onMessageReceived(new RemoteMessage(bundle));
        assertTrue(AppHelper.getBoolean(context(), AppConstants.newNotificationKey));
    }

    @Test
    public void antitheftMessageSchedulesTheAlarm() {
        // The device id in brackets and the vehicle name at the start of the text end up in the
        // alarm's bundle, as asserted below: 11 and Swift.
        service.onMessageReceived(data("Antitheft", "Swift's anti-theft zone was left (11)", "OPEN_MAP"));
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent is unwrapped to the service intent it would
        // start.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), alarm.getComponent().getClassName());
        Bundle alert = alarm.getBundleExtra(AppConstants.alertBundleKey);
        assertEquals("Swift", alert.getString(AppConstants.deviceNameKey));
        assertEquals(11, alert.getInt(AppConstants.deviceIdKey));
        assertEquals(1, alert.getInt(AppConstants.alertTypeKey));
        // The alarm comes in addition to the usual notification, not in place of it.
        assertEquals(1, notifications.size());
    }

    @Test
    public void badMessageIsLoggedNotThrown() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "No text and no action");
        // With no message or click_action, handling fails with a JSONException, which the service
        // keeps in diagnostics instead of rethrowing.
        service.onMessageReceived(new RemoteMessage(bundle));
        assertEquals(0, notifications.size());
        assertTrue(service.diagnostics.getString("exception").contains("JSONException"));
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // The failure ends handling early: there is no notification, no alarm and no new-alert
        // flag.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertFalse(AppHelper.getBoolean(context(), AppConstants.newNotificationKey));
    }
}
