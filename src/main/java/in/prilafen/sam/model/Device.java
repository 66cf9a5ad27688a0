package in.prilafen.sam.model;

/** A tracker as sent to the server (POST and PUT devices). */
public class Device extends ExtendedModel {

    private String name;
    private String uniqueId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
