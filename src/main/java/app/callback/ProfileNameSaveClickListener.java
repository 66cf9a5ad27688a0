/*
 * Save handler for the name-edit dialog. It passes the entered text to
 * ProfileActivity.loadUserDetailFor and then closes the dialog.
 */
package app.callback;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import in.prilafen.sam.activities.ProfileActivity;

public class ProfileNameSaveClickListener implements View.OnClickListener {
    public final ProfileActivity activity;
    public final EditText text;
    public final Dialog dialog;

    public ProfileNameSaveClickListener(ProfileActivity activity, EditText text, Dialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The input is trimmed first. For example, "  abc  " is sent as "abc", and an all-space
        // field is sent as "".
        ProfileActivity.loadUserDetailFor(activity, text.getText().toString().trim());
        dialog.dismiss();
    }
}
