package models;

/** A purchase of the user: a row of the history table. */
public class HistoryItem {
    public String orderId = "";
    public String username = "";
    public String bundleId = "";
    public String serviceId = "";
    public String packageId = "";
    public String objectName = "";
    public String balance = "";
    public String isPaid = "";
    public String duration = "";
    public String created = "";
    public String paidOn = "";
    public String paymentMode = "";
    public String videoId = "null"; // no video id comes with an order: the adapter takes "null" as none
    public String videoName = "";
}
