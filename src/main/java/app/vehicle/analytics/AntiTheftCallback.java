/*
 * Handles the reply to the anti-theft update sent from VehicleOverviewFragment. On a 200 reply
 * whose device carries attributes, it asks the hosting activity to reload the user and vehicles,
 * but only while the fragment is still attached.
 */
package app.vehicle.analytics;

import android.content.Context;
import android.util.Log;

import in.prilafen.sam.utils.AppHelper;

import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.model.ApiDevice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AntiTheftCallback implements Callback<ApiDevice> {

    public final VehicleOverviewFragment fragment;
    public final Context context;

    public AntiTheftCallback(VehicleOverviewFragment vehicleOverviewFragment, Context context) {
        this.fragment = vehicleOverviewFragment;
        this.context = context;
    }


    @Override
    public void onResponse(Call<ApiDevice> call, Response<ApiDevice> response) {
        // The progress dialog is closed first, so every outcome closes it, including the early
        // returns below.
        AppHelper.dismissProgressDialog();

        if (response.code() == 200) {

            ApiDevice d = response.body();
            if (d == null || d.getAttributes() == null) {
                return;
            }

            // The context is cast to VehicleOverviewActivity below. When the fragment is detached,
            // the screen is gone and the reload is skipped.
            if (context == null || !fragment.isAdded()) {
                return;
            }

            ((VehicleOverviewActivity) context).loadUserAndVehicles();

        } else {
            Log.d(fragment.TAG, "onResponse: " + response.message() + response.body());
        }
    }

    @Override
    public void onFailure(Call<ApiDevice> call, Throwable t) {

        AppHelper.logError(t, AntiTheftCallback.class.getSimpleName());
        AppHelper.dismissProgressDialog();
    }
}
