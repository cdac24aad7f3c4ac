package models;

/** A group heading of the owned-content lists. */
public class GroupItem {
    public String title = "";
    public String type = "";
}
