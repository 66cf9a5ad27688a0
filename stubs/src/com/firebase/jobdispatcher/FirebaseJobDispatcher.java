// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: scheduled jobs are kept in a static
// list; a test, standing in for Play services, runs a kept job's JobService.
package com.firebase.jobdispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private static final List<Job> scheduled = new CopyOnWriteArrayList<>();

    public FirebaseJobDispatcher(Driver driver) {
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        scheduled.add(job);
        return SCHEDULE_RESULT_SUCCESS;
    }

    /** Test API of this stand-in: the jobs scheduled so far, oldest first (a test may clear it). */
    public static List<Job> scheduledJobs() {
        return scheduled;
    }
}
