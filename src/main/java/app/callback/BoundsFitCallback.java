/*
 * Animates the map camera to the route framing held by the activity once the map has finished
 * loading, bringing the drawn trip into view.
 */
package app.callback;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import in.prilafen.sam.activities.VehicleOverviewActivity;

public class BoundsFitCallback implements GoogleMap.OnMapLoadedCallback {
    public final VehicleOverviewActivity activity;
    public final LatLngBounds.Builder boundsBuilder;

    public BoundsFitCallback(VehicleOverviewActivity activity, LatLngBounds.Builder boundsBuilder) {
        this.activity = activity;
        this.boundsBuilder = boundsBuilder;
    }

    @Override
    public void onMapLoaded() {
        // Reads routeCameraUpdate only when this runs, so it uses whatever framing was assigned
        // after registration.
        activity.googleMap.animateCamera(activity.routeCameraUpdate);
    }
}
