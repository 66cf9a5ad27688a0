/*
 * buildClient, buildRetrofit and createService are called in that order to turn an OkHttp builder
 * into a Gson-backed Retrofit service.
 */
package in.prilafen.sam.rest;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the client, the Retrofit instance and the service for the app's API calls. */
public final class ServiceFactory {

    public static OkHttpClient buildClient(List<Interceptor> interceptors, Interceptor logging, OkHttpClient.Builder builder) {
        // The interceptor reaches the client only if the list is the builder's own interceptors().
        // Each call appends it again.
        interceptors.add(logging);
        return builder.build();
    }

    public static Retrofit buildRetrofit(String baseUrl, OkHttpClient client) {
        // Retrofit requires the baseUrl to end in "/".
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static <T> T createService(Retrofit retrofit, Class<T> service) {
        return retrofit.create(service);
    }
}
