package models;

/** A device registered to the user. */
public class Device {
    public String deviceId = "";
    public String deviceType = "";
    public String platform = "";
    public String deviceOsVersion = "";
    public String appVersion = "";
    public String activeDevice = "";
}
