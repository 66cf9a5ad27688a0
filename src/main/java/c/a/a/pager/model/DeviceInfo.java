/*
 * Holds one device's display data in public, mutable fields, filled by three constructors that
 * each set a different subset. All three set name, description, icon, plate number, status and
 * timestamp. The first adds speed, the second adds owner and model, and the third adds latitude
 * and longitude. Fields a constructor skips keep Java defaults: null for objects and 0.0 for
 * doubles.
 */
package c.a.a.pager.model;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class DeviceInfo {
    public String name;
    public String description;
    public double speed;
    public String owner;
    public String plateNumber;
    public int status;
    public Date timestamp;
    public String model;
    public Drawable icon;
    public double latitude;
    public double longitude;

    public DeviceInfo(String name, String description, double speed, Drawable icon, String plateNumber, int status, Date timestamp) {
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.speed = speed;
        this.plateNumber = plateNumber;
        this.status = status;
        this.timestamp = timestamp;
    }

    public DeviceInfo(String name, String description, String owner, String model, Drawable icon, String plateNumber, int status, Date timestamp) {
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.owner = owner;
        this.plateNumber = plateNumber;
        this.status = status;
        this.timestamp = timestamp;
        this.model = model;

    }

    /**
     * Latitude and longitude come before the icon here, and latitude comes before longitude.
     */
    public DeviceInfo(String name, String description, double latitude, double longitude, Drawable icon, String plateNumber, int status, Date timestamp) {
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.latitude = latitude;
        this.plateNumber = plateNumber;
        this.status = status;
        this.timestamp = timestamp;
        this.longitude = longitude;

    }


}
