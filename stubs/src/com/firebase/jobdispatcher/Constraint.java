// Stand-in for Firebase JobDispatcher's Constraint: the constraint flags a Job carries.
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
