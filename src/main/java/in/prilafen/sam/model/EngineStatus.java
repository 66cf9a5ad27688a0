/*
 * Body of the engine endpoints: callers set deviceId and type before posting. engineStatus has no
 * setter, so it is only read from replies.
 */
package in.prilafen.sam.model;

/** type is engineStop or engineResume; engineStatus is 0 or 1. */
public class EngineStatus {

    private long deviceId;
    private String type;
    private int engineStatus;

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getEngineStatus() {
        return engineStatus;
    }
}
