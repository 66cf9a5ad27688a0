// Stand-in for Google Maps Android API's BitmapDescriptor: names the image of a marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    // The stand-in's inspection API: the drawable id (0 if none) or the bitmap it was made from.
    public final int resourceId;
    public final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
