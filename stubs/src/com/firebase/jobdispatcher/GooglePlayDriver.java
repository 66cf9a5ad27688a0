// Stand-in for Firebase JobDispatcher's GooglePlayDriver: there are no Play services here, so
// FirebaseJobDispatcher keeps the jobs for a test to run.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver implements Driver {
    public GooglePlayDriver(Context context) {
    }
}
