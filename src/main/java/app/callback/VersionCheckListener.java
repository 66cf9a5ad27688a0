/*
 * Compares the store version published in a Firebase Realtime Database snapshot with the installed
 * app's versionCode. When the published version is higher, it asks VehicleOverviewActivity to
 * prompt for an update. Cancellation of the listener is ignored.
 */
package app.callback;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.prilafen.sam.activities.VehicleOverviewActivity;

public class VersionCheckListener implements ValueEventListener {
    public final VehicleOverviewActivity activity;

    public VersionCheckListener(VehicleOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot remoteConfig) {
        if (null == remoteConfig) return;
        long version = (Long) remoteConfig.child("appStoreVersion").getValue();
        Boolean forcedUpdate = (Boolean) remoteConfig.child("forced").getValue();
        PackageManager manager = activity.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, the method returns without prompting.
        if (null == info) return;
        int installedVersion = info.versionCode;
        // For example, appStoreVersion 12 against an installed versionCode 11 prompts for an
        // update, while 11 or lower does nothing. The isFinishing check keeps the prompt from
        // opening over an activity that is closing.
        if (version > installedVersion && !activity.isFinishing()) VehicleOverviewActivity.promptUpdate(activity);

    }

    @Override
    public void onCancelled(DatabaseError exception) {
    }
}
