package models;

/** A filter option of the live stream screen. */
public class FilterItem {
    public String id = "";
    public String name = "";
}
