/*
 * Click handler that closes the dialog it was given, but only when that dialog is currently on
 * screen.
 */
package app.settings;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissClick implements View.OnClickListener {

    public final Dialog dialog;

    public DialogDismissClick(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
