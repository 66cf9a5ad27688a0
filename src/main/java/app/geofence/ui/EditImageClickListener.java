/*
 * Click handler for the image control in the vehicle edit dialog, forwarding that dialog's image
 * view and the vehicle id to the owning adapter's ImageLoadListener.
 */
package app.geofence.ui;

import android.view.View;
import android.widget.ImageView;

public class EditImageClickListener implements View.OnClickListener {
    public final VehicleAdapter.VehicleViewHolder holder;
    public final long vehicleId;
    public final ImageView dialogImage;

    public EditImageClickListener(VehicleAdapter.VehicleViewHolder holder, long vehicleId, ImageView dialogImage) {
        this.holder = holder;
        this.vehicleId = vehicleId;
        this.dialogImage = dialogImage;
    }

    @Override
    public void onClick(View v) {
        // Reaches the callback through holder.owner, with the id captured when the dialog was
        // opened.
        holder.owner.markerCallback.onImageReady(dialogImage, vehicleId);
    }
}
