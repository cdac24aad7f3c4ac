/*
 * Plain holder for one drawer row's title and selected flag; NavDrawerAdapter rewrites the flag
 * from the current page on every bind.
 */
package apli.tv.yabadoo.mobile.drawer;

public class NavDrawerItem {
    private boolean selected;
    private String title;

    public NavDrawerItem() {
    }


    public NavDrawerItem(boolean selected, String title) {
        this.selected = selected;
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
