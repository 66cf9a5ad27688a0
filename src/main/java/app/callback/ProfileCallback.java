/*
 * Handles the profile fetch. On 200 it caches the user's name under usernameKey, shows it and
 * reloads the profile bitmap. The bitmap comes from the URI stored under userId + "UserImage", the
 * same key ProfileImageClickListener passes to pickImage for non-demo users. Network failures are
 * only logged, with no message to the user.
 */
package app.callback;

import android.widget.Toast;

import com.cyleto.prilafen.R;

import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.ProfileActivity;
import in.prilafen.sam.model.User;
import in.prilafen.sam.utils.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileCallback implements Callback<User> {
    public final ProfileActivity activity;

    public ProfileCallback(ProfileActivity activity) {this.activity = activity;}

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        AppHelper.logError(t, ProfileCallback.class.getSimpleName());
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        // Only the status code is checked before the body is read.
        if (response.code() == 200) {
            //save name
            final User user = response.body();
            AppHelper.putString(activity, AppConstants.usernameKey, user.getName());
            activity.userNameText.setText(user.getName());
            String uri = AppHelper.getString(activity, AppConstants.userId + "UserImage");
            // The bitmap is kept on the activity and applied only when loading returns non-null.
            // Otherwise the current image stays.
            activity.profileBitmap = AppHelper.loadBitmap(uri, activity);
            if (null != activity.profileBitmap) {
                activity.profileImage.setImageBitmap(activity.profileBitmap);
            }
        } else {
            //show message
            Toast.makeText(activity, activity.getString(R.string.username_not_available), Toast.LENGTH_SHORT).show();
        }
    }
}
