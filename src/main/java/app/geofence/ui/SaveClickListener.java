/*
 * Gathers the trimmed name and number from the edit dialog and the stored identity fields of the
 * vehicle being edited, then passes them to VehicleAdapter.updateDevice, which sends the update
 * and dismisses the dialog on success.
 */
package app.geofence.ui;

import android.app.Dialog;
import android.view.View;

/*
 used in VehicleAdapter.java
 */
public class SaveClickListener implements View.OnClickListener {
    public final VehicleAdapter.VehicleViewHolder holder;
    public final Dialog dialog;

    public SaveClickListener(VehicleAdapter.VehicleViewHolder holder, Dialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String deviceNumber = holder.dialogNumberField.getText().toString().trim();
        String deviceName = holder.dialogNameField.getText().toString().trim();
        // holder.position was set when the dialog opened; lastSeen is passed on as the device id.
        long ID = holder.owner.vehicles.get(holder.position).lastSeen;
        String uniqueId = holder.owner.vehicles.get(holder.position).address;
        String deviceAttributes = holder.owner.vehicles.get(holder.position).status;
        holder.owner.updateDevice(dialog, holder.position, deviceName, deviceNumber, ID, uniqueId, deviceAttributes);
    }


}
