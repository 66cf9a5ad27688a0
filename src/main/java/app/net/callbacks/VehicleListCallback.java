/*
 * Loads the user's vehicles into TrackingActivity's spinner. A successful 200 with a non-empty
 * list converts the devices with toVehicles and wraps them in a GeofenceAdapter using the
 * vehicle_list_item layout. It then sets that adapter on vehiclesSpinner and selects the first
 * entry. A reply that is not a successful 200 shows a retry message, and a null body returns
 * silently.
 */
package app.net.callbacks;

import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import app.geofence.ui.GeofenceAdapter;

import com.crashlytics.android.Crashlytics;
import com.cyleto.prilafen.R;

import in.prilafen.sam.TrackingActivity;
import in.prilafen.sam.model.ApiDevice;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleListCallback implements Callback<List<ApiDevice>> {
    public final TrackingActivity activity;

    public VehicleListCallback(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<ApiDevice>> call, Response<List<ApiDevice>> response) {
        // Because the dialog is dismissed before any check, it also closes on the null-body and
        // empty-list returns.
        AppHelper.dismissProgressDialog();
        if(!response.isSuccessful() || HttpURLConnection.HTTP_OK != response.code()) {
            Toast.makeText(activity, activity.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
            return;
        }
        List<ApiDevice> deviceList = response.body();
        if(null == deviceList) {
            return;
        }
        // An empty list calls showNotFoundDialog and leaves the spinner as it was.
        if(0 == deviceList.size()) {
            activity.showNotFoundDialog();
            return;
        }
        activity.devices = activity.toVehicles(deviceList);
        activity.vehicleAdapter = new GeofenceAdapter(activity,R.layout.vehicle_list_item,activity.devices);
        activity.vehiclesSpinner.setAdapter(activity.vehicleAdapter);
        // The empty-list return above ensures that position 0 exists here.
        activity.vehiclesSpinner.setSelection(0);
    }

    @Override
    public void onFailure(Call<List<ApiDevice>> call, Throwable t) {
        // Failures are logged through both AppHelper.logError and Crashlytics before the message.
        AppHelper.logError(t, VehicleListCallback.class.getSimpleName());
        AppHelper.dismissProgressDialog();
        Crashlytics.logException(t);
        Toast.makeText(activity, activity.getString(R.string.make_sure_your_internet_working_fine),Toast.LENGTH_SHORT).show();
    }
}
