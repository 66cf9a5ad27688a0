/*
 * Receives the user's device list for the geofence screen and stores it in activity.devices. A
 * non-empty list is converted to vehicle items, then the geofence list is refreshed. Network
 * failures hide the progress indicator and offer a retry dialog wired to the activity's
 * fallbackListener.
 */
package app.callback;

import android.widget.Toast;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.GeofenceActivity;
import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.utils.AppHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceListCallback implements Callback<List<ApiDevice>> {
    public final GeofenceActivity activity;

    public DeviceListCallback(GeofenceActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onFailure(Call<List<ApiDevice>> call, Throwable t) {
        AppHelper.logError(t, DeviceListCallback.class.getSimpleName());
        activity.dismissProgress();
        AppHelper.showRetryDialog(activity, activity.fallbackListener);
    }

    @Override
    public void onResponse(Call<List<ApiDevice>> call, Response<List<ApiDevice>> response) {
        // Both checks must hold, so any code other than 200 goes to the try-again toast.
        if (response.isSuccessful() && 200 == response.code()) {
            activity.devices = response.body();
            // An empty list means the account owns no device. The user gets a long toast and demo
            // vehicles instead of real ones.
            if (activity.devices.size() != 0) {
                //show geofences
                activity.updateVehicles(activity.toVehicleItems(activity.devices));
                activity.refreshGeofenceList();
                activity.dismissProgress();
            } else {
                //show have no device
                Toast.makeText(activity, activity.getString(R.string.you_have_not_bought_any_device), Toast.LENGTH_LONG).show();
                activity.showVehicles(activity.createDemoVehicles());
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
            activity.dismissProgress();
        }

    }
}
