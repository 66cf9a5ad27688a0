/*
 * Write-only body for both posting and deleting a push token. Gson omits any string left unset,
 * while platform defaults to 0.
 */
package in.prilafen.sam.model;

/** Links a push token to an account; platform 1 is Android. */
public class UserDeviceToken {

    private String userEmail;
    private String deviceToken;
    private int platform;
    private String deviceIdentifier;

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }
}
