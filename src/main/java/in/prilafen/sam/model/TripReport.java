/*
 * A trip's start and end from reports/trips, kept as strings; the pattern carries no time zone.
 */
package in.prilafen.sam.model;

/** Times are yyyy-MM-dd'T'HH:mm:ss. */
public class TripReport {

    private String startTime;
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
