package models;

/** A viewer of a live stream. */
public class ViewerInfo {
    public String followers = "";
    public String followStatus = "";
    public String id = "";
    public String logo = "";
    public String title = "";
    public String username = "";
}
