/*
 * Click handler that opens the system screen where the user can let this app draw over other apps,
 * then dismisses the prompt dialog.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

public final class ManageOverlayClick implements View.OnClickListener {

    public final Activity activity;
    public final int requestCode;
    public final Dialog dialog;

    public ManageOverlayClick(Activity activity, int requestCode, Dialog dialog) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        // The result comes back to the activity's onActivityResult under requestCode, which the
        // activity can match there.
        activity.startActivityForResult(intent, requestCode);

        dialog.dismiss();
    }

}
