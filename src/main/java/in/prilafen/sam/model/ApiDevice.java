package in.prilafen.sam.model;

import com.google.gson.Gson;

/** A tracker as read from the server. */
public class ApiDevice extends Device {

    private String validity;

    public String getValidity() {
        return validity;
    }

    /** JSON of the whole attribute map ("{}" when the server sends none); its "deviceAttributes" entry holds the number/model JSON. */
    public String getDeviceAttributes() {
        return getAttributes() == null ? "{}" : new Gson().toJson(getAttributes());
    }
}
