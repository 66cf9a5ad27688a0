/*
 * Last step of account creation. On a 200 it shows a success toast, registers the device token
 * with the stored credentials and finishes RegisterActivity. Other codes and network failures only
 * show a toast and leave the activity open, so the user can retry.
 */
package app.callback;

import android.widget.Toast;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.RegisterActivity;
import in.prilafen.sam.model.User;
import in.prilafen.sam.utils.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterCallback implements Callback<User> {
    public final RegisterActivity activity;
    /**
     * The Base64-encoded phone:password string built by RegisterOtpCallback, handed unchanged to
     * registerDeviceToken.
     */
    public final String credentials;

    public RegisterCallback(RegisterActivity activity, String credentials) {
        this.activity = activity;
        this.credentials = credentials;
    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        AppHelper.logError(t, RegisterCallback.class.getSimpleName());
        Toast.makeText(activity, activity.getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {

        // Both isSuccessful and code 200 are required. Any other response shows the try-again
        // toast.
        if (response.isSuccessful() && response.code() == 200) {
            Toast.makeText(activity, activity.getString(R.string.account_created_successfully), Toast.LENGTH_SHORT).show();
            activity.registerDeviceToken(credentials);
            activity.finish();
        } else {
            Toast.makeText(activity, activity.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
        }
    }
}
