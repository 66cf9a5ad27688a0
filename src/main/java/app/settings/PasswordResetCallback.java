/*
 * Handles the update-password response. On HTTP 200 it confirms, closes the dialog and, unless
 * already on the login screen, clears the session and restarts at LoginActivity. Any other outcome
 * shows a retry or connectivity toast, and every path dismisses the progress dialog.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.LoginActivity;
import in.prilafen.sam.utils.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public final class PasswordResetCallback implements Callback<Void> {
    public final Context context;
    public final Dialog dialog;

    public PasswordResetCallback(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        AppHelper.logError(t, PasswordResetCallback.class.getSimpleName());
        Toast.makeText(context, context.getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
        AppHelper.dismissProgressDialog();
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Only exactly 200 counts as success; other 2xx codes get the retry toast.
        if (response.code() == 200) {
            Toast.makeText(context, R.string.reset_successfully, Toast.LENGTH_LONG).show();
            dialog.dismiss();
            // The context must be an Activity here because it is cast in order to finish it. On
            // LoginActivity the session is left as is.
            if (!(context instanceof LoginActivity)) {
                AppHelper.clearSession(context);
                ((Activity) context).finish();
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        } else {
            Toast.makeText(context, context.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
        }
        AppHelper.dismissProgressDialog();
    }
}
