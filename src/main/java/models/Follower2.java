/*
 * Holds the display fields of a follower or followed user as strings, and every field starts as an
 * empty string.
 */
package models;

/** A follower or followed user. */
public class Follower2 {
    public String description = "";
    public String followersCount = "";
    public String followState = "";
    public String imageUrl = "";
    public String logo = "";
    public String msisdn = "";
    public String name = "";
    public String status = "";
}
