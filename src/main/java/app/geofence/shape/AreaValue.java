/*
 * Base type for area values, each of which supplies a readable text description.
 */
package app.geofence.shape;

public abstract class AreaValue {

    public abstract String describe();
}
