/*
 * On a click, cancels the dialog first, then asks the system for the login screen's required
 * permissions with request code 100. The result comes back to that activity's
 * onRequestPermissionsResult.
 */
package app.callback;

import android.app.Dialog;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import in.prilafen.sam.activities.LoginActivity;

public class PermissionRequestClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final Dialog dialog;

    public PermissionRequestClickListener(LoginActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        ActivityCompat.requestPermissions(activity, activity.requiredPermissions, 100);
    }
}
