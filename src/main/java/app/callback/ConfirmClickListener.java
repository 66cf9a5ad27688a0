/*
 * On confirm, reads the flag set by the radio choice and either starts the subscription prompt or
 * shows the no-devices dialog, then closes the dialog.
 */
package app.callback;

import android.app.Dialog;
import android.view.View;

import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.utils.AppHelper;

public class ConfirmClickListener implements View.OnClickListener {
    public final VehicleOverviewActivity activity;
    public final boolean[] selection;
    public final Dialog dialog;

    public ConfirmClickListener(VehicleOverviewActivity activity,
                                boolean[] selection,
                                Dialog dialog) {
        this.activity = activity;
        this.selection = selection;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Element 0 is true only when the first choice was checked; any other state goes to the
        // no-devices dialog.
        if (selection[0]) VehicleOverviewActivity.promptSubscription(activity);
        else AppHelper.showNoDevicesDialog(activity);
        // Runs after either branch, so the dialog is closed whichever path was taken.
        dialog.dismiss();
    }
}
