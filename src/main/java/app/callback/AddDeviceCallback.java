/*
 * Completes an add-device request made from AddVehicleActivity. A reply that is not a successful
 * 200 shows a retry message and stops. A 200 reply saves the captured photo, clears the demo flag,
 * shows a success message and a restart message, and closes the activity with RESULT_OK. A network
 * failure is logged and shows a connectivity message.
 */
package app.callback;

import android.app.Activity;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.AddVehicleActivity;
import in.prilafen.sam.model.Device;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddDeviceCallback implements Callback<Device> {
    public final AddVehicleActivity activity;

    public AddDeviceCallback(AddVehicleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Device> call, Response<Device> response) {
        // The progress dialog is dismissed on every path: error, success and network failure.
        if(!response.isSuccessful() || HttpURLConnection.HTTP_OK != response.code()) {
            Toast.makeText(activity,activity.getString(R.string.please_try_again_later),Toast.LENGTH_SHORT).show();
            AppHelper.dismissProgressDialog();
            return;
        }
        // The image URI is stored only when a photo was captured, under the new device's id, where the
        // profile screen looks a vehicle's photo up.
        if(null != activity.capturedImageUri) {
            AppHelper.putString(activity, "" + response.body().getId(), activity.capturedImageUri.toString());
        }

        Toast.makeText(activity,activity.getString(R.string.device_added_successfully),Toast.LENGTH_SHORT).show();
        // The demo flag is only stored as false after a 200 reply, so a failed add leaves it
        // unchanged.
        AppHelper.putBoolean(activity,AppConstants.isItDemoKey, false);
        Toast.makeText(activity,activity.getString(R.string.please_restart_the_application),Toast.LENGTH_SHORT).show();
        AppHelper.dismissProgressDialog();
        
        // RESULT_OK lets the launching activity tell a finished add apart from a Back press, which
        // returns RESULT_CANCELED by default.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onFailure(Call<Device> call, Throwable t) {
        AppHelper.logError(t, AddDeviceCallback.class.getSimpleName());
        Toast.makeText(activity, activity.getString(R.string.make_sure_your_internet_working_fine),Toast.LENGTH_SHORT).show();
        AppHelper.dismissProgressDialog();
    }
}
