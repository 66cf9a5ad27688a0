/*
 * Animates a map marker's rotation frame by frame. Each run works out progress from the start
 * time, sets the marker's rotation, and posts itself back on the handler until the interpolated
 * progress reaches 1.
 */
package app.settings;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.Marker;

public final class InterpolationRunnable implements Runnable {
    public final long startTime;
    public final Interpolator interpolator;
    public final double rotation;
    public final float deltaRotation;
    public final Marker marker;
    public final Handler handler;


    public InterpolationRunnable(long startTime, Interpolator interpolator, double rotation, float deltaRotation, Marker marker, Handler handler) {
        this.startTime = startTime;
        this.interpolator = interpolator;
        this.rotation = rotation;
        this.deltaRotation = deltaRotation;
        this.marker = marker;
        this.handler = handler;

    }

    @Override
    public void run() {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        // The duration is fixed at 500 ms, so 250 ms elapsed gives an input of 0.5.
        float t = interpolator.getInterpolation(elapsed / 500.0F);
        // Blends from deltaRotation at t = 0 to rotation at t = 1. For example, rotation 90,
        // deltaRotation 0 and t 0.5 give 45.
        double interpolatedRotation = t * rotation + (1 - t) * deltaRotation;
        final float angle = (float) interpolatedRotation;
        // Angles below -180 are halved before they are applied.
        if (-angle > 180) {
            marker.setRotation((float) interpolatedRotation / 2);
        } else {
            marker.setRotation((float) interpolatedRotation);
        }
        if (t < 1.0) {
            // Waits about 16 ms between frames, and repeats only while t stays below 1.
            handler.postDelayed(this, 16);
        }
    }
}
