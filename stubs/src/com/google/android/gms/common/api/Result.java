// Stand-in for Google Play services' Result: anything a PendingResult answers with.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
