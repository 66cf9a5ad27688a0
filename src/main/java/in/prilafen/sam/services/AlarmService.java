/*
 * Runs as a started service. onStartCommand reads the alert bundle, draws a full-screen overlay
 * above other apps and the lock screen, blinks the warning image and plays the alarm ringtone. The
 * alarmView field serves as the busy flag: it is set on start and cleared in dismissAlarm, which
 * stops the sound, removes the overlay and stops the service.
 */
package in.prilafen.sam.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;
import c.a.a.service.AlarmClickListener;
import c.a.a.service.AnimationEndListener;
import c.a.a.service.DeviceCallback;

import com.cyleto.prilafen.R;

import in.prilafen.sam.model.Device;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.rest.ServiceFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Rings the alarm of an anti-theft alert over every screen until the stop button is pressed, which
 * tells the server (anti-theft off for that vehicle) and removes the overlay.
 */
public class AlarmService extends Service {
    public static final String TAG = AlarmService.class.getSimpleName();

    public View alarmView;
    public ImageView warningImage;
    public Animation firstAnimation;
    public Animation secondAnimation;

    /**
     * Set from the alert bundle on each start; sendAlarmRequest sends it widened to the long
     * device id.
     */
    public int deviceId;
    public Ringtone ringtone;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // one alarm at a time: a second alert while one rings is dropped
        if (alarmView != null) {
            // START_NOT_STICKY also means the system never restarts the service with a null intent
            // after killing it.
            return START_NOT_STICKY;
        }
        // The alert bundle must be present, or the next line throws a NullPointerException; a
        // missing device id reads as 0.
        Bundle alert = intent.getBundleExtra(AppConstants.alertBundleKey);
        deviceId = alert.getInt(AppConstants.deviceIdKey);
        String deviceName = alert.getString(AppConstants.deviceNameKey);
        Bundle event = alert.getBundle(AppConstants.eventParamKey);
        if (event != null) {
            AppHelper.logEvent(this, "anti_theft", event);
        }

        alarmView = LayoutInflater.from(this).inflate(R.layout.alarm_overlay, null);
        warningImage = alarmView.findViewById(R.id.alarm_warning_image);
        warningImage.setImageResource(R.drawable.warning);
        TextView nameText = alarmView.findViewById(R.id.alarm_device_name);
        // Alert type 1 wraps the name in the anti-theft message; any other type shows the bare
        // name.
        nameText.setText(alert.getInt(AppConstants.alertTypeKey) == 1 ? getString(R.string.antitheft_alert, deviceName) : deviceName);
        alarmView.findViewById(R.id.alarm_stop_button).setOnClickListener(new AlarmClickListener(this));

        // From Android O, apps may add windows over other apps only as TYPE_APPLICATION_OVERLAY,
        // so TYPE_PHONE covers older versions. Either way, addView needs the draw-over-other-apps
        // permission.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(alarmView, params);

        firstAnimation = AnimationUtils.loadAnimation(this, R.anim.alarm_blink_in);
        secondAnimation = AnimationUtils.loadAnimation(this, R.anim.alarm_blink_out);
        firstAnimation.setAnimationListener(new AnimationEndListener(this));
        warningImage.startAnimation(firstAnimation);

        // getRingtone can return null, in which case the overlay still shows but no sound plays.
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone != null) {
            // setLooping exists only from Android P; on older versions the sound plays once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringtone.setLooping(true);
            }
            ringtone.play();
        }
        return START_NOT_STICKY;
    }

    /**
     * Undoes onStartCommand, and clearing alarmView reopens the guard for the next alert. A
     * repeated call skips the view removal, because alarmView is then null.
     */
    public void dismissAlarm() {
        if (ringtone != null) {
            ringtone.stop();
        }
        if (alarmView != null) {
            warningImage.clearAnimation();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(alarmView);
        }
        alarmView = null;
        warningImage = null;
        stopSelf();
    }

    /** Tells the server the alert was seen: anti-theft goes off for the alert's vehicle. */
    public static void sendAlarmRequest(AlarmService service) {
        // A new logging interceptor and client are built on every call; BASIC logs only the
        // request and response lines.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(30L, TimeUnit.SECONDS);
        httpClient.readTimeout(30L, TimeUnit.SECONDS);

        // Passing httpClient.interceptors() is what lets buildClient attach the logging
        // interceptor to this builder before it builds.
        ApiService apiService = ServiceFactory.createService(ServiceFactory.buildRetrofit("https://api.tracker.example:8082/api/",
                ServiceFactory.buildClient(httpClient.interceptors(), logging, httpClient)), ApiService.class);

        // Only the id and the antiTheftStatus attribute are set, and Gson omits the null name and
        // uniqueId, so the PUT carries just those two.
        Device device = new Device();
        device.setId(service.deviceId);
        device.set("antiTheftStatus", false);
        // The stored authorization value is sent as is; enqueue sends the call asynchronously and
        // hands the reply to a DeviceCallback built on this service.
        apiService.updateDeviceDetails(AppHelper.getString(service, AppConstants.authorizationKey), device)
                .enqueue(new DeviceCallback(service));
    }
}
