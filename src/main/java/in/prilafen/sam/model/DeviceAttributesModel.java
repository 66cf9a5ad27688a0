/*
 * Gson pulls the deviceAttributes entry out as a string of nested JSON.
 */
package in.prilafen.sam.model;

public class DeviceAttributesModel {

    private String deviceAttributes;

    public String getDeviceAttributes() {
        return deviceAttributes;
    }
}
