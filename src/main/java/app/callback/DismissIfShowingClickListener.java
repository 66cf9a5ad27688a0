/*
 * Closes the given dialog on a click, but only while it is still showing, so a second click or an
 * already closed dialog does nothing.
 */
package app.callback;

import android.app.Dialog;
import android.view.View;

import in.prilafen.sam.activities.VehicleOverviewActivity;

public class DismissIfShowingClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissIfShowingClickListener(VehicleOverviewActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
