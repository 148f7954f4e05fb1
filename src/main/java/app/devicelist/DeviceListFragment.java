/*
 * Shows a paged, searchable list of devices and makes the one the user taps, or verifies with the
 * QR scanner, the session's current device. onCreateView gets the request from
 * DeviceListRequest.getInstance(), resets it, registers the fragment as its UploadCallback and
 * asks for the first chunk with an empty query. Results come back through onComplete, onError or
 * onCancel, which stop the refresh spinner and switch between the list and a message.
 * DeviceAdapter asks for the next chunk when it binds the last loaded row. Search,
 * swipe-to-refresh and paging all go through the same request with the current query.
 */
package app.devicelist;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.UserSession;
import app.device.DeviceInfo;
import app.device.DeviceListRequest;
import app.upload.SwipeScrollListener;
import app.upload.UploadCallback;

import control_systems.docq.R;

import sysarix.e_follow.controller.barcodescanner.ScannerActivity;
import sysarix.e_follow.controller.main.ContentListFragment;
import sysarix.e_follow.controller.main.MainActivity;
import sysarix.e_follow.controller.main.NavigationActivity;

public class DeviceListFragment extends ContentListFragment implements UploadCallback {

	/**
	 * Request that holds the loaded devices and their reported total; every load, clear and row
	 * lookup in this fragment goes through it.
	 */
	private DeviceListRequest devices;
	private DeviceAdapter adapter;

	private ListView listView;
	/**
	 * Loading row kept below the devices; onComplete removes it once every reported device is
	 * loaded.
	 */
	private View footerView;
	private TextView errorView;
	private SwipeRefreshLayout refreshLayout;

    private String emptyMessage;
    private String timeoutMessage;

	/**
	 * The request as it was when the search view expanded; it is put back into devices when the
	 * view collapses.
	 */
	private DeviceListRequest savedDevices;
    /**
     * Current search text; the empty string stands for the unfiltered list and is what each new
     * view starts with.
     */
    private String query = "";


    public DeviceListFragment() {
    }

    public DeviceListFragment(NavigationActivity theParent) {
        super(theParent);
    }

    /**
     * Reloads only when the text differs, so submitting the same query again, or collapsing a
     * search that was never submitted, keeps the loaded rows. Clearing first drops rows that
     * belong to the old query.
     */
    private void applyQuery(String theQuery) {
        if (!theQuery.equals(query)) {
            devices.clear();
            query = theQuery;
            requestDevices(query);
        }
    }

	private void selectDevice(DeviceInfo theDevice) {
		UserSession session = UserSession.getInstance();
		session.accountInfo = theDevice;

        MainActivity mainActivity = null;
        try {
            mainActivity = (MainActivity) requireActivity();
        }
        catch(Exception ignore) {}

        // If the host is not a MainActivity, the cast fails and the method returns here, although
        // the session already holds the device.
        if (mainActivity == null)return;

		mainActivity.applyUserProfile(theDevice);
        // Section 2 is opened when projects are enabled but none is selected yet, otherwise
        // section 0; e.g. projects enabled and selectedProject null gives 2, while a selected
        // project gives 0.
        int section = session.selectedProject == null && session.isProjectsEnabled() ? 2 : 0;
        mainActivity.openSection(section);
	}



