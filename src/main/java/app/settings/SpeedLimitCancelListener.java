/*
 * When the speed-limit dialog is cancelled, compares the seek bar's position with the user's
 * stored limit. Only if they differ does it write the new limit, turn on over-speed status in the
 * User it was given, and send that user to the backend. SpeedLimitCallback reports the outcome.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.SeekBar;

import c.a.a.constants.Strings;

import in.prilafen.sam.model.User;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.rest.ServiceFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;


public final class SpeedLimitCancelListener implements DialogInterface.OnCancelListener {
    public final User user;
    public final SeekBar seekBar;
    public final Context context;

    public SpeedLimitCancelListener(User user, SeekBar seekBar, Context context) {
        this.user = user;
        this.seekBar = seekBar;
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        User user = this.user;
        int progress = seekBar.getProgress();
        // Equal values send nothing; for example, a stored limit of 60 with the bar at 60 makes no
        // request.
        if (user.getInteger(User.KEY_SPEED_LIMIT) != progress) {
            // Save the new speed limit on the server
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(30L, TimeUnit.SECONDS);
            httpClient.readTimeout(30L, TimeUnit.SECONDS);
            // A new client with 30-second connect and read timeouts and basic logging is built for
            // each change.
            ApiService apiService = ServiceFactory.createService(ServiceFactory.buildRetrofit(
                    "https://api.backend.example:8082/api/",
                    ServiceFactory.buildClient(httpClient.interceptors(), interceptor, httpClient)), ApiService.class);
            // The User object is changed before the request finishes, so it keeps the new values
            // even if the call fails.
            user.set(User.KEY_OVERSPEED_STATUS, true);
            user.set(User.KEY_SPEED_LIMIT, progress);
            apiService.updateUser(Strings.authorization, user.getId(), user).enqueue(new SpeedLimitCallback(context));
        }
    }
}
