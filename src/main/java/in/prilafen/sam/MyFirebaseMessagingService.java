/*
 * Receives Firebase Cloud Messaging events and turns them into local effects: a refreshed
 * registration token is stored in preferences and handed to a one-off network job, and an incoming
 * data payload is converted to JSON and passed to handleMessage. handleMessage reads the title,
 * message, optional trigger_time and click_action fields, then either shows a notification that
 * opens a website chooser or uses getActivityClass to pick the activity a notification opens.
 * Antitheft messages also go through scheduleAlarm, which parses a device name and id out of the
 * message text. The diagnostics bundle is shared across these steps and gathers the payload, any
 * exception and the alarm outcome for analytics events.
 */
package in.prilafen.sam;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import in.prilafen.sam.utils.AppHelper;

import app.net.callbacks.ServiceCallback;
import c.a.a.constants.Strings;
import c.a.a.constants.AppConstants;
import app.settings.NotificationHelper;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.logging.Logger;

import in.prilafen.sam.activities.EngineAccessActivity;
import in.prilafen.sam.activities.FAQActivity;
import in.prilafen.sam.activities.GeofenceActivity;
import in.prilafen.sam.activities.LoginActivity;
import in.prilafen.sam.activities.NotificationActivity;
import in.prilafen.sam.activities.ProfileActivity;
import in.prilafen.sam.activities.SettingsActivity;
import in.prilafen.sam.activities.TermsAndPolicyActivity;
import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.model.UserDeviceToken;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.services.AlarmService;
import in.prilafen.sam.services.UpdateTokenService;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Instance field, so keys written for one message (message, exception, is_starting_alarm) stay
     * until a later message overwrites them; scheduleAlarm also nests this same bundle into the
     * alarm extras.
     */
    public Bundle diagnostics = new Bundle();
    @Override
    public void onNewToken(String token) {
        // A non-empty stored token means one was already registered on this install, so the
        // replacement is logged under the user's phone number tag before the stored value is
        // overwritten.
        if (!AppHelper.getString(this, "FIREBASE_TOKEN").isEmpty()) {
            Logger.tag(AppHelper.getString(this, AppConstants.userPhoneNumberKey));
            Logger.forest.logMessage("new token from same customer");
        }

        // The token is saved before the upload job is scheduled, so the stored value is current
        // even while the job is still waiting for a network.
        AppHelper.putString(this, "FIREBASE_TOKEN", token);

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));


        // The job extras carry the token and the current time, and the job tag below is also built
        // from the current time, so refreshes at different milliseconds get different tags.
        Bundle extras = new Bundle();
        extras.putString("FIREBASE_TOKEN", token);
        extras.putLong("FIREBASE_JOB_TAG", System.currentTimeMillis());

        // one-off job on any network that runs UpdateTokenService with the new token
        Job job = dispatcher.newJobBuilder()
                .setService(UpdateTokenService.class)
                .setTag(System.currentTimeMillis() + "")
                .setRecurring(false)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setExtras(extras)
                .build();

        // hand the job to the Google Play services scheduler
        dispatcher.schedule(job);

    }

    /**
     * Maps a click_action string to the activity a notification should open; any value not listed
     * falls to VehicleOverviewActivity. For OPEN_LOGIN it first builds an API client and enqueues
     * a request to delete this device's push token, identified by ANDROID_ID and the stored phone
     * number. The request is asynchronous, so LoginActivity is returned without waiting for the
     * server's answer.
     */
    public final Class getActivityClass(String click_action) {
        Class activityClass;
        switch (click_action)
        {
            case "OPEN_LOGIN":
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.connectTimeout(30, TimeUnit.SECONDS);
                httpClient.readTimeout(30, TimeUnit.SECONDS);
                httpClient.addInterceptor(logging);

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.tracker.example:8082/api/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient.build())
                        .build();

                ApiService apiService = retrofit.create(ApiService.class);
                // Strings.authorization is a shared static, so this refreshes the header value
                // that other callers also read, using the one stored under AUTHORIZATION.
                Strings.authorization = AppHelper.getString(getBaseContext(), "AUTHORIZATION");
                UserDeviceToken userDeviceToken = new UserDeviceToken();
                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                userDeviceToken.setDeviceIdentifier(android_id);
                // The phone number stored under userPhoneNumberKey is what goes into the email
                // field of the delete request.
                userDeviceToken.setUserEmail(AppHelper.getString(getBaseContext(), AppConstants.userPhoneNumberKey));
                apiService.deleteUserToken(Strings.authorization, userDeviceToken).enqueue(new ServiceCallback(this));
                activityClass = LoginActivity.class;
                break;
            case "OPEN_PROFILE":
                activityClass = ProfileActivity.class;
                break;
            case "OPEN_TERM":
                activityClass = TermsAndPolicyActivity.class;
                break;
            case "OPEN_FAQ":
                activityClass = FAQActivity.class;
                break;
            case "OPEN_NOTIFICATION":
                activityClass = NotificationActivity.class;
                break;
            case "OPEN_ENGINE":
                activityClass = EngineAccessActivity.class;
                break;
            case "OPEN_GEOFENCE":
                activityClass = GeofenceActivity.class;
                break;
            case "OPEN_SETTING":
                activityClass = SettingsActivity.class;
                break;
            default:
                activityClass = VehicleOverviewActivity.class;
                break;
        }

        return activityClass;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            // Only the data payload branch below builds a notification; for a notification payload
            // this method just raises the new-notification flag and logs the body.
            AppHelper.putBoolean(getBaseContext(), AppConstants.newNotificationKey, true);
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // JSONObject built from the string data map, so every field handleMessage reads
                // arrives as a string value.
                JSONObject json = new JSONObject(remoteMessage.getData());
                // Tags the log trees with the user's phone number before handleMessage, so its log
                // lines carry that tag.
                Logger.tag(AppHelper.getString(this, AppConstants.userPhoneNumberKey));
                handleMessage(json);

            } catch (Exception e) {
                // Catches failures from the JSON conversion or handleMessage, records the
                // exception in diagnostics and reports a notification_exception analytics event.
                diagnostics.putString("exception", e.toString());
                Logger.forest.logThrowable(e,  "exception: " + e.toString());
                AppHelper.logEvent(this, "notification_exception", diagnostics);
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * A null activityClass defaults to VehicleOverviewActivity. The same intent, with the message
     * as extra, is both sent as a local broadcast, so an in-app receiver registered for it can
     * react, and used as the notification's tap target.
     */
    public final void showNotification(String title, String message, Class activityClass) {
        // optional params
        if(activityClass == null){
            activityClass = VehicleOverviewActivity.class;
        }
        Intent resultIntent = new Intent(getApplicationContext(), activityClass);
        resultIntent.putExtra("message", message);

        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        notificationHelper.showNotification(title, message, null, resultIntent);
        notificationHelper.playDefaultRingtone();
    }

    /**
     * Wraps a VIEW intent for the website in a chooser, so tapping the notification lets the user
     * pick an app to open it; unlike showNotification, no local broadcast is sent.
     */
    public final void showWebsiteNotification(String title, String message) {
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        resultIntent.setData(Uri.parse("https://www.tracker.example/"));

        Intent browserIntent = Intent.createChooser(resultIntent, "Open Website using..");
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        notificationHelper.showNotification(title, message, null, browserIntent);
        notificationHelper.playDefaultRingtone();
    }

    /**
     * title, message and click_action are required: org.json getString throws JSONException when
     * any is missing, which is caught below, reported as notification_exception, and no
     * notification is shown. trigger_time is optional and stays empty when absent.
     */
    public final void handleMessage(JSONObject jsonObject) {
        try {
            String title, message;
            String click_action;
            String trigger_time = "";
            // Recorded first, so any exception event reported below carries the payload that
            // caused it.
            diagnostics.putString("message", jsonObject.toString());
            Logger.forest.logMessage( "message : " + jsonObject.toString());
            title = jsonObject.getString("title");
            message = jsonObject.getString("message");
            if(jsonObject.has("trigger_time")) {
                if (jsonObject.getString("trigger_time") != null)
                    trigger_time = jsonObject.getString("trigger_time");
            }

            click_action = jsonObject.getString("click_action");

            // The one literal click_action value compared here selects the website notification
            // instead of an activity.
            if(click_action.equals("getsam.in")) {
                showWebsiteNotification(title, message);
            } else {
                Class activityClass = getActivityClass(click_action);
                Logger.forest.logMessage("notification_time_triggered: " + trigger_time);
                // Receipt time is logged in local day, month and time form next to the sender's
                // trigger_time, allowing delivery delay to be read from the logs.
                long now = System.currentTimeMillis();
                Format formatter = new SimpleDateFormat("dd MMM HH:mm:ss", Locale.getDefault());
                Logger.forest.logMessage("notification_time_received: " + formatter.format(new Date(now)));
                // An alarm is scheduled only when the title contains Antitheft, the message
                // contains the 's that scheduleAlarm splits on, and demo mode is off; the
                // notification is then shown in every case where scheduleAlarm returns normally.
                if (title.contains("Antitheft") && message.contains("'s") && !AppConstants.demoFlag) {
                    scheduleAlarm(message, diagnostics);
                }
                showNotification(title, message, activityClass);
            }
        } catch(JSONException e) {
            diagnostics.putString("exception", e.toString());
            Logger.forest.logThrowable(e, "exception: " + e.toString());
            AppHelper.logEvent(this, "notification_exception", diagnostics);
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            diagnostics.putString("exception", e.toString());
            Logger.forest.logThrowable(e, "exception: " + e.toString());
            AppHelper.logEvent(this, "notification_exception", diagnostics);
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Parses the message text: the device name is everything before the first 's, and the device
     * id is the integer between the first ( and the first ). For example, "Alto's ignition on
     * (1234)" gives name Alto and id 1234. Missing parentheses make substring throw and a
     * non-numeric id makes parseInt throw; either reaches handleMessage's generic catch, and the
     * notification is then not shown.
     */
    public final void scheduleAlarm(String buckleStatus, Bundle diagnostics) {
        Intent alarmIntent = new Intent(getApplicationContext(), AlarmService.class);
        String deviceName = buckleStatus.substring(0, buckleStatus.indexOf("'s"));
        String deviceIdString = buckleStatus.substring(buckleStatus.indexOf("(") + 1, buckleStatus.indexOf(")"));
        Bundle deviceData = new Bundle();
        deviceData.putString(AppConstants.deviceNameKey, deviceName);
        deviceData.putInt(AppConstants.deviceIdKey, Integer.parseInt(deviceIdString));
        deviceData.putInt(AppConstants.alertTypeKey, 1);
        deviceData.putBundle(AppConstants.eventParamKey, diagnostics);
        alarmIntent.putExtra(AppConstants.alertBundleKey, deviceData);

        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // A trigger time of 0 is in the past for RTC_WAKEUP, so AlarmManager fires the alarm
            // at once and starts AlarmService with the device bundle.
            alarmManager.set(AlarmManager.RTC_WAKEUP, 0, pendingIntent);
            diagnostics.putBoolean("is_starting_alarm", true);
            Logger.forest.logMessage("is_starting_alarm: true");
        } else {
            // The anti_theft analytics event is reported only when no AlarmManager is available;
            // on success the outcome is kept only in the bundle and the log.
            diagnostics.putBoolean("is_starting_alarm", false);
            Logger.forest.logMessage("is_starting_alarm: false");
            AppHelper.logEvent(this, "anti_theft", diagnostics);
        }

    }
}