	/**
	 * Must run after setupRefresh, because both scroll listeners use refreshLayout. The footer is
	 * added before the adapter is set, the order ListView has long expected.
	 */
	private void setupListView(LayoutInflater theInflater, View theView) {
		listView = (ListView) theView
				.findViewById(R.id.listView_devices);

		// create footer view
		footerView = theInflater.inflate(R.layout.loading_item, listView, false);
		listView.addFooterView(footerView);

		// create list view and set its adapter
		adapter = new DeviceAdapter();
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new SwipeScrollListener(refreshLayout));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The loading footer follows the loaded devices and is no device.
				if (position >= devices.getCount()) return;
				// Positions match device indexes in the request because the footer is the only
				// extra row and it comes last.
				DeviceInfo device = (DeviceInfo) devices.getItem(position);
				selectDevice(device);
			}
		});
		// Swipe-to-refresh is enabled only while the first row is the first visible one, so
		// pulling down in mid-list scrolls the list instead of reloading it.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				refreshLayout.setEnabled(firstVisibleItem == 0);
			}
		});
	}

    private void setupSearch(final Menu menu) {
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.device_list_action_search);

        // expand/collapse events of search view action
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                //Current records are remembered.
                savedDevices = devices;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                //Original records are restored.
                devices = savedDevices;
                // The saved request is the shared one the search changed, so the unfiltered list
                // is loaded again.
                applyQuery("");
                return true;
            }
        });

        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Integer.MAX_VALUE lifts the default width cap so the expanded field can use the whole
        // action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // set hint text
        searchView.setQueryHint(getString(R.string.device_list_action_search));

        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        // Only a submit starts a search; typing alone loads nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String theQuery) {
                applyQuery(theQuery);
                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

	private void setupRefresh(View theView) {
		refreshLayout = ((SwipeRefreshLayout) theView
				.findViewById(R.id.device_list_swipe_container));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// onComplete, onError and onCancel each turn the spinner off again.
				refreshLayout.setRefreshing(true);
                // Clearing first makes the reload replace the rows rather than add to them.
                devices.clear();
				requestDevices(query);
			}
		});
	}



	/**
	 * The single path by which this fragment starts a load; first load, refresh, search and paging
	 * all pass the current query.
	 */
	private void requestDevices(String theQuery) {
		devices.search(theQuery);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public boolean onOptionsItemSelected(MenuItem item) {
		// The QR item opens the scanner at once when camera permission is held; otherwise it asks
		// for permission with request code 0, and onRequestPermissionsResult opens the scanner
		// once that is granted.
		int id = item.getItemId();

		// Handle item selection
		if (id == R.id.device_list_action_qrcode) {
			// Check if the Camera permission is already available.
			if (androidx.core.content.ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				// CAMERA permission has not been granted.
				// Request the permission.
				requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
			}
			else {
				// CAMERA permission is already available, show the camera preview.
				Intent intent = new Intent(requireActivity(), ScannerActivity.class);
				// Request code 27 is the one onActivityResult checks for a scan.
				startActivityForResult(intent, 27);
			}
			// Returns true for the QR item in both branches, so the event is not passed on to the
			// superclass.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public AbsListView getListView() {
		return listView;
	}

	@Override
	public TextView getEmptyTextView() {
		return errorView;
	}

	@Override
	public int getTitleStringId() {
		return R.string.device_list_title;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// Only code 0, the one used for the camera request, is handled; other codes are ignored.
		if (requestCode == 0) {
			// Exactly one permission was requested, so a single granted result is required; an
			// empty array, as when the request is interrupted, counts as a denial.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Camera permission has been granted, preview can be displayed
				Log.i("Permissions", "CAMERA permission has now been granted. Showing preview.");
				Intent intent = new Intent(requireActivity(), ScannerActivity.class);
				startActivityForResult(intent, 27);
			} else {
				Log.i("Permissions", "CAMERA permission was NOT granted.");
				Toast.makeText(requireActivity(), R.string.camera_permission_not_granted, Toast.LENGTH_SHORT).show();
			}
		}
	}


    @Override
    public void onStop() {
        super.onStop();
        refreshLayout.clearAnimation();
    }

    /**
	 * An error occurred during data upload.
	 */
	@Override
	public void onError() {
		refreshLayout.setRefreshing(false);
		// A failed load is shown as a timeout, as onError carries no cause.
		showEmptyMessage(timeoutMessage);
	}

	/**
	 * Data upload was canceled.
	 */
	@Override
	public void onCancel() {
		refreshLayout.setRefreshing(false);
		// A cancelled load shows the same text as an empty result.
		showEmptyMessage(emptyMessage);
	}

	/**
	 * Data upload was finished.
	 */
	@Override
	public void onComplete() {
		refreshLayout.setRefreshing(false);
		int total = devices.getTotal();
		int loaded = devices.getCount();
		// With no device loaded, the empty message replaces the list; otherwise the list is shown
		// again.
		if(loaded < 1)
			showEmptyMessage(emptyMessage);
		else
			showList();
		// When every reported device is loaded, the footer is removed so no loading row remains;
		// e.g. total 40 with 40 loaded removes it, while 20 loaded keeps it.
		if(loaded == total) {
			listView.removeFooterView(footerView);
		}
		// Notified last so the adapter rereads count and total after the views are switched.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request 27 with result code -27 counts as a scan to act on; request 27 with any
		// other result falls through to super.
		if (requestCode == 27 && resultCode == -27) {
			DeviceInfo device = ScannerActivity.getVerifiedDevice();
			// A null device leaves the fragment as it is, with nothing selected.
			if(device != null) {
				Toast.makeText(requireActivity(), getString(R.string.device_list_qr_verified, device.getName()), Toast.LENGTH_SHORT).show();
				selectDevice(device);
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, intent);
	}


	// create action bar and items
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		final MenuInflater mInflater = inflater;
		mInflater.inflate(R.menu.device_list, menu);
		// The search item only exists in the just-inflated menu, so search is set up after
		// inflation.
		setupSearch(menu);
	}


	/**
	 * create fragment view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout
		int layoutId = R.layout.fragment_device_list;
		View v = inflater.inflate(layoutId, container, false);

		//Setup notification messages.
		emptyMessage = getString(R.string.device_list_empty);
		timeoutMessage = getString(R.string.error_timeout);

		//Setup request.
		devices = DeviceListRequest.getInstance();
		devices.reset();
		// Load results for this request now arrive in this fragment's onComplete, onError and
		// onCancel.
		devices.setListener(this);
        query = "";

		errorView = ((TextView) v.findViewById(R.id.device_list_error));

		// Must run before setupListView, whose scroll listeners read refreshLayout.
		setupRefresh(v);

		// create list view and set its adapter
		setupListView(inflater, v);

		//Initiate data load.
		requestDevices(query);

		return v;
	}


	/**
	 * Reads rows straight from devices and keeps no list of its own.
	 */
	private class DeviceAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		public DeviceAdapter() {
			inflater = (LayoutInflater)
					requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			int total = devices.getTotal();
			int count = devices.getCount();
			// Rows are capped at the reported total; e.g. 60 loaded with a total of 50 gives 50
			// rows.
			return Math.min(count, total);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			//Load next chunk if end is reached.
			if((position+1) == devices.getCount() && (position+1) < devices.getTotal()) {
				// Binding the last loaded row while more remain fetches the next chunk; e.g. 20
				// loaded of 50 means row 19 triggers the load, while with 50 of 50 nothing is
				// requested.
				requestDevices(query);
			}

			ViewHolder holder;

			// recycle rowView?
			if(convertView == null) {
				// no: create new row
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fragment_device_list_item,
						parent, false);
				ImageView imageView = (ImageView)convertView.findViewById(
						R.id.device_list_item_image);

				holder.titleView = (TextView)convertView.findViewById(
						R.id.device_list_item_title);

				// set row holder as tag of rowView
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}

			// variable for fetched data object
			try {
				// A position with no loaded device throws here, and the catch leaves the title as
				// it was instead of failing the bind.
				DeviceInfo device = devices.getItem(position);
				holder.titleView.setText(device.getName());
			}
			catch(IndexOutOfBoundsException ignore) {}

			return convertView;
		}

		private class ViewHolder {
            public TextView titleView;
		}
	}
}
