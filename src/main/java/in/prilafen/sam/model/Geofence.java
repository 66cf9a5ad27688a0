/*
 * A safe-zone body for the geofence endpoints. Name, description and area are plain fields, while
 * the enabled flag lives in the attribute map.
 */
package in.prilafen.sam.model;

/** A safe zone; area is "CIRCLE (lat lon, radius)". */
public class Geofence extends ExtendedModel {

    private String name;
    private String description;
    private String area;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * A missing or non-boolean "enabled" value reads as false through getBoolean.
     */
    public boolean isEnabled() {
        return getBoolean("enabled");
    }
}
