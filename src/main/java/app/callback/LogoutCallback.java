/*
 * Finishes a logout started from VehicleOverviewActivity. Only a successful 200 clears the stored
 * session and the in-memory user id, opens LoginActivity and finishes the overview screen. Any
 * other reply keeps the user signed in. Network failures dismiss the progress dialog and show a
 * connectivity message.
 */
package app.callback;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.LoginActivity;
import in.prilafen.sam.activities.VehicleOverviewActivity;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutCallback implements Callback<Void> {
    public final VehicleOverviewActivity activity;

    public LogoutCallback(VehicleOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if(!response.isSuccessful() || HttpURLConnection.HTTP_OK != response.code()) {
            // The raw code and body are appended to the message. For example, a 500 reply with no
            // body shows the retry text followed by "500null".
            Toast.makeText(activity,activity.getString(R.string.please_try_again_later) + response.code() + response.body() ,Toast.LENGTH_LONG).show();
            Log.d(VehicleOverviewActivity.TAG, "onResponse: " + response.body() + response.code());
            return;
        }
        // These run before the login screen starts, so it sees the logged-in flag false and
        // userId at -1.
        AppHelper.putBoolean(activity, AppConstants.userLoggedInKey,false);
        AppHelper.clearSession(activity);
        AppConstants.userId = -1L;
        activity.startActivity(new Intent(activity, LoginActivity.class));
        Log.d("LoginActivity", "onResponse: loggedout");
        // Finishing after startActivity takes the overview screen off the back stack, so Back from
        // the login screen does not return to it.
        activity.finish();
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        AppHelper.logError(t, LogoutCallback.class.getSimpleName());
        AppHelper.dismissProgressDialog();
        Toast.makeText(activity, activity.getString(R.string.make_sure_your_internet_working_fine),Toast.LENGTH_SHORT).show();
    }
}
