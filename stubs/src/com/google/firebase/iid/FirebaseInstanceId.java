// Stand-in for Firebase's FirebaseInstanceId: an id and token made on the device (random UUIDs) and kept
// in SharedPreferences of its own; no server is asked.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        try {
            // As the library finds the app itself, this finds the running Application.
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            SharedPreferences prefs = app.getSharedPreferences("stand_in_instance_id", Context.MODE_PRIVATE);
            if (!prefs.contains("token")) {
                prefs.edit().putString("id", UUID.randomUUID().toString())
                        .putString("token", UUID.randomUUID().toString()).commit();
            }
            return new Task<>(new InstanceIdResult(prefs.getString("id", null), prefs.getString("token", null)), null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return new Task<>(null, e);
        }
    }
}
