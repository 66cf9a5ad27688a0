/*
 * Click handler that dismisses its dialog without first checking whether the dialog is showing.
 */
package app.settings;

import android.app.Dialog;
import android.view.View;

public final class DismissClick implements View.OnClickListener {

    public final Dialog dialog;

    public DismissClick(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
