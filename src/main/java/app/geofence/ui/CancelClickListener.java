/*
 * Dismisses the dialog it was built with when clicked; the view holder passed to the constructor
 * is not kept.
 */
package app.geofence.ui;

import android.app.Dialog;
import android.view.View;

/*
  used in VehicleAdapter.java
 */
public class CancelClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public CancelClickListener(VehicleAdapter.VehicleViewHolder v, Dialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
