/*
 * Attached to each row's delete icon. A tap shows a yes/no dialog with a bold title. YES passes
 * this object to ConfirmDeleteListener, which reads the adapter and position back from it.
 */
package in.prilafen.sam.activities;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;

public class DeleteClickListener implements View.OnClickListener {
    public final ShareLocationActivity.PermissionAdapter adapter;
    public final int position;

    public DeleteClickListener(ShareLocationActivity.PermissionAdapter permissionAdapter, int i) {
        adapter = permissionAdapter;
        position = i;
    }

    @Override
    public void onClick(View v) {
        Spannable message = new SpannableString("Confirm Delete");
        // The span runs from 0 to the full length, so the whole title is bold; EXCLUSIVE_EXCLUSIVE
        // keeps text added at either edge unstyled.
        message.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The adapter's enclosing activity is used as the dialog context, because a dialog needs
        // an activity window.
        new AlertDialog.Builder(adapter.activity)
                .setTitle(message)
                .setMessage("Are you sure you want remove this subscriber!?")
                .setPositiveButton("YES", new ConfirmDeleteListener(this))
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // NO only closes the dialog; no request is made.
                        dialog.cancel();
                    }
                })
                .show();
    }
}
