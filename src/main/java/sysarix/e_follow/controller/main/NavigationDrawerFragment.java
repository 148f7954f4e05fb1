/*
 * Drives the left drawer. It builds the item list from the drawer menu and session flags under an
 * account header, reports clicks to the host through NavigationDrawerCallbacks, and opens the
 * logout dialog. The host must call setUp after the fragment's view exists, because setUp creates
 * the toggle that onConfigurationChanged and onOptionsItemSelected use. The selected section
 * survives in instance state. A shared preference records whether the drawer was ever opened, and
 * the drawer opens itself on setUp when that preference is unset and no state was restored. List
 * positions count the header row and are shifted down by the header count before they reach the
 * host.
 */
package sysarix.e_follow.controller.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import control_systems.docq.R;

import app.core.UserSession;
import app.drawer.DrawerItem;
import app.drawer.DrawerMenu;

/**
 * View communication with the left sliding bar
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Preference key set true the first time the drawer opens; read in onCreate.
     */
    private static final String PREF_USER_LEARNED_DRAWER =
            "navigation_drawer_learned";
    /**
     * Bundle key under which selectedPosition is saved and restored.
     */
    private static final String STATE_SELECTED_POSITION =
            "selected_navigation_drawer_position";
    /**
     * Set by the cast in onAttach and cleared in onDetach; selectItem skips reporting while this
     * is null.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Created in setUp; onConfigurationChanged and onOptionsItemSelected use it without a null
     * check, so setUp must run first.
     */
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private View drawerView;
    /**
     * Built from the label array in onCreateView; the adapter reads it both in its constructor and
     * in getView.
     */
    private DrawerMenu drawerItems;
    private DrawerItemAdapter adapter;
    /**
     * Section position without the header row, 1 by default; changed by highlightPosition and by
     * restored state.
     */
    private int selectedPosition = 1;
    private boolean userLearnedDrawer;
    /**
     * True when the fragment was recreated from a bundle; suppresses the automatic first-use
     * opening in setUp.
     */
    private boolean hasSavedState;

    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        /**
         * Open the stored section; the header row counts as a list position.
         */
        selectItem(selectedPosition + 1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the callbacks fails here with a ClassCastException
            // naming the interface.
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here so setUp can decide whether to open the drawer by itself.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // Restores the last highlighted section, which onActivityCreated then reopens.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            hasSavedState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] labels = this.getResources().getStringArray(R.array.drawer_items);
        this.drawerItems = new DrawerMenu(labels);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.fragment_navigation_drawer_header, container, false);

        TextView accountName = (TextView) header.findViewById(R.id.drawer_account);
        // Shows the session's username at view creation; later profile names go to the device row,
        // not this header.
        accountName.setText(UserSession.getInstance().getUsername());

        drawerList = (ListView) layout.findViewById(R.id.drawer_list);
        // Added before setAdapter, as older ListView versions require; from here on, list position
        // 0 is the header.
        drawerList.addHeaderView(header);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Created after drawerItems exists, because its constructor asks the menu for the items
        // allowed by the session's project and upload flags.
        adapter = new DrawerItemAdapter(requireActivity(), R.layout.drawer_item);
        drawerList.setAdapter(adapter);

        LinearLayout logoutLayout = (LinearLayout) layout.findViewById(R.id.drawer_logout_layout);

        logoutLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentManager fm = NavigationDrawerFragment.this.requireActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // Any existing dialog with this tag is removed in the same transaction
                        // that shows the new one, so repeated taps leave a single dialog.
                        Fragment prev = fm.findFragmentByTag("logout_dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        LogoutDialogFragment.newInstance().show(ft, "logout_dialog");
                    }
                }
        );

        return layout;
    }

    private void selectItem(int position) {
        // Converts a list position to a section position; for example, a header click at 0 with
        // one header becomes -1.
        if (drawerList != null) {
            int headerCount = drawerList.getHeaderViewsCount();
            if (headerCount > 0) {
                position -= headerCount;
            }
        }
        if (drawerLayout != null) {
            // drawerView is the container found in setUp; before setUp, drawerLayout is null and
            // nothing is closed.
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home item to open or close the drawer; other items go to the
        // super implementation.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    public void highlightPosition(int position) {
        selectedPosition = position;
        // A section equal to this value sits at child 0. For example, at the top with one header
        // this is -1, so section 1 is child 2 and the header is child 0. Only rows currently on
        // screen are updated.
        int firstListItemPosition = drawerList.getFirstVisiblePosition() - drawerList.getHeaderViewsCount();
        int listPosition = position - firstListItemPosition;
        for (int i = 0; i < drawerList.getChildCount(); i++) {
            View child = drawerList.getChildAt(i);
            if (child != null) {
                child.setActivated(i == listPosition);
            }
        }
    }

    public void setAccountName(String name) {
        // Writes the name into the menu's device item and redraws the rows.
        drawerItems.getDeviceItem().setDetail(name);
        adapter.notifyDataSetChanged();
    }

    public void setSelectedProjectName(String projectName) {
        drawerItems.getProjectItem().setDetail(projectName);
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles effects for the sliding menupane
     *
     * @param fragmentID   ID value of the menu layout
     * @param drawerLayout instance of the menu layout
     */
    public void setUp(int fragmentID, DrawerLayout drawerLayout) {
        // The drawer's own view, used as the target for opening and closing.
        drawerView = requireActivity().findViewById(fragmentID);
        this.drawerLayout = drawerLayout;

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        drawerToggle = new ActionBarDrawerToggle(
                requireActivity(),                    /**
         * host Activity
         */
                this.drawerLayout,           /**
         * DrawerLayout object
         */
                R.string.drawer_open,        // nav drawer open - see resources!
                R.string.drawer_close       // nav drawer close - see resources!
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The callback can arrive after the fragment is removed, when requireActivity
                // would throw IllegalStateException.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireActivity());
                    // apply writes in the background; the in-memory flag above already stops
                    // repeat writes.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        /**
         * Show the drawer if the user has not learned it yet and nothing was restored
         */
        if (!userLearnedDrawer && !hasSavedState) {
            this.drawerLayout.openDrawer(drawerView);
        }

        // Posted so that syncState runs after the current main-thread work, letting the indicator
        // match the drawer's state, including any opening above.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        /**
         * Set up drawer toggle
         */
        this.drawerLayout.addDrawerListener(drawerToggle);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    private class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {
        private final LayoutInflater inflater;
        private final int itemLayout;

        public DrawerItemAdapter(Context context, int layout) {
            // The row count comes from the items the menu selects for the session's project and
            // upload flags; rows are filled from drawerItems.getItem by adapter position, which
            // excludes the header.
            super(context, layout, drawerItems.selectItems(UserSession.getInstance().isProjectsEnabled(), UserSession.getInstance().isUploadingEnabled()));
            this.itemLayout = layout;
            this.inflater = ((Activity) context).getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and its child views are cached in the tag; recycled rows reuse
            // the cached views.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(itemLayout, parent, false);

                viewHolder.icon = (ImageView) convertView.findViewById(R.id.drawer_item_image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.drawer_item_title);
                viewHolder.description = (TextView) convertView.findViewById(R.id.drawer_item_description);
                convertView.setTag(viewHolder);

                // Marks a freshly inflated row as activated when its adapter position equals the
                // highlighted section.
                if (position == selectedPosition) {
                    convertView.setActivated(true);
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // When the position is out of range, the row keeps its previous or empty content
            // instead of failing.
            try {
                DrawerItem item = drawerItems.getItem(position);
                if (item != null) {
                    viewHolder.icon.setImageResource(item.getIconRes());
                    viewHolder.title.setText(item.getTitle());
                    viewHolder.description.setText(item.getDetail());
                }
            } catch (IndexOutOfBoundsException e) {
                // do nothing
            }

            return convertView;
        }

        private class ViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView description;
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the raw list position, header included; selectItem subtracts the header
            // count.
            selectItem(position);
        }
    }
}
