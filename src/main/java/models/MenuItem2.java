package models;

/** A menu entry of the home screen: a row of the menu table. */
public class MenuItem2 {
    public String type = "";
    public String name = "";
    public String logo = "";
    public String function = "";
    public String ordernb = "";
    public String mobileLogo = "";
    public String mobileColor = "";
}
