/*
 * One row of the summary report, read by Gson. For example, a distance of 12500 is 12.5 km, and a
 * runTime of 3725 is 1 h 2 min 5 s.
 */
package in.prilafen.sam.model;

/** One day: distance in metres, times in seconds. */
public class Summary {

    private String date;
    private double distance;
    private int runTime;
    private int idleTime;
    private double maxSpeed;

    public String getDate() {
        return date;
    }

    public double getDistance() {
        return distance;
    }

    public int getRunTime() {
        return runTime;
    }

    public int getIdleTime() {
        return idleTime;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }
}
