/*
 * Resizes the owning adapter's current pulse circle on each animation frame to the animator's
 * float value in meters, and does nothing while no circle exists.
 */
package app.geofence.ui;

import android.animation.ValueAnimator;

public class PulseUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final GeofenceListAdapter owner;

    public PulseUpdateListener(GeofenceListAdapter owner) {this.owner = owner;}

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        if (owner.pulseCircle != null) {
            owner.pulseCircle.setRadius((Float)animation.getAnimatedValue());

        }

    }
}
