/*
 * Models the number/model JSON held in the deviceAttributes entry. Model and phoneNumber can only
 * be set here, while number can be both read and set.
 */
package in.prilafen.sam.model;

public class DeviceNumberAndModelAttributes {

    private String model;
    private String number;
    private String phoneNumber;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
