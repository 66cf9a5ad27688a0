package app.callback;

import com.google.android.gms.maps.model.LatLngBounds;

import in.prilafen.sam.activities.VehicleOverviewActivity;

public class BoundsFitCallback implements b.d.a.a.i.b_2.e_2 {
    public final VehicleOverviewActivity activity;
    public final LatLngBounds.Builder boundsBuilder;

    public BoundsFitCallback(VehicleOverviewActivity activity, LatLngBounds.Builder boundsBuilder) {
        this.activity = activity;
        this.boundsBuilder = boundsBuilder;
    }
}
