/*
 * Handles the reply to a latest-position request for one device. On HTTP 200 it stores the
 * position on the activity, fills the activity's shared marker options with its coordinates,
 * vehicle icon and heading, adds the live marker to the map, and then asks the activity to load
 * geofences for the same device. Failures are only logged, so no marker appears.
 */
package app.callback;

import com.google.android.gms.maps.model.LatLng;

import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.model.Position;
import in.prilafen.sam.utils.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PositionCallback implements Callback<Position> {
    public final VehicleOverviewActivity activity;
    public final long deviceId;

    public PositionCallback(VehicleOverviewActivity activity, long deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public void onResponse(Call<Position> call, Response<Position> response) {
        // Any other reply, including other 2xx codes, is dropped silently, with no marker and no
        // geofence load.
        if (response.isSuccessful() && response.code() == 200) {
            activity.latestPosition = response.body();
            activity.currentMarkerOptions.position(new LatLng(activity.latestPosition.getLatitude(), activity.latestPosition.getLongitude()));
            float course = (float) activity.latestPosition.getCourse();
            activity.currentMarkerOptions.icon(AppHelper.iconFromResource(AppConstants.vehicleIcons[activity.selectedDevice.getInteger("markerPosition")]));
            activity.currentMarkerOptions.rotation(course);
            // Rotating by course with a centre anchor makes the icon turn about its middle to face
            // the direction of travel.
            activity.currentMarkerOptions.anchor(.5f, .5f);
            activity.liveMarker = activity.googleMap.addMarker(activity.currentMarkerOptions);
            activity.loadGeofences(deviceId);
        }
    }

    @Override
    public void onFailure(Call<Position> call, Throwable t) {
        AppHelper.logError(t, PositionCallback.class.getSimpleName());
    }
}
