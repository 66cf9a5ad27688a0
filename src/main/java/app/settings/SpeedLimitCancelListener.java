package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.SeekBar;

import c.a.a.constants.Strings;

import in.prilafen.sam.model.User;
import in.prilafen.sam.rest.ApiService;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import shared.outline.calls.common.OutlinedCalls;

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
        if (user.getInteger(User.KEY_SPEED_LIMIT) != progress) {
            // Save the new speed limit on the server
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
            if (level == null) {
                throw new NullPointerException("level == null. Use Level.NONE instead.");
            }
            interceptor.b_4 = level;
            e.x.b_2 httpClient = new e.x.b_2();
            httpClient.x_2 = e.f0.c_2.a("timeout", 30L, TimeUnit.SECONDS);
            httpClient.y = e.f0.c_2.a("timeout", 30L, TimeUnit.SECONDS);
            ApiService apiService = (ApiService) OutlinedCalls.createService(OutlinedCalls.buildRetrofit(
                    "http://api.backend.example:8082/api/",
                    OutlinedCalls.addInterceptorAndBuild(httpClient.e_3, interceptor, httpClient)), ApiService.class);
            user.set(User.KEY_OVERSPEED_STATUS, true);
            user.set(User.KEY_SPEED_LIMIT, progress);
            apiService.updateUser(Strings.EMPTY, user.getId(), user).enqueue(new SpeedLimitCallback(context));
        }
    }
}
