package app.geofence.ui;

import android.view.View;

public class EditImageClickListener implements View.OnClickListener {
    public final VehicleAdapter.VehicleViewHolder holder;
    public final long vehicleId;

    public EditImageClickListener(VehicleAdapter.VehicleViewHolder holder, long vehicleId) {
        this.holder = holder;
        this.vehicleId = vehicleId;
    }

    @Override
    public void onClick(View v) {
        holder.owner.markerCallback.onImageReady(holder.imageView, vehicleId);
    }
}
