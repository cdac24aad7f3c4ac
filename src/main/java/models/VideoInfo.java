package models;

/** A video with its price for purchase. */
public class VideoInfo {
    public String duration = "";
    public String id = "";
    public String name = "";
    public String objectName = "";
    public String originalPrice = "";
    public String price = "";
}
