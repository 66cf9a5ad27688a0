/*
 * Finds a point between two coordinates for a fraction from 0 to 1, and provides one linear
 * implementation.
 */
package app.settings;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class LinearInterpolator implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double latitude = (to.latitude - from.latitude) * fraction + from.latitude;
            double dlon = to.longitude - from.longitude;
            // take the shorter way across the 180th meridian
            if (Math.abs(dlon) > 180) {
                // For example, going from 170 to -170 gives dlon -340, which becomes 20, so
                // fraction 0.5 lands at 180.
                dlon +=(Math.signum(dlon) * -360);
            }
            double longitude = dlon * fraction + from.longitude;
            return new LatLng(latitude, longitude);
        }
    }
}
