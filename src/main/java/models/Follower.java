/*
 * Holds one follower's display fields as strings, each starting as an empty string rather than
 * null.
 */
package models;

/** A follower of a channel. */
public class Follower {
    public String description = "";
    public String followersCount = "";
    public String following = "";
    public String imageUrl = "";
    public String logo = "";
    public String name = "";
    public String number = "";
    public String status = "";
}
