/*
 * Handles the login response through the LoginHandler's activity. A 200 stores the login state,
 * logs the user identifier to Crashlytics, opens the vehicle overview and finishes the login
 * screen, so Back does not return to it. Other codes show a generic error. Network failures show a
 * connectivity toast and log the request URL.
 */
package app.callback;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cyleto.prilafen.R;

import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.LoginActivity;
import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.utils.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCallback implements Callback<Void> {
    public final LoginActivity.LoginHandler owner;

    public LoginCallback(LoginActivity.LoginHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        AppHelper.logError(t, LoginCallback.class.getSimpleName());
        Toast.makeText(owner.activity, owner.activity.getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
        Log.d(owner.activity.logTag, "onFailure: " + call.request().url());
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {

        // The code must be exactly 200 as well as successful. Any other 2xx code shows the error
        // toast.
        if (response.code() == 200 && response.isSuccessful()) {
            //login successful
            //save user phone and login state
            AppHelper.putString(owner.activity, AppConstants.userPhoneNumberKey, owner.activity.userEmail);
            AppHelper.putBoolean(owner.activity, AppConstants.userLoggedInKey, true);
            // A real login always clears the demo flag.
            AppHelper.putBoolean(owner.activity, AppConstants.isItDemoKey, false);
            Crashlytics.log(owner.activity.userEmail);

            // hasDeviceKey mirrors vehicleCount, so the count must already be set when the
            // response arrives. For example, 2 stores true and 0 stores false.
            if (owner.activity.vehicleCount != 0) {
                AppHelper.putBoolean(owner.activity, AppConstants.hasDeviceKey, true);
            } else {
                AppHelper.putBoolean(owner.activity, AppConstants.hasDeviceKey, false);
            }
            // The next screen is started before this one is finished.
            owner.activity.startActivity(new Intent(owner.activity, VehicleOverviewActivity.class));
            owner.activity.finish();
        } else {
            Toast.makeText(owner.activity, owner.activity.getString(R.string.some_error), Toast.LENGTH_SHORT).show();
        }
    }


}
