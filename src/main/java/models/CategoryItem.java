package models;

import java.util.ArrayList;

/** A category of services, with its service links and services. */
public class CategoryItem {
    public String categoryId = "";
    public String categoryName = "";
    public ArrayList<CategoryIdItem> ids = new ArrayList<>();
    public ArrayList<ServiceItem> services = new ArrayList<>();
}
