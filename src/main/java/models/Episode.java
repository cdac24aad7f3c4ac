package models;

/** An episode of a series. */
public class Episode {
    public String bookmark = "";
    public String name = "";
    public String url = "";
    public String videoId = "";
}
