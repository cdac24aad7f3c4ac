package models;

import java.util.ArrayList;

/** A group of search results under one category label. */
public class CategoryItem2 {
    public String category = "";
    public ArrayList<ResultItem> results = new ArrayList<>();
}
