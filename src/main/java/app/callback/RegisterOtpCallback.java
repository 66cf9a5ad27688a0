/*
 * Handles the OTP verification response. A 200 is taken as an accepted OTP and immediately chains
 * the registration request. That request's result is handled by RegisterCallback. Any other code
 * shows the incorrect-OTP toast, and network failures show a connectivity toast. A new Retrofit
 * service is built each time a 200 arrives.
 */
package app.callback;

import android.util.Base64;
import android.widget.Toast;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.RegisterActivity;
import in.prilafen.sam.model.User;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.utils.AppHelper;
import in.prilafen.sam.rest.ServiceFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterOtpCallback implements Callback<Void> {
    public final RegisterActivity activity;

    public RegisterOtpCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        AppHelper.logError(t, RegisterOtpCallback.class.getSimpleName());
        Toast.makeText(activity, activity.getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.code() == 200) {
            // The phone and password fields are joined with ":" and Base64-encoded. For example,
            // fields "98" and "pw" become "98:pw" before encoding. Base64.DEFAULT ends the output
            // with a line break, so the copy sent with the request is trimmed. RegisterCallback
            // receives the untrimmed string.
            String userCredentials = activity.phoneField.getText().toString() + ":" + activity.passwordField.getText().toString();
            String encodedUserCredentials = new String(Base64.encode(userCredentials.getBytes(), Base64.DEFAULT));
            // The client uses BASIC logging and 30-second connect and read timeouts. The builder's
            // own interceptor list is passed to buildClient together with the logging interceptor.
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
            interceptor.setLevel(level);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30L, TimeUnit.SECONDS);
            builder.readTimeout(30L, TimeUnit.SECONDS);
            ApiService service = ServiceFactory.createService(ServiceFactory.buildRetrofit("https://api.tracker.example:8082/api/",
                    ServiceFactory.buildClient(builder.interceptors(), interceptor, builder)), ApiService.class);
            // The registration body takes name, phone number and password from activity fields,
            // not from the text fields used for the credentials. The phone number goes into the
            // email slot. Overspeed alerts are on, with a speed limit of 70.
            User user = new User();
            user.setName(activity.name);
            user.setEmail(activity.phoneNumber);
            user.setPassword(activity.password);
            user.set(User.KEY_OVERSPEED_STATUS, true);
            user.set(User.KEY_SPEED_LIMIT, 70);
            service.postRegisterationDetails(encodedUserCredentials.trim(), user).enqueue(new RegisterCallback(activity, encodedUserCredentials));
        } else {
            //show incorrect otp message, please retry with correct otp
            Toast.makeText(activity, R.string.incorrect_otp_or_request_new, Toast.LENGTH_SHORT).show();
        }
    }
}
