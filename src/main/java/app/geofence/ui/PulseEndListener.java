package app.geofence.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Removes the pulse circle from the map when its animation ends (or is cancelled for a new one). */
public class PulseEndListener extends AnimatorListenerAdapter {

    public final GeofenceListAdapter owner;

    public PulseEndListener(GeofenceListAdapter owner) {this.owner = owner;}

    @Override
    public void onAnimationEnd(Animator animation) {

        if (owner.pulseCircle != null) {
            owner.pulseCircle.remove();
            owner.pulseCircle = null;
        }

    }
}
