package models;

/** A bundle of services: a row of the bundles table. */
public class BundleItem {
    public String bundleId = "";
    public String name = "";
    public String description = "";
    public String logo = "";
    public String status = "";
    public String fromSearch = "";
    public String isHotNew = "";
    public String logoBig = "";
    public String isApproved = "";
}
