/*
 * Handles the reply to an engine-status request for the selected vehicle. It stores 0 or 1 under
 * the engine-status key and, when the overview page and its engine button exist, paints that
 * button with the off ring or the seafoam ring. A 200 reply whose status equals
 * AppConstants.zeroValue stores 0. Any other 200 status, and any 204 reply, stores 1. Other status
 * codes change nothing, and a network failure is logged and shown as a toast.
 */
package app.callback;

import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.cyleto.prilafen.R;

import c.a.a.constants.AppConstants;
import app.vehicle.analytics.VehicleOverviewFragment;
import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.model.EngineStatus;
import in.prilafen.sam.utils.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OverviewEngineStatusCallback implements Callback<EngineStatus> {
    public final VehicleOverviewActivity activity;

    public OverviewEngineStatusCallback(VehicleOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<EngineStatus> call, Response<EngineStatus> response) {
        if (response.code() == 200) {
            EngineStatus engineStatus = response.body();
            // A missing body is given status 1 instead of being dereferenced, and is then compared
            // like any other value.
            long status = engineStatus != null ? engineStatus.getEngineStatus() : 1;
            if (status == AppConstants.zeroValue) {
                AppHelper.putInt(activity, AppConstants.engineStatusKey, 0);
                // The cast assumes the current page is a VehicleOverviewFragment. When its button
                // is still null, only the stored value changes.
                if (activity.currentFragment != null &&
                        ((VehicleOverviewFragment) activity.currentFragment).engineAccessButton != null) {
                    ((VehicleOverviewFragment) activity.currentFragment).engineAccessButton
                            .setBackground(ContextCompat.getDrawable(activity, R.drawable.controls_engine_off_ring));
                }
            } else {
                if (activity.currentFragment != null &&
                        ((VehicleOverviewFragment) activity.currentFragment).engineAccessButton != null) {
                    ((VehicleOverviewFragment) activity.currentFragment).engineAccessButton
                            .setBackground(ContextCompat.getDrawable(activity, R.drawable.controls_seafoam_color_ring));
                }
                AppHelper.putInt(activity, AppConstants.engineStatusKey, 1);
            }
        } else if (response.code() == 204) {
            // 204 (No Content) is handled like an "on" status: the seafoam ring is shown and 1 is
            // stored.
            if (activity.currentFragment != null &&
                    ((VehicleOverviewFragment) activity.currentFragment).engineAccessButton != null) {
                ((VehicleOverviewFragment) activity.currentFragment).engineAccessButton
                        .setBackground(ContextCompat.getDrawable(activity, R.drawable.controls_seafoam_color_ring));
            }
            AppHelper.putInt(activity, AppConstants.engineStatusKey, 1);
        }
    }

    @Override
    public void onFailure(Call<EngineStatus> call, Throwable t) {
        // Nothing is stored on failure, so the previous engine-status value stays.
        AppHelper.logError(t, OverviewEngineStatusCallback.class.getSimpleName());
        Toast.makeText(activity, R.string.make_sure_you_have_a_internet_connection, Toast.LENGTH_SHORT).show();
    }
}
