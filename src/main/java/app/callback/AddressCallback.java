/*
 * Fills the geofence screen's location label from an AddressModel response. On success it shows
 * the first result's formatted address. A network failure, a non-200 code, a null body or an empty
 * result list all write the same unable-to-fetch string to activity.locationText. Each outcome
 * therefore updates the label once.
 */
package app.callback;

import android.util.Log;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.GeofenceActivity;
import in.prilafen.sam.model.AddressModel;
import in.prilafen.sam.utils.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressCallback implements Callback<AddressModel> {
    public final GeofenceActivity activity;

    public AddressCallback(GeofenceActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onFailure(Call<AddressModel> call, Throwable t) {
        // The failure is reported through AppHelper and also logged under the activity's tag
        // before the fallback text is shown.
        AppHelper.logError(t, AddressCallback.class.getSimpleName());
        Log.d(activity.logTag, "onFailure: " + t.toString());
        //show cannot fetch address
        activity.locationText.setText(activity.getString(R.string.unable_to_fetch_address));
    }

    @Override
    public void onResponse(Call<AddressModel> call, Response<AddressModel> response) {
        if (response.code() == 200) {
            // The null check on the body keeps this debug line from throwing before the model is
            // checked below.
            Log.d(activity.logTag, "onResponse: " + call.request() + "   " + (response.body() == null ? null : response.body().getResults()));
            //address may be fetched successfully
            AddressModel model = response.body();
            // Only index 0 is used when several results arrive. A null body and a zero-size list
            // both take the fallback branch.
            if (model != null && model.getResults().size() != 0) {
                activity.locationText.setText(model.getResults().get(0).getFormatted_address());
            } else {
                activity.locationText.setText(activity.getString(R.string.unable_to_fetch_address));
            }

        } else {
            Log.d(activity.logTag, "onResponse: " + response.code() + response.errorBody() + response.raw());
            //address may not be fetched
            activity.locationText.setText(activity.getString(R.string.unable_to_fetch_address));
        }
    }
}
