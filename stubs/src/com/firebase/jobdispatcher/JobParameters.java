// Stand-in for Firebase JobDispatcher's JobParameters: what a JobService is given to run.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getService();

    String getTag();

    Bundle getExtras();
}
