package jp.co.solnevan.mtl.cameran.android.view;

/**
 * One cell of a MenuTableView: its title, badge text (null for none), whether it can be tapped,
 * and the tag handed to the click listener.
 */
public class MenuCellItem {

    /**
     * The fields are public and mutable, and nothing checks them.
     */
    public String title;
    public String badgeText;
    public boolean selectable;
    public Object tag;

    public MenuCellItem(String title, String badgeText, boolean selectable, Object tag) {
        this.title = title;
        this.badgeText = badgeText;
        this.selectable = selectable;
        this.tag = tag;
    }
}
