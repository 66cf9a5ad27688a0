/*
 * Takes the geofence returned for a request from GeofenceActivity and links its id to the device
 * through linkGeofenceToDevice. A successful reply with no body is only logged. An unsuccessful
 * reply logs the URL, the code and the body. Progress is dismissed on each path, and a network
 * failure opens the retry dialog with fallbackListener.
 */
package app.callback;

import android.util.Log;

import in.prilafen.sam.utils.AppHelper;

import in.prilafen.sam.activities.GeofenceActivity;
import in.prilafen.sam.model.Geofence;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeofenceIdCallback implements Callback<Geofence> {
    public final GeofenceActivity activity;

    public GeofenceIdCallback(GeofenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Geofence> call, Response<Geofence> response) {
        if (response.isSuccessful()) {
            Log.d(activity.logTag, "Successful");
            if (null != response.body()) {
                Log.d(activity.logTag, "" + response.body().getId());
                activity.linkGeofenceToDevice(response.body().getId());
            } else {
                Log.d(activity.logTag, "Empty");
            }
            // On success, progress is dismissed only after linkGeofenceToDevice has been called.
            activity.dismissProgress();
        } else {
            activity.dismissProgress();
            Log.d(activity.logTag + "                    ", "response unsuccessful" + call.request().url() + "      " + response.code() + response.body());
        }
    }

    @Override
    public void onFailure(Call<Geofence> call, Throwable t) {
        AppHelper.logError(t, GeofenceIdCallback.class.getSimpleName());
        activity.dismissProgress();
        AppHelper.showRetryDialog(activity, activity.fallbackListener);
    }
}
