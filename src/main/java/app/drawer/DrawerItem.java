package app.drawer;

/**
 * Container for a drawer menu item.
 */
public class DrawerItem {

    /** Item's icon resource id */
    private final int iconRes;

    /** Item's text */
    private final String title;

    /** Item's details */
    private String detail;

    public DrawerItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
        // Detail starts as an empty string rather than null, so it can be read safely before any
        // setDetail call.
        this.detail = "";
    }

    public String getDetail() {
        return detail;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
