/*
 * Holds one search result as plain string fields; each starts as an empty string, so an unset
 * field reads as "" rather than null.
 */
package models;

/** One search result. */
public class ResultItem {
    public String bundleId = "";
    public String category = "";
    public String detailsType = "";
    public String duration = "";
    public String isHotNew = "";
    public String logo = "";
    public String serviceId = "";
    public String status = "";
    public String title = "";
    public String videoId = "";
}
