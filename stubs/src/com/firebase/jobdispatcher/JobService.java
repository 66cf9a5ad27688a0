// Stand-in for Firebase JobDispatcher's JobService: a Service that runs a Job; jobFinished is
// recorded in a static map (test API) for a test, standing in for Play services, to read.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class JobService extends Service {
    /** Test API of this stand-in: each finished job with its needsReschedule flag, in order. */
    public static final Map<JobParameters, Boolean> finished =
            Collections.synchronizedMap(new LinkedHashMap<JobParameters, Boolean>());

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        finished.put(job, needsReschedule);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
