/*
 * Runs when the user taps YES in the delete dialog. It builds a fresh API client and asks the
 * server to delete the permission at the row the owning DeleteClickListener was made for. It then
 * hands the server's reply to DeletePermissionCallback, which reloads the list on success.
 */
package in.prilafen.sam.activities;

import android.content.DialogInterface;

import in.prilafen.sam.rest.ServiceFactory;

import c.a.a.constants.Strings;

import okhttp3.OkHttpClient;

import in.prilafen.sam.rest.ApiService;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener deleteClickListener;

    public ConfirmDeleteListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new client is built on every confirmation: request lines are logged at BASIC level,
        // and both connect and read give up after 30 seconds.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        ApiService apiService = ServiceFactory.createService(
                ServiceFactory.buildRetrofit(
                        "https://api.example:8082/api/",
                        ServiceFactory.buildClient(clientBuilder.interceptors(), interceptor, clientBuilder)),
                ApiService.class);
        // The permission is looked up in the adapter's list at confirmation time, using the row
        // position captured when the row was drawn. It is sent with the shared authorization token
        // that the activity loaded in onCreate.
        apiService
                .deletePermission(Strings.authorization,
                        deleteClickListener.adapter.permissions.get(deleteClickListener.position))
                .enqueue(new DeletePermissionCallback(this));
    }
}
