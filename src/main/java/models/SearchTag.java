package models;

/** A search tag. */
public class SearchTag {
    public String isClicked = "";
    public String label = "";
    public String tagId = "";
}
