package models;

/** A link between a category and one of its services. */
public class CategoryIdItem {
    public String categoryId = "";
    public String id = "";
}
