// Stand-in for Google Maps Android API's UiSettings: takes the map's control switches; nothing is drawn, so none is kept.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
