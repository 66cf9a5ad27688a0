/*
 * Account body for registration, profile update and password change. The three KEY_ constants name
 * attribute-map entries, which are read through the ExtendedModel getters.
 */
package in.prilafen.sam.model;

/** The account; email holds the phone number. */
public class User extends ExtendedModel {

    public static final String KEY_OVERSPEED_STATUS = "overspeedStatus";
    public static final String KEY_SPEED_LIMIT = "speedLimit";
    public static final String KEY_DEVICE_REMOVED_STATUS = "deviceRemovedStatus";

    private String name;
    private String email;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Password has no getter, so it is only written into outgoing JSON.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
