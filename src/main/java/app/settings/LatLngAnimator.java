package app.settings;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

// Moves a marker from one position to another as the animation runs.
public final class LatLngAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final LatLngInterpolator lerper;
    public final LatLng from;
    public final LatLng to;
    public final Marker listener;


    public LatLngAnimator(LatLngInterpolator lerper, LatLng from, LatLng to, Marker listener) {
        this.lerper = lerper;
        this.from = from;
        this.to = to;
        this.listener = listener;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        try {
            listener.setPosition(lerper.interpolate(animation.getAnimatedFraction(), from, to));
        } catch (Exception ignored) {
        }

    }
}
