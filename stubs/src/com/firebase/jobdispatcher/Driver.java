// Stand-in for Firebase JobDispatcher's Driver: the scheduler a FirebaseJobDispatcher hands jobs to.
package com.firebase.jobdispatcher;

public interface Driver {
}
