package models;

/** A content type of a VOD package with its quantity. */
public class PackageType {
    public String packageId = "";
    public String packageUserId = "";
    public String type = "";
    public String quantity = "";
    public String remaining = "";
}
