/*
 * Takes the geofence the server returns for anti-theft and passes its id, with the activity, to
 * VehicleOverviewActivity.activateAntiTheftFor. Any status other than 200 only shows a retry
 * message, so anti-theft is not turned on.
 */
package app.callback;

import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.model.Geofence;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AntiTheftGeofenceCallback implements Callback<Geofence> {
    public final VehicleOverviewActivity activity;

    public AntiTheftGeofenceCallback(VehicleOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Geofence> call, Response<Geofence> response) {
        // Only the status code is checked here, not isSuccessful; for a 200 reply the two agree.
        if(HttpURLConnection.HTTP_OK != response.code()) {
            Toast.makeText(activity, activity.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
            return;
        }
        Geofence fence = response.body();
        VehicleOverviewActivity.activateAntiTheftFor(activity, fence.getId());
    }

    @Override
    public void onFailure(Call<Geofence> call, Throwable t) {
        AppHelper.logError(t, AntiTheftGeofenceCallback.class.getSimpleName());
        // Failures go to the activity's retry dialog instead of a toast.
        AppHelper.showRetryDialog(activity, activity.retryListener);
    }
}
