/*
 * Click handler that closes the shared AppHelper retry dialog when it is currently showing.
 */
package app.settings;

import android.view.View;
import in.prilafen.sam.utils.AppHelper;

public final class DismissProgressClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (AppHelper.retryDialog.isShowing()) {
            AppHelper.retryDialog.dismiss();
        }
    }
}
