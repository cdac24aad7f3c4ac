package models;

/** A purchased content of the user: a row of the owned content table. */
public class OwnedContent {
    public String bundleId = "";
    public String serviceId = "";
    public String packageId = "";
    public String objectName = "";
    public String expires = "";
    public String type = "";
    public String serviceType = "";
    public String isRenew = "";
    public String orderId = "";
    public String disconnectTime = "";
    public String isDisconnect = "";
    public String oneTime = "";
    public String customData = "";
    public String extraInfo = "";
}
