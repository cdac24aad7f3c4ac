/*
 * Carries one video's data in public string fields that start empty, filled either directly or
 * through the setters named after the server's keys. Each accessor only reads or writes one field,
 * with no check or conversion. Several keys land in fields of another name, and two duration keys
 * go to two different fields, so the setter, not the key's spelling, tells where a value ends up.
 */
package models;

/** A video of a VOD service: a row of the videos table and a video object of the server. */
public class VideoItem {
    public String videoId = "";
    public String videoName = "";
    public String videoTitle = "";
    public String videoDescription = "";
    /**
     * Filled by setVideo_duration; the minutes key goes to the separate duration field instead.
     */
    public String videoDuration = "";
    public String logo = "";
    public String price = "";
    /**
     * Holds the parent service's id: getParent_id and setParent_id read and write this same field,
     * so "parent" and "service" name one value.
     */
    public String serviceId = "";
    public String status = "";
    public String videoTrailer = "";
    public String isTrailer = "";
    /**
     * Filled by setIs_remote_load.
     */
    public String fromSearch = "";
    public String isHotNew = "";
    public String favId = "";
    public String isFav = "";
    public String logoBig = "";
    /**
     * Filled by setVideo_comment_rating.
     */
    public String rating = "";
    /**
     * Filled by setVideo_duration_minuts, apart from videoDuration.
     */
    public String duration = "";
    public String oldVideoPrice = "";
    public String pkId = "";
    public String isBookmark = "";
    public String watchedDate = "";
    public String isMovie = "";
    public String metaData = "";
    public String writers = "";
    public String releaseDate = "";
    public String cast = "";
    public String genres = "";
    public String voteAverage = "";
    public String directors = "";
    public String link = "";
    public String localPath = "";
    public String portrait = "";
    public String serviceName = "";
    public String streamUrl = "";
    public String subtitle = "";
    public String timestamp = "";
    public String userReference = "";

    // Accessors in the server's key names, as the VOD list screen calls them.
    public String getCast() { return cast; }
    public String getDirectors() { return directors; }
    public String getGenres() { return genres; }
    public String getMeta_data() { return metaData; }
    /**
     * Reads serviceId, so it returns whatever setParent_id or a direct assignment to serviceId
     * stored last.
     */
    public String getParent_id() { return serviceId; }
    public String getRelease_date() { return releaseDate; }
    public String getVideo_id() { return videoId; }
    public String getVideo_name() { return videoName; }
    public String getVote_average() { return voteAverage; }
    public String getWriters() { return writers; }
    public void setCast(String value) { cast = value; }
    public void setDirectors(String value) { directors = value; }
    public void setFav_id(String value) { favId = value; }
    public void setGenres(String value) { genres = value; }
    public void setIs_bookmark(String value) { isBookmark = value; }
    public void setIs_fav(String value) { isFav = value; }
    public void setIs_hotnew(String value) { isHotNew = value; }
    public void setIs_movie(String value) { isMovie = value; }
    public void setIs_remote_load(String value) { fromSearch = value; }
    public void setIs_trailer(String value) { isTrailer = value; }
    public void setMeta_data(String value) { metaData = value; }
    public void setOld_video_price(String value) { oldVideoPrice = value; }
    public void setParent_id(String value) { serviceId = value; }
    public void setPk_id(String value) { pkId = value; }
    public void setRelease_date(String value) { releaseDate = value; }
    /**
     * The big-logo URL fills logoBig, while setVideo_logo_url fills logo.
     */
    public void setVideo_big_logo_url(String value) { logoBig = value; }
    public void setVideo_comment_rating(String value) { rating = value; }
    public void setVideo_description(String value) { videoDescription = value; }
    public void setVideo_duration(String value) { videoDuration = value; }
    /**
     * Writes duration, not videoDuration; both may hold values from different keys at once.
     */
    public void setVideo_duration_minuts(String value) { duration = value; }
    public void setVideo_id(String value) { videoId = value; }
    public void setVideo_logo_url(String value) { logo = value; }
    public void setVideo_name(String value) { videoName = value; }
    public void setVideo_price(String value) { price = value; }
    /**
     * The video_status key fills the plain status field.
     */
    public void setVideo_status(String value) { status = value; }
    public void setVideo_title(String value) { videoTitle = value; }
    public void setVideo_trailer_url(String value) { videoTrailer = value; }
    public void setVote_average(String value) { voteAverage = value; }
    public void setWriters(String value) { writers = value; }
}
