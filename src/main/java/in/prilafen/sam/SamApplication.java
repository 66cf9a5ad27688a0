/*
 * Sets up app-wide services once per process, when the application is created: Crashlytics through
 * Fabric, a Retrofit client for the API with 30-second connect and read timeouts and basic HTTP
 * logging, the Calligraphy default font, and a Loggly tree planted into Logger.
 */
package in.prilafen.sam;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.github.tony19.timber.loggly.LogglyTree;
import com.cyleto.prilafen.R;

import io.fabric.sdk.android.Fabric;

import app.logging.Logger;

import in.prilafen.sam.rest.ApiService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class SamApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Fabric is started first, so crashes in the rest of this setup are reported.
        Fabric.with(this, new Crashlytics());
        getApplicationContext();

        // Http Client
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
        ApiService service = retrofit.create(ApiService.class);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Muli-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        // Application.onCreate runs before any activity or service, so Logger.forest calls from
        // the messaging service already reach this tree.
        Logger.plant(new LogglyTree("1"));
    }
}
