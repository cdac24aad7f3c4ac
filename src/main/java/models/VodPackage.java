package models;

/** A VOD package offered for a video. */
public class VodPackage {
    public String duration = "";
    public String id = "";
    public String isRenew = "";
    public String name = "";
    public String noRenew = "";
    public String packageUserId = "";
    public String price = "";
    public String purchased = "";
    public boolean selected;
}
