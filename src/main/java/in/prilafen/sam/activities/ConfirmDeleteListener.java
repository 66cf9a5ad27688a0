package in.prilafen.sam.activities;

import android.content.DialogInterface;

import shared.network.rest.client.ServiceFactory;

import c.a.a.constants.Strings;

import e.f0.c_2;
import e.x;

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
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        interceptor.level = level;
        x.b_2 clientBuilder = new x.b_2();
        clientBuilder.x_2 = c_2.a("timeout", 30L, TimeUnit.SECONDS);
        clientBuilder.y = c_2.a("timeout", 30L, TimeUnit.SECONDS);
        ApiService apiService = (ApiService) ServiceFactory.createService(
                ServiceFactory.buildRetrofit(
                        "http://api.example:8082/api/",
                        ServiceFactory.buildClient(clientBuilder.e_3, interceptor, clientBuilder)),
                ApiService.class);
        apiService
                .deletePermission(Strings.EMPTY,
                        deleteClickListener.adapter.permissions.get(deleteClickListener.position))
                .enqueue(new DeletePermissionCallback(this));
    }
}
