/*
 * Receives the device list fetched when the anti-theft control is tapped and passes it to the
 * fragment, which picks the current device and shows the anti-theft dialog. Every outcome closes
 * the progress dialog. A non-200 reply or a network failure shows a short toast instead.
 */
package app.vehicle.analytics;

import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import com.cyleto.prilafen.R;

import in.prilafen.sam.model.ApiDevice;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleListCallback implements Callback<List<ApiDevice>> {

    public final VehicleOverviewFragment fragment;

    public VehicleListCallback(VehicleOverviewFragment vehicleOverviewFragment) {
        this.fragment = vehicleOverviewFragment;
    }

    @Override
    public void onResponse(Call<List<ApiDevice>> call, Response<List<ApiDevice>> response) {
        if (response.code() == 200) {
            AppHelper.dismissProgressDialog();
            List<ApiDevice> deviceList = response.body();
            // A 200 reply with no body stops here with no dialog and no message, though the
            // progress dialog is already closed.
            if (deviceList == null)
                return;
            VehicleOverviewFragment.updateDeviceList(fragment, deviceList);
        } else {
            Toast.makeText(fragment.activity, fragment.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
            AppHelper.dismissProgressDialog();
        }

    }

    @Override
    public void onFailure(Call<List<ApiDevice>> call, Throwable t) {
        AppHelper.logError(t, VehicleListCallback.class.getSimpleName());
        Toast.makeText(fragment.activity, fragment.getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
        AppHelper.dismissProgressDialog();

    }
}
