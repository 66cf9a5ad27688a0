/*
 * Handles the reply to the alarm service's device request. A 200 records in stored settings that
 * anti-theft should be turned off; any other status is logged with its message.
 */
package c.a.a.service;

import android.util.Log;

import c.a.a.constants.AppConstants;

import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.services.AlarmService;
import in.prilafen.sam.utils.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceCallback implements Callback<ApiDevice> {

    public final AlarmService service;

    public DeviceCallback(AlarmService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Call<ApiDevice> call, Response<ApiDevice> response) {
        if (response.code() == 200) {
            AppHelper.putBoolean(service.getApplicationContext(), AppConstants.shouldTurnOffAntiTheftKey, true);
        } else {
            // Retrofit gives no body for non-2xx statuses, so the body usually prints as null
            // here.
            Log.d(AlarmService.TAG, "onResponse: " + response.message() + response.body());
        }
    }

    @Override
    public void onFailure(Call<ApiDevice> call, Throwable t) {
        // Failures are only logged, and the stored flag stays unchanged.
        AppHelper.logError(t, DeviceCallback.class.getSimpleName());
    }
}
