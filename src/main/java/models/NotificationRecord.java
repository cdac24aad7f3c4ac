package models;

/** A notification: a row of the notifications table, a push message or a feed entry. */
public class NotificationRecord {
    public String id = "";
    public String message = "";
    public String title = "";
    public String contentType = "";
    public String logo = "";
    public String serviceId = "";
    public String serviceType = "";
    public String contentId = "";
    public String time = "";
    public String isRead = "0";
    public String isPopup = "";
    public String isTrial = "";
    public String isGift = "";
    public String link = "";
    public String goLiveSession = "";
    public String hideDivider = "";
    public String notificationCount = "";
}
