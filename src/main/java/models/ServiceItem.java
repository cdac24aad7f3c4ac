/*
 * Carries one service's data in public string fields that start empty, plus three lists that start
 * empty rather than null. The getters and setters use the server's underscore key names, and each
 * one only reads or writes a single field with no check or conversion. Several keys map to fields
 * of a different name, so a server key cannot be matched to its field by spelling alone; follow
 * the setter. Nested lists make a service a small tree: bundles and vodItems hold further
 * ServiceItem objects, and movies holds VideoItem objects.
 */
package models;

import java.util.ArrayList;

/** A service (live channel, VOD service or radio): a row of the services table and a service object of the server. */
public class ServiceItem {
    public String serviceId = "";
    public String name = "";
    public String description = "";
    public String type = "";
    public String logo = "";
    public String isPpm = "";
    public String isPpv = "";
    public String isFree = "";
    public String status = "";
    public String servicePrice = "";
    public String link = "";
    public String isMovie = "";
    public String isOwnership = "";
    public String fromSearch = "";
    public String isHotNew = "";
    public String favId = "";
    public String isFav = "";
    public String logoBig = "";
    public String serviceCategory = "";
    public String isVideosParent = "";
    public String serviceIdFk = "";
    public String isBookmark = "";
    public String metaData = "";
    public String cast = "";
    public String releaseDate = "";
    public String createdBy = "";
    public String genres = "";
    public String voteAverage = "";
    public String numberOfSeasons = "";
    public String radioUrl = "";
    public String isRadio = "";
    /**
     * Nested services hang here, so one ServiceItem can carry a whole bundle tree.
     */
    public ArrayList<ServiceItem> bundles = new ArrayList<>();
    public ArrayList<VideoItem> movies = new ArrayList<>();
    public String permanentAccess = "";
    public String playable = "";
    public String playerData = "";
    public String showButtons = "";
    /**
     * A second list of nested services, separate from bundles; nothing here copies between the
     * two.
     */
    public ArrayList<ServiceItem> vodItems = new ArrayList<>();

    // Accessors in the server's key names, as the VOD list screen calls them.
    public String getCast() { return cast; }
    public String getCreated_by() { return createdBy; }
    public String getGenres() { return genres; }
    public String getIs_movie() { return isMovie; }
    public String getMeta_data() { return metaData; }
    public String getNumber_of_seasons() { return numberOfSeasons; }
    public String getRelease_date() { return releaseDate; }
    public String getService_id() { return serviceId; }
    /**
     * Returns the movies list itself under the server's "videos" name, so adding to the returned
     * list changes this object.
     */
    public ArrayList<VideoItem> getVideos() { return movies; }
    public String getVote_average() { return voteAverage; }
    public void setCast(String value) { cast = value; }
    public void setCreated_by(String value) { createdBy = value; }
    public void setFav_id(String value) { favId = value; }
    public void setGenres(String value) { genres = value; }
    public void setIs_bookmark(String value) { isBookmark = value; }
    public void setIs_fav(String value) { isFav = value; }
    public void setIs_free(String value) { isFree = value; }
    public void setIs_hotnew(String value) { isHotNew = value; }
    public void setIs_movie(String value) { isMovie = value; }
    public void setIs_ownership(String value) { isOwnership = value; }
    public void setIs_ppm(String value) { isPpm = value; }
    public void setIs_ppv(String value) { isPpv = value; }
    public void setIs_radio(String value) { isRadio = value; }
    /**
     * The server's is_remote_load value is stored in fromSearch, not in a field of its own name.
     */
    public void setIs_remote_load(String value) { fromSearch = value; }
    public void setIs_videos_parent(String value) { isVideosParent = value; }
    public void setMeta_data(String value) { metaData = value; }
    public void setNumber_of_seasons(String value) { numberOfSeasons = value; }
    public void setRadio_url(String value) { radioUrl = value; }
    public void setRelease_date(String value) { releaseDate = value; }
    /**
     * The big-logo key fills logoBig, apart from logo, which setService_logo fills.
     */
    public void setService_big_logo(String value) { logoBig = value; }
    public void setService_category(String value) { serviceCategory = value; }
    /**
     * The service_description key fills the plain description field.
     */
    public void setService_description(String value) { description = value; }
    public void setService_id(String value) { serviceId = value; }
    public void setService_logo(String value) { logo = value; }
    /**
     * The main video URL is stored in link.
     */
    public void setService_main_video_url(String value) { link = value; }
    public void setService_name(String value) { name = value; }
    public void setService_type(String value) { type = value; }
    public void setStatus(String value) { status = value; }
    /**
     * The subscription_price key fills servicePrice.
     */
    public void setSubscription_price(String value) { servicePrice = value; }
    public void setVote_average(String value) { voteAverage = value; }
}
