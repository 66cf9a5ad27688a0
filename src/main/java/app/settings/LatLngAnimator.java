/*
 * Update listener that places the marker on each frame at the interpolated point between the fixed
 * from and to positions, using the animator's current fraction.
 */
package app.settings;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

// Moves a marker from one position to another as the animation runs.
public final class LatLngAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final LatLngInterpolator lerper;
    public final LatLng from;
    public final LatLng to;
    public final Marker marker;


    public LatLngAnimator(LatLngInterpolator lerper, LatLng from, LatLng to, Marker marker) {
        this.lerper = lerper;
        this.from = from;
        this.to = to;
        this.marker = marker;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Any exception is swallowed, so a failed frame leaves the marker where it was and the
        // update still returns normally for later frames.
        try {
            marker.setPosition(lerper.interpolate(animation.getAnimatedFraction(), from, to));
        } catch (Exception ignored) {
        }

    }
}
