/*
 * Keys for reading an Event's attribute map through ExtendedModel's getters. Latitude and
 * longitude arrive as Double, so getDouble reads them directly.
 */
package in.prilafen.sam.model;

/** Attribute keys of an Event. */
public class Message {
    public static final String KEY_DEVICE_NAME = "device_name";
    public static final String KEY_OVERSPEED = "overspeed";
    public static final String KEY_GEOFENCE_NAME = "geofence_name";
    public static final String KEY_GEOFENCE_GEOMETRY = "geofence_geometry";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
}
