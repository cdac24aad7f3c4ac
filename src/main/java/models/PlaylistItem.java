package models;

/** A channel of the playlist: a row of the playlist table. */
public class PlaylistItem {
    public String id = "";
    public String name = "";
    public String url = "";
    public String logo = "";
    public String radioUrl = "";
    public String isRadio = "";
    public String details = "";
    public int nbTries;
    public String number = "";
    public int position;
    public int sortOrder;
    public int status;
    public int warningCount;
}
