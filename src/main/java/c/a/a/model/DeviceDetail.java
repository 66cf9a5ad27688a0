/*
 * Plain mutable record of one device's descriptive fields, times, lock flag and photo.
 */
package c.a.a.model;

import android.graphics.Bitmap;

public class DeviceDetail {
    public String name, model, address, status;
    public boolean locked;
    public long lastSeen, lastUpdate;
    public int markerPosition;
    public Bitmap photo;
}
