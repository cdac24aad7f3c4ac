/*
 * Plain holder of a search row's strings, each empty until something sets it.
 */
package models;

/** One search result row. */
public class SearchItem {
    public String badgeType = "";
    public String description = "";
    public String imageUrl = "";
    public String lockStatus = "";
    public String serviceId = "";
    public String serviceName = "";
}
