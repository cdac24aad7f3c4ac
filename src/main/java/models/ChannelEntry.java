package models;

/** An EPG programme of a channel. */
public class ChannelEntry {
    public String link = "";
    public String start = "";
    public String stop = "";
    public String title = "";
}
