package app.settings;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyleto.prilafen.R;

public class MarkerHolder {

    public long createdAt;
    public String title;
    public b.d.a.a.i.i.c_2 marker;

    public MarkerHolder(b.d.a.a.i.b_2 map, int type, double lat, double longitude, long createdAt, String title) {
        this.createdAt = createdAt;
        this.title = title;

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(b.d.a.a.d.o.v.d(R.drawable.stoppage));
        markerOptions.position(new LatLng(lat, longitude));
        marker = map.a(markerOptions);
    }
}
