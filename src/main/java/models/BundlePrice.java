package models;

/** One price plan of a bundle: a row of the bundle prices table. */
public class BundlePrice {
    public String id = "";
    public String bundleId = "";
    public String duration = "";
    public String balance = "";
    public String disconnectTime = "";
    public String planModel = "";
    public String oldBalance = "";
    public String isRenew = "";
    public String oneTime = "";
    public String doublePlay = "";
    public String validityNote = "";
}
