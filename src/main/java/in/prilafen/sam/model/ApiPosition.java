/*
 * Gson fills one of these for each route point of the positions reply; time stays an unparsed
 * string for callers to convert.
 */
package in.prilafen.sam.model;

/** A route point; time is yyyy-MM-dd'T'HH:mm:ss. */
public class ApiPosition {

    private double latitude;
    private double longitude;
    private String time;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }
}
