package in.prilafen.sam.model;

import com.google.gson.Gson;

/** A tracker as read from the server. */
public class ApiDevice extends Device {

    private String validity;

    public String getValidity() {
        return validity;
    }

    /** JSON of the whole attribute map; its "deviceAttributes" entry holds the number/model JSON. */
    public String getDeviceAttributes() {
        return new Gson().toJson(getAttributes());
    }
}
