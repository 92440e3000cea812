package jp.co.solnevan.mtl.cameran.android.view;

/**
 * One row of a {@link MenuTableView}: its title, an optional badge text, whether it can be
 * selected (shows the disclosure arrow), and the tag the row's view carries for the click
 * listener.
 */
public class MenuCellItem {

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
