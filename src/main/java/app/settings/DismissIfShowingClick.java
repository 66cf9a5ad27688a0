/*
 * Click handler that closes the shared AppHelper notice dialog when it is on screen.
 */
package app.settings;

import android.view.View;
import in.prilafen.sam.utils.AppHelper;

public final class DismissIfShowingClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (AppHelper.noticeDialog.isShowing()) {
            AppHelper.noticeDialog.dismiss();
        }
    }
}
