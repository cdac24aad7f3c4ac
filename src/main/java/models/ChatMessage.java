package models;

/** A chat message of a live stream, with the colour kept for its sender. */
public class ChatMessage {
    public String color = "";
    public String id = "";
    public String imageUrl = "";
    public String sender = "";
    public String text = "";
}
