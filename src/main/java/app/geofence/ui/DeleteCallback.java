/*
 * Handles the server's reply to a geofence delete request sent from GeofenceListAdapter. On a
 * successful response it removes the row at the position captured when the request was made,
 * notifies the adapter and asks a GeofenceActivity host to reload its list. An unsuccessful
 * response or a transport failure shows a toast instead, and every path dismisses the progress
 * dialog the adapter opened before sending.
 */
package app.geofence.ui;

import android.content.Context;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.GeofenceActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteCallback implements Callback<Void> {

    /**
     * Index into owner.geofences taken when the user confirmed deletion; removal assumes it still
     * names the same row.
     */
    public final int position;
    public final GeofenceListAdapter owner;

    public DeleteCallback(GeofenceListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()){
            owner.geofences.remove(position);
            owner.notifyItemRemoved(position);
            owner.notifyItemRangeChanged(position, owner.geofences.size());
            owner.notifyDataSetChanged();
            // Only a GeofenceActivity host is asked to reload; with any other context only the
            // local removal shows.
            if (owner.context instanceof GeofenceActivity){((GeofenceActivity) owner.context).refreshGeofenceList(); }
            AppHelper.dismissProgressDialog();
        }else{
            Toast.makeText(owner.context, owner.context.getString(R.string.unsuccesful_deletion_of_safezone), Toast.LENGTH_SHORT).show();
            AppHelper.dismissProgressDialog();
        }

    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        AppHelper.logError(t, DeleteCallback.class.getSimpleName());
        AppHelper.dismissProgressDialog();
        Toast.makeText(owner.context, R.string.please_try_again_later, Toast.LENGTH_SHORT).show();
    }
}
