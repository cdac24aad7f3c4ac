package models;

/** A subtitle track of a video. */
public class Caption {
    public String id = "";
    public String language = "";
    public String videoId = "";
}
