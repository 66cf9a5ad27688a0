/*
 * Loads the user's settings into SettingsActivity. The fetched User is stored as currentUser, and
 * its overspeed and device-removed flags are shown on two switches. The progress indicator is
 * dismissed on every path, including failure.
 */
package app.callback;

import android.util.Log;
import android.widget.Toast;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.SettingsActivity;
import in.prilafen.sam.model.User;
import in.prilafen.sam.utils.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsCallback implements Callback<User> {
    public final SettingsActivity activity;

    public SettingsCallback(SettingsActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        AppHelper.logError(t, SettingsCallback.class.getSimpleName());
        Toast.makeText(activity, activity.getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
        Log.d(activity.logTag, "onFailure: " + t.toString());
        SettingsActivity.dismissProgress(activity);
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        if (response.code() == 200) {
            activity.currentUser = response.body();
            // Listeners are detached before setChecked and reattached after it. This stops the
            // server values from reaching the activity's change handler as if the user had flipped
            // the switches, so the order matters.
            activity.overspeedSwitch.setOnCheckedChangeListener(null);
            activity.deviceRemoveSwitch.setOnCheckedChangeListener(null);
            activity.overspeedSwitch.setChecked(activity.currentUser.getBoolean(User.KEY_OVERSPEED_STATUS));
            activity.deviceRemoveSwitch.setChecked(activity.currentUser.getBoolean(User.KEY_DEVICE_REMOVED_STATUS));
            activity.overspeedSwitch.setOnCheckedChangeListener(activity);
            activity.deviceRemoveSwitch.setOnCheckedChangeListener(activity);
        } else {
            Toast.makeText(activity, activity.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
        }
        // Reached after both branches, so progress closes on success and on error codes alike.
        SettingsActivity.dismissProgress(activity);
    }
}
