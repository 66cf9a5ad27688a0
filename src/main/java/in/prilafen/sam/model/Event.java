package in.prilafen.sam.model;

/** A notification event; serverTime is yyyy-MM-dd'T'HH:mm:ss, details are attributes (keys in Message). */
public class Event extends ExtendedModel {

    private String type;
    private String serverTime;

    public String getType() {
        return type;
    }

    public String getServerTime() {
        return serverTime;
    }
}
