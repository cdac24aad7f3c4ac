/*
 * Holds one VOD package's fields as strings, plus its list of types and a selection flag.
 */
package models;

import java.util.ArrayList;

/** A VOD package, available or purchased, with its types. */
public class PackageItem {
    public String id = "";
    public String packageUserId = "";
    public String name = "";
    public String price = "";
    public String isPurchased = "";
    public String purchaseDate = "";
    public String duration = "";
    public String orderId = "";
    public String isRenew = "";
    public String oneTime = "";
    public String mode = "";
    public String packageType = "";
    /**
     * Starts as an empty list rather than null, so callers can iterate it before any types are
     * added.
     */
    public ArrayList<PackageType> packageTypes = new ArrayList<>();
    public boolean selected;
    public String serviceId = "";
}
