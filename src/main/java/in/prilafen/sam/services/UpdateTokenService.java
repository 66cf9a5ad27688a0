/*
 * A background job for the Firebase JobDispatcher. It reads a push token from the job's extras and
 * checks the stored logged-in flag. It then builds a device-token record from stored preferences
 * and the device's ANDROID_ID. It posts the record with the stored authorization, using a client
 * with 30-second connect and read timeouts, and hands the asynchronous reply to TokenCallback
 * together with this service and the job.
 */
package in.prilafen.sam.services;

import android.provider.Settings;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;
import c.a.a.service.TokenCallback;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import in.prilafen.sam.model.UserDeviceToken;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.rest.ServiceFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/** Sends a renewed push token of a logged-in user to the server; TokenCallback finishes the job. */
public class UpdateTokenService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        String token = job.getExtras().getString("FIREBASE_TOKEN");
        // With no token or no logged-in user, returning false reports that no work is left, so the
        // job ends at once.
        if (token == null || token.isEmpty() || !AppHelper.getBoolean(this, AppConstants.userLoggedInKey)) {
            return false;
        }
        UserDeviceToken userDeviceToken = new UserDeviceToken();
        userDeviceToken.setUserEmail(AppHelper.getString(this, AppConstants.userPhoneNumberKey));
        userDeviceToken.setDeviceToken(token);
        userDeviceToken.setPlatform(1);
        userDeviceToken.setDeviceIdentifier(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(30L, TimeUnit.SECONDS);
        httpClient.readTimeout(30L, TimeUnit.SECONDS);

        ApiService apiService = ServiceFactory.createService(ServiceFactory.buildRetrofit("https://api.tracker.example:8082/api/",
                ServiceFactory.buildClient(httpClient.interceptors(), logging, httpClient)), ApiService.class);
        apiService.postUserDeviceToken(AppHelper.getString(this, AppConstants.authorizationKey), userDeviceToken)
                .enqueue(new TokenCallback(this, job));
        // True tells the dispatcher the work goes on after this method returns; the job stays
        // running until it is finished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning true asks the dispatcher to retry the job if it is stopped before the reply
        // arrives.
        return true;
    }
}
