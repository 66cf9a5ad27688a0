/*
 * Handles the reply to deleting the safe-zone geofence whose id it holds. A 204 reply refreshes
 * the activity's dates and clears the map when the selected date is today. Any other code shows a
 * failure message and dismisses the progress dialog. After every reply, success or not, the
 * current fragment's anti-theft state is updated for the selected device and this id.
 */
package app.callback;

import android.util.Log;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import app.vehicle.analytics.VehicleOverviewFragment;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.VehicleOverviewActivity;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SafezoneDeleteCallback implements Callback<Void> {
    public final VehicleOverviewActivity activity;
    public final long geofenceId;

    public SafezoneDeleteCallback(VehicleOverviewActivity activity, long geofenceId) {
        this.activity = activity;
        this.geofenceId = geofenceId;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if(HttpURLConnection.HTTP_NO_CONTENT == response.code()) {
            VehicleOverviewActivity.refreshDates(activity);
            if (activity.todayDate.equals(activity.selectedDate)) {
                activity.googleMap.clear();
            }
        } else {
            Toast.makeText(activity,activity.getString(R.string.unsuccesful_deletion_of_safezone),Toast.LENGTH_SHORT).show();
            Log.d(VehicleOverviewActivity.TAG, "onResponse: ");
            AppHelper.dismissProgressDialog();
        }
        ((VehicleOverviewFragment)activity.currentFragment).updateAntiTheft(activity.selectedDevice, geofenceId, activity);
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        AppHelper.logError(t, SafezoneDeleteCallback.class.getSimpleName());
        AppHelper.dismissProgressDialog();
        Toast.makeText(activity,R.string.please_try_again_later,Toast.LENGTH_SHORT).show();
    }
}
