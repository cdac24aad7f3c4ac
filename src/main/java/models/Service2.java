/*
 * Plain holder of one service row's columns, all strings that start empty, with no methods, so the
 * code that fills it decides what each field means.
 */
package models;

/** A service row as the bundle queries read it. */
public class Service2 {
    public String bundleId = "";
    public String description = "";
    public String favId = "";
    public String fromSearch = "";
    public String id = "";
    public String isBookmark = "";
    public String isFav = "";
    public String isFree = "";
    public String isHotnew = "";
    /**
     * The is* flags are strings, not booleans, so each keeps whatever text was copied in.
     */
    public String isMovie = "";
    public String isOwnership = "";
    public String isPpm = "";
    public String isPpv = "";
    public String isVideosParent = "";
    public String link = "";
    public String logo = "";
    public String logoBig = "";
    public String name = "";
    public String price = "";
    public String serviceCategory = "";
    public String serviceIdFk = "";
    public String status = "";
    public String type = "";
}
