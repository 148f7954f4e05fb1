package app.drawer;

import control_systems.docq.R;

/**
 * Contains various drawer menu configurations.
 */
public class DrawerMenu {

    /** Default menu items */
    private final DrawerItem[] basicItems = new DrawerItem[2];

    /** Menu items for uploader menu state */
    private final DrawerItem[] uploadItems = new DrawerItem[3];

    /** Menu items for project menu state */
    private final DrawerItem[] projectItems = new DrawerItem[3];

    /** Currently selected menu state items */
    private DrawerItem[] currentItems = new DrawerItem[4];

    /**
     * Create menu configuration items
     */
    public DrawerMenu(String[] titles) {
        // The full menu uses titles 0 to 3, so fewer than four cannot build every set. Any extra
        // titles are ignored.
        if (titles.length < 4) {
            throw new IllegalArgumentException("No enough titles");
        }

        // The starting set holds all four items. After selectItems it may be replaced by a shorter
        // set, so index 3 can disappear.
        currentItems[0] = new DrawerItem(R.drawable.drawer_jobs, titles[0]);
        currentItems[1] = new DrawerItem(R.drawable.drawer_device,  titles[1]);
        currentItems[2] = new DrawerItem(R.drawable.drawer_project,  titles[2]);
        currentItems[3] = new DrawerItem(R.drawable.drawer_upload,  titles[3]);

        uploadItems[0] = new DrawerItem(R.drawable.drawer_jobs, titles[0]);
        uploadItems[1] = new DrawerItem(R.drawable.drawer_device,  titles[1]);
        uploadItems[2] = new DrawerItem(R.drawable.drawer_upload,  titles[3]);

        projectItems[0] = new DrawerItem(R.drawable.drawer_jobs, titles[0]);
        projectItems[1] = new DrawerItem(R.drawable.drawer_device,  titles[1]);
        projectItems[2] = new DrawerItem(R.drawable.drawer_project,  titles[2]);

        basicItems[0] = new DrawerItem(R.drawable.drawer_jobs, titles[0]);
        basicItems[1] = new DrawerItem(R.drawable.drawer_device,  titles[1]);
    }

    /**
     * Get item from currently selected set of menu items.
     * @param index0based index of item.
     * @return null if index is out of bounds
     */
    public DrawerItem getItem(int index0based) {
        // An index past the end of the current set returns null. A negative index is not checked
        // here.
        if (currentItems.length > 0) {
            if (currentItems.length > index0based) {
                return currentItems[index0based];
            }
        }
        return null;
    }

    /**
     * Index 1 is the device item in every set.
     */
    public DrawerItem getDeviceItem() {
        return currentItems[1];
    }

    /**
     * Change states of menu items. When both flags are true,
     * the current selection is kept.
     * @param projectsEnabled if true (and uploadingEnabled is false), then project
     *                        menu items are selected
     * @param uploadingEnabled if true (and projectsEnabled is false), then upload
     *                         menu items are selected
     * @return currently selected menu items
     */
    public DrawerItem[] selectItems(boolean projectsEnabled, boolean uploadingEnabled) {
        // When both flags are true, currentItems is left unchanged. When both are false, the basic
        // two-item set is selected.
        if (!projectsEnabled && uploadingEnabled) {
            currentItems = uploadItems;
        } else if (projectsEnabled && !uploadingEnabled) {
            currentItems = projectItems;
        } else if (!projectsEnabled) {
            currentItems = basicItems;
        }

        return currentItems;
    }

    /**
     * Index 2 is the project item only in the full and project sets. In the upload set it is the
     * upload item. The basic set has no index 2, so this throws ArrayIndexOutOfBoundsException.
     */
    public DrawerItem getProjectItem() {
        return currentItems[2];
    }
}
