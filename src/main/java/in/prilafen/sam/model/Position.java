/*
 * Latest fix of a vehicle as returned by positions/latest. Gson fills the fields, and any key the
 * reply lacks stays 0 or false.
 */
package in.prilafen.sam.model;

public class Position {

    private double latitude;
    private double longitude;
    private double course;
    private double speed;
    private boolean ignitionOn;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getCourse() {
        return course;
    }

    public double getSpeed() {
        return speed;
    }

    public boolean isIgnitionOn() {
        return ignitionOn;
    }
}
