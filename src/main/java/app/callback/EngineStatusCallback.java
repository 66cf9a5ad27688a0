/*
 * Sets EngineAccessActivity's layout from the engine state the server reports. On a 200 reply, a
 * status equal to AppConstants.oneValue shows the engine-on layout and one equal to zeroValue
 * shows the engine-off layout. Any other value leaves the layout as it was. A non-200 reply falls
 * back to the on layout and shows a status-unavailable message. Network failures are only logged.
 */
package app.callback;

import android.util.Log;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.EngineAccessActivity;
import in.prilafen.sam.model.EngineStatus;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EngineStatusCallback implements Callback<EngineStatus> {
    public final EngineAccessActivity activity;

    public EngineStatusCallback(EngineAccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<EngineStatus> call, Response<EngineStatus> response) {
        if (response.code() == HttpURLConnection.HTTP_OK) {
            EngineStatus engineStatus = response.body();
            // The switch's listener is removed before the layout changes and put back after. Any
            // change the layout methods make to the switch therefore does not reach the activity
            // as if the user had toggled it.
            if (null != activity.engineSwitch) activity.engineSwitch.setOnCheckedChangeListener(null);

            if (engineStatus.getEngineStatus() == AppConstants.oneValue) {
                activity.showEngineOnLayout();
            } else if (engineStatus.getEngineStatus() == AppConstants.zeroValue) {
                activity.showEngineOffLayout();
            }
            if (null != activity.engineSwitch) activity.engineSwitch.setOnCheckedChangeListener(activity);
        } else {
            if (null != activity.engineSwitch) activity.engineSwitch.setOnCheckedChangeListener(null);
            activity.showEngineOnLayout();
            if (null != activity.engineSwitch) activity.engineSwitch.setOnCheckedChangeListener(activity);
            Toast.makeText(activity, R.string.engine_status_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call<EngineStatus> call, Throwable t) {
        AppHelper.logError(t, EngineStatusCallback.class.getSimpleName());
        Log.d(activity.TAG, "onFailure: " + t.toString());
    }
}
