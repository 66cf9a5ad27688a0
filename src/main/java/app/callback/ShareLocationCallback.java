/*
 * Fills the vehicle picker on the share-location screen. The device list is converted into
 * MenuItem2 entries by ShareLocationActivity.vehiclesFrom and stored on activity.vehicles. Network
 * failures are only logged. Unsuccessful responses show a try-again toast.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import com.cyleto.prilafen.R;

import app.geofence.ui.GeofenceAdapter;
import c.a.a.model.MenuItem2;
import in.prilafen.sam.activities.ShareLocationActivity;
import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.utils.AppHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareLocationCallback implements Callback<List<ApiDevice>> {
    public final ShareLocationActivity activity;

    public ShareLocationCallback(ShareLocationActivity activity) {this.activity = activity;}

    @Override
    public void onFailure(Call<List<ApiDevice>> call, Throwable t) {
        AppHelper.logError(t, ShareLocationCallback.class.getSimpleName());
    }

    @Override
    public void onResponse(Call<List<ApiDevice>> call, Response<List<ApiDevice>> response) {
        if (response.isSuccessful() && response.code() == 200) {
            List<ApiDevice> devices = response.body();
            activity.vehicles = ShareLocationActivity.vehiclesFrom(activity, devices);
            List<MenuItem2> theItems = activity.vehicles;
            // A null or empty list shows listHeading and leaves the spinner adapter untouched.
            // Otherwise the heading is hidden, a new GeofenceAdapter is bound with the
            // vehicle_list_item layout, and the first vehicle is selected.
            if (theItems == null || theItems.size() == 0) {
                activity.listHeading.setVisibility(View.VISIBLE);
            } else {
                activity.listHeading.setVisibility(View.GONE);
                GeofenceAdapter geofenceAdapter = new GeofenceAdapter(activity, R.layout.vehicle_list_item, activity.vehicles);
                activity.vehicleSpinner.setAdapter(geofenceAdapter);
                activity.vehicleSpinner.setSelection(0);
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
        }

    }
}
