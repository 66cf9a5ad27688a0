package app.callback;

import android.app.Dialog;
import android.view.View;

import in.prilafen.sam.activities.VehicleOverviewActivity;

public class DismissClickListener2 implements View.OnClickListener {
    public final Dialog dialog;

    public DismissClickListener2(VehicleOverviewActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
