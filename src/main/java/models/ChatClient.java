package models;

/** A report option of a live event. */
public class ChatClient {
    public String id = "";
    public String logo = "";
    public String subtitle = "";
    public String title = "";
}
