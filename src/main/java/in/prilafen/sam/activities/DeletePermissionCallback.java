/*
 * Receives the server's reply to a delete request. A 200 reloads the selected vehicle's viewers by
 * walking from the confirm listener to the click listener, its adapter and the activity; a failed
 * call is only logged.
 */
package in.prilafen.sam.activities;

import in.prilafen.sam.utils.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeletePermissionCallback implements Callback<Void> {
    public final ConfirmDeleteListener confirmDeleteListener;

    public DeletePermissionCallback(ConfirmDeleteListener confirmDeleteListener) {
        this.confirmDeleteListener = confirmDeleteListener;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Any other status is ignored, so the list stays as drawn.
        if (response.code() == 200)
            confirmDeleteListener.deleteClickListener.adapter.activity.loadPermissions();
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        AppHelper.logError(t, DeletePermissionCallback.this.getClass().getSimpleName());
    }
}
