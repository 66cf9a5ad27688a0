package app.callback;

import android.view.View;

import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.ProfileActivity;

public class ProfileImageClickListener implements View.OnClickListener {
    public final ProfileActivity activity;

    public ProfileImageClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isDemo) {//user already has profile image, so fetch it
            activity.pickImage(AppConstants.deviceUserImageKey);
        } else {//add profile image by user
            activity.pickImage(AppConstants.userId + "UserImage");
        }
    }
}
