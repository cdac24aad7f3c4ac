package models;

/** A live event (go-live session): a row of the events table. */
public class EventItem {
    public String goLiveSession = "";
    public String id = "";
    public String name = "";
    public String description = "";
    public String logo = "";
    public String link = "";
    public String isLive = "";
    public String message = "";
    public String msisdn = "";
    public int nbTries;
    public int progress;
    public String time = "";
    public int warning;
}
