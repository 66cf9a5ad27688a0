/*
 * Write-only body for geofences/link that pairs a device with a geofence; an id left unset is sent
 * as 0.
 */
package in.prilafen.sam.model;

public class GeofenceMapPojo {

    private long deviceId;
    private long geofenceId;

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setGeofenceId(long geofenceId) {
        this.geofenceId = geofenceId;
    }
}
