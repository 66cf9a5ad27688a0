/*
 * Fills DeviceRechargeActivity's device list from the server. A successful 200 builds a new
 * DeviceAdapter, stores it in the activity's adapter field and sets it on the given RecyclerView.
 * Any other reply, or a network failure, shows a retry message and leaves the list as it was.
 */
package app.list.callbacks;

import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.cyleto.prilafen.DeviceRechargeActivity;
import com.cyleto.prilafen.R;

import in.prilafen.sam.model.ApiDevice;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceListCallback implements Callback<List<ApiDevice>> {
    public final DeviceRechargeActivity activity;
    public final RecyclerView recyclerView;

    public DeviceListCallback(DeviceRechargeActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onResponse(Call<List<ApiDevice>> call, Response<List<ApiDevice>> response) {
        if(!response.isSuccessful() || HttpURLConnection.HTTP_OK != response.code()) {
            Toast.makeText(activity,activity.getString(R.string.please_try_again_later),Toast.LENGTH_SHORT).show();
            return;
        }
        List<ApiDevice> devices = response.body();
        // Assigning activity.adapter replaces whatever adapter the activity held before.
        activity.adapter = activity.new DeviceAdapter(devices);
        recyclerView.setAdapter(activity.adapter);
    }

    @Override
    public void onFailure(Call<List<ApiDevice>> call, Throwable t) {
        Toast.makeText(activity,activity.getString(R.string.please_try_again_later),Toast.LENGTH_SHORT).show();
    }
}
