package models;

/** The access state of the user for a video. */
public class UserInfo {
    public String packageIds = "";
    public String permanentAccess = "";
}
