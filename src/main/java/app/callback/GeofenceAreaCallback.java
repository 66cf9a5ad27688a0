/*
 * Handles the reply to a geofence request from GeofenceActivity. Progress is dismissed as soon as
 * any reply arrives. A successful 200 parses the returned area into a GeoArea, passes it to
 * refreshGeofences and leaves edit mode. Any other reply shows a retry message and keeps edit
 * mode.
 */
package app.callback;

import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import app.geofence.shape.GeoArea;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.GeofenceActivity;
import in.prilafen.sam.model.Geofence;

import java.net.HttpURLConnection;
import java.text.ParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeofenceAreaCallback implements Callback<Geofence> {
    public final GeofenceActivity activity;

    public GeofenceAreaCallback(GeofenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Geofence> call, Response<Geofence> response) {
        activity.dismissProgress();
        if(!response.isSuccessful() || HttpURLConnection.HTTP_OK != response.code()) {
            activity.dismissProgress();
            Toast.makeText(activity,activity.getString(R.string.please_try_again_later),Toast.LENGTH_SHORT).show();
            return;
        }
        // If the area text fails to parse, the exception is printed and refreshGeofences receives
        // null. Edit mode is still left.
        GeoArea area = null;
        try {
            area = new GeoArea(response.body().getArea());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        activity.refreshGeofences(area);
        activity.hideEditMode();
    }

    @Override
    public void onFailure(Call<Geofence> call, Throwable t) {
        AppHelper.logError(t,GeofenceAreaCallback.class.getSimpleName());
        activity.dismissProgress();
        // Progress is dismissed before the activity's fallbackListener is passed to the retry dialog.
        AppHelper.showRetryDialog(activity, activity.fallbackListener);
    }
}
