/*
 * Adds a marker with the stoppage icon at the given coordinates to the map, and keeps it along
 * with a duration and title.
 */
package app.settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyleto.prilafen.R;
import in.prilafen.sam.utils.AppHelper;

public class MarkerHolder {

    public long duration;
    public String title;
    public Marker marker;

    public MarkerHolder(GoogleMap map, int type, double lat, double longitude, long duration, String title) {
        this.duration = duration;
        this.title = title;

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(AppHelper.iconFromResource(R.drawable.stoppage));
        markerOptions.position(new LatLng(lat, longitude));
        // The returned Marker is kept so it can be moved or removed later. The title is held only
        // in the field, not on the marker.
        marker = map.addMarker(markerOptions);
    }
}
