package app.geofence.ui;

import android.content.Context;
import android.widget.Toast;

import b.d.a.a.d.o.v;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.GeofenceActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteCallback implements Callback<Void> {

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
            if (owner.context instanceof GeofenceActivity){((GeofenceActivity) owner.context).refreshGeofenceList(); }
            v.a();
        }else{
            Toast.makeText(owner.context, owner.context.getString(R.string.unsuccesful_deletion_of_safezone), Toast.LENGTH_SHORT).show();
            v.a();
        }

    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        v.a(t, DeleteCallback.class.getSimpleName());
        v.a();
        Toast.makeText(owner.context, R.string.please_try_again_later, Toast.LENGTH_SHORT).show();
    }
}
