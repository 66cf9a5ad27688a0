/*
 * Plain mutable record of a device's token, timestamp, online flag, name and address.
 */
package c.a.a.model;

public class DeviceInfo {

    public long timestamp;
    public String token;
    public boolean online;
    public String name, address;

}
