package app.settings;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.LatLng;

import b.d.a.a.i.i.c_2;

// Moves a marker from one position to another as the animation runs.
public final class LatLngAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final LatLngInterpolator lerper;
    public final LatLng from;
    public final LatLng to;
    public final c_2 listener;


    public LatLngAnimator(LatLngInterpolator lerper, LatLng from, LatLng to, c_2 listener) {
        this.lerper = lerper;
        this.from = from;
        this.to = to;
        this.listener = listener;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        try {
            listener.a(lerper.interpolate((float) animation.getAnimatedFraction(), from, to));
        } catch (Exception ignored) {
        }

    }
}
