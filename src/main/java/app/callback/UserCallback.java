/*
 * Loads the signed-in user's profile into VehicleOverviewActivity. On a 200 reply it saves the
 * name under usernameKey, sets the global AppConstants.userId and shows the name. It then loads
 * the photo whose path is stored under a key built from that id. A non-200 reply shows a
 * name-unavailable message, and failures are only logged.
 */
package app.callback;

import android.graphics.Bitmap;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.model.User;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserCallback implements Callback<User> {
    public final VehicleOverviewActivity activity;

    public UserCallback(VehicleOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        if(HttpURLConnection.HTTP_OK != response.code()) {
            Toast.makeText(activity, activity.getString(R.string.username_not_available),Toast.LENGTH_SHORT).show();
            return;
        }
        User user = response.body();
        AppHelper.putString(activity,AppConstants.usernameKey,user.getName());
        // From here on, userId holds the signed-in user's id. The image key below is built from it,
        // e.g. id 42 gives "42UserImage".
        AppConstants.userId = user.getId();
        activity.userNameView.setText(user.getName());
        String userImagePath = AppHelper.getString(activity, AppConstants.userId + "UserImage");
        Bitmap bitmap = AppHelper.loadBitmap(userImagePath,activity);
        // A null bitmap leaves the image view's current picture in place.
        if(null != bitmap) activity.userImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        AppHelper.logError(t, UserCallback.class.getSimpleName());
    }
}
