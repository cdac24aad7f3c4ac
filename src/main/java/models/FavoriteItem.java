package models;

/** A favourite of the user, with the service or video it points to. */
public class FavoriteItem {
    public String contentId = "";
    public String created = "";
    public String id = "";
    public ServiceItem service = new ServiceItem();
    public String serviceId = "";
    public String type = "";
    public String username = "";
    public VideoItem video = new VideoItem();
}
