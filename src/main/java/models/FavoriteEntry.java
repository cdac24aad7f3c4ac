package models;

/** A video of a purchased VOD package. */
public class FavoriteEntry {
    public String packageUserId = "";
    public String videoId = "";

    // Accessors in the server's key names, as the VOD list screen calls them.
    public String getVideo_id() { return videoId; }
    public String getVideo_vod_pack() { return packageUserId; }
}
