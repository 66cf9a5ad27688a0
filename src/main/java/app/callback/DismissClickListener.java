/*
 * Click listener that only dismisses the Dialog it was built with, whatever view was clicked.
 */
package app.callback;

import android.app.Dialog;
import android.view.View;

import in.prilafen.sam.activities.ProfileActivity;

public class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissClickListener(ProfileActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
