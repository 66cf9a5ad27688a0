/*
 * Reports the result of saving the over-speed limit as a toast. HTTP 200 confirms, any other code
 * asks the user to retry, and a transport failure is logged and reported as a connectivity
 * problem. The returned User body is not read.
 */
package app.settings;

import android.content.Context;
import android.widget.Toast;

import com.cyleto.prilafen.R;

import in.prilafen.sam.model.User;
import in.prilafen.sam.utils.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public final class SpeedLimitCallback implements Callback<User> {
    public final Context context;

    public SpeedLimitCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        AppHelper.logError(t, SpeedLimitCallback.class.getSimpleName());
        Toast.makeText(context, context.getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        // Only exactly 200 is treated as success.
        if (response.code() == 200) {
            Toast.makeText(context, "OverSpeed Limit has been set", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
        }
    }
}
