package in.prilafen.sam.model;

/** Lets the viewer (by phone number) follow the owner's device. */
public class TrackingPermission {

    private long id;
    private long deviceId;
    private long ownerId;
    public String viewerEmail;
    public String viewerName;

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setViewerEmail(String viewerEmail) {
        this.viewerEmail = viewerEmail;
    }
}
