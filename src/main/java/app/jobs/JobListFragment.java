/*
 * Lists the print jobs held by the shared JobManager in a grid and reloads them on view creation,
 * resume, menu refresh and swipe. It also shows an optional toolbar with balance and quota values.
 * The store calls back into onComplete, onError, onCancel, onQuotaChanged and onBalanceChanged,
 * which stop the refresh spinner or update the toolbar. Long-press selection is handled by
 * JobSelectionListener; a confirmed delete removes the checked jobs from the store and hands them
 * to DeleteJobsPresenter with this fragment as its view. Grid positions are used directly as store
 * indexes, so checks are cleared once a reload completes or a release reports back.
 */
package app.jobs;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.PriceFormatter;
import app.core.UserSession;
import app.device.DeviceInfo;
import app.job.JobInfo;
import app.job.JobManager;
import app.upload.SwipeScrollListener;
import app.upload.UploadCallback;

import control_systems.docq.R;

import sysarix.e_follow.controller.job_details.JobDetailsActivity;
import sysarix.e_follow.controller.main.ContentListFragment;
import sysarix.e_follow.controller.main.MainActivity;
import sysarix.e_follow.controller.main.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

public class JobListFragment extends ContentListFragment
        implements UploadCallback, ReleaseJobsView, JobDeleteListener, DeleteJobsView, ProgressListener {

    /**
     * Set by a grid click and read through the static getSelectedJob; being static, it is shared
     * by every instance and not tied to any one fragment.
     */
    private static JobInfo selectedJob;
    // UI-widget
    private GridView gridView;
    private TextView errorView;
    private TextView balanceValue;
    private TextView totalQuotaValue;
    private TextView colorQuotaValue;
    private TextView printQuotaValue;
    private JobListAdapter jobAdapter;
    private View totalQuotaContainer;
    private View colorQuotaContainer;
    private View printQuotaContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    // Daten-Verwaltung
    private JobManager jobStore;
    /**
     * Resolved in onCreateView and reused by onCancel, onError and onComplete.
     */
    private String emptyMessage;
    private String timeoutMessage;

    /**
     * Public no-argument constructor, which the fragment framework needs to re-create a fragment
     * from saved state.
     */
    public JobListFragment() {
    }

    public JobListFragment(NavigationActivity activity) {
        super(activity);
    }

    /**
     * Collects the checked jobs and removes them from the store, for a delete the user has just
     * confirmed. Removal waits until the scan ends, so the positions read still match store
     * indexes while jobs are looked up.
     */
    private List<JobInfo> takeCheckedJobs() {
        List<JobInfo> jobList = new ArrayList<>();
        SparseBooleanArray checkedItems = gridView.getCheckedItemPositions();

        // A grid with no choice mode returns null here; the result is then an empty list and the
        // store is untouched.
        if (checkedItems == null)
            return jobList;

        ArrayList<Integer> indexesToRemove = new ArrayList<>();

        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                int absPos = checkedItems.keyAt(i);
                JobInfo job = jobStore.getJob(absPos);
                // Positions the store has no job for are skipped and not removed.
                if (job != null) {
                    jobList.add(job);
                    indexesToRemove.add(absPos); // deferred remove
                }
            }
        }

        // SparseBooleanArray keys ascend, so each earlier removal shifts later jobs down by one,
        // and the counter offsets this: for checked positions 2 and 5 it calls removeJob(2), then
        // removeJob(5 - 1 = 4), which is the job that was at 5.
        int removed = 0;
        for (int index : indexesToRemove)
            jobStore.removeJob(index - removed++);

        return jobList;
    }

    public static JobInfo getSelectedJob() {
        return selectedJob;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.joblist_menu_refresh) {
            // The spinner is turned on before loading, so that onComplete, onError or onCancel can
            // turn it off.
            swipeRefreshLayout.setRefreshing(true);
            jobStore.clear();
            // clear() hands the store a new list, which the grid must show from now on.
            jobAdapter.setItems(jobStore.getJobs());
            loadJobs();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public AbsListView getListView() {
        return gridView;
    }

    @Override
    public TextView getEmptyTextView() {
        return errorView;
    }

    @Override
    public int getTitleStringId() {
        return R.string.joblist_title;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the adapter's current list before the reload arrives.
        jobAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        loadJobs();
    }

    @Override
    public void onStop() {
        super.onStop();
        swipeRefreshLayout.clearAnimation();
    }

    @Override
    public void onDeleteCancelled(JobDeleteDialog jobDeleteDialog) { /* NOP */ }

    public GridView getGridView() {
        return gridView;
    }

    public JobManager getJobStore() {
        return jobStore;
    }

    /**
     * Asks the store to load jobs for the session's account. Without account info nothing is
     * requested, and the empty view shows the no-device text instead.
     */
    void loadJobs() {
        DeviceInfo info = UserSession.getInstance().accountInfo;
        if (info != null) {
            jobStore.loadJobs(info);
        } else
            showEmptyMessage(getString(R.string.joblist_error_no_device));
    }

    @Override
    public void onQuotaChanged(int totalQuota, int colorQuota, int printQuota) {
        // The condition holds exactly when isUseQuota() does. Every onCreateView branch where that
        // is true looks up the quota views, so they are non-null here and null otherwise.
        if (UserSession.getInstance().isUseQuota() || (UserSession.getInstance().isUseBalance() && UserSession.getInstance().isUseQuota())) {
            // der dickste Part mit der Anzeige der Quota-Werte
            // -10000 blendet den jeweiligen Wert aus
            if (totalQuota == -10000){
                totalQuotaContainer.setVisibility(View.GONE);
            } else {
                totalQuotaContainer.setVisibility(View.VISIBLE);
                totalQuotaValue.setText(String.valueOf(totalQuota));
            }

            // Each value is handled on its own, so onQuotaChanged(5, -10000, 0) shows a total of
            // 5, hides the colour row and shows a print value of 0.
            if (colorQuota == -10000){
                colorQuotaContainer.setVisibility(View.GONE);
            } else {
                colorQuotaContainer.setVisibility(View.VISIBLE);
                colorQuotaValue.setText(String.valueOf(colorQuota));
            }

            if (printQuota == -10000){
                printQuotaContainer.setVisibility(View.GONE);
            } else {
                printQuotaContainer.setVisibility(View.VISIBLE);
                printQuotaValue.setText(String.valueOf(printQuota));
            }
        }
    }

    @Override
    public void onError() {
        // A failed load stops the spinner and puts the timeout text in the empty view.
        swipeRefreshLayout.setRefreshing(false);
        showEmptyMessage(timeoutMessage);
    }

    @Override
    public void onCancel() {
        swipeRefreshLayout.setRefreshing(false);
        showEmptyMessage(emptyMessage);
    }

    @Override
    public void onComplete() {
        swipeRefreshLayout.setRefreshing(false);

        // After a reload the same grid positions may hold different jobs, so a leftover check
        // would point at the wrong job.
        for (int i = 0; i < gridView.getCount(); i++) {
            gridView.setItemChecked(i, false);
        }

        // An empty store shows the empty message. The count also goes into the title: with 3 jobs
        // the title becomes the job list title followed by " (3)".
        int jobCount = jobStore.getJobCount();
        // Wenn keine Jobs verfügbar, zeige Hinweistext
        if (jobCount < 1)
            showEmptyMessage(emptyMessage);
        else
            showList();

        jobAdapter.notifyDataSetChanged();

        // The host must be a MainActivity, or this cast throws ClassCastException.
        ActionBar bar = ((MainActivity) requireActivity()).getSupportActionBar();
        if (bar != null)
            bar.setTitle(getString(getTitleStringId()) + " (" + jobCount + ")");
    }

    @Override
    public void showSuccess(int token, int count) {
        try {
            // requireActivity throws IllegalStateException once the fragment is detached; the
            // catch then drops both the reload and the toast.
            FragmentActivity activity = requireActivity();
            loadJobs();
            // The token string is a format that takes the count; for example, a count of 2 fills
            // its placeholder with 2.
            Toast.makeText(activity, String.format(getString(token), count), Toast.LENGTH_SHORT).show();
        } catch (Exception e) { /* Fall vernachlässigen */ }
    }

    @Override
    public void onBalanceChanged(long balance) {
        // The condition holds exactly when isUseBalance() does. balanceValue is assigned only in
        // the two onCreateView branches where that is true.
        if (UserSession.getInstance().isUseBalance() || (UserSession.getInstance().isUseBalance() && UserSession.getInstance().isUseQuota())){
            String formatedBalance = PriceFormatter.formatPrice(balance);
            balanceValue.setText(formatedBalance);
        }

    }

    @Override
    public void showReleaseSuccess(int token, int count) {
        // Unlike showSuccess, this has no guard, so requireActivity throws if the call arrives
        // after the fragment has detached.
        Toast.makeText(requireActivity(), getString(token, count), Toast.LENGTH_LONG).show();

        // Jobs not kept after print were already taken out of the store by the selection listener.
        // Clearing checks stops stale positions from selecting other jobs.
        for (int i = 0; i < gridView.getCount(); i++)
            gridView.setItemChecked(i, false);

        jobAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int token, String message) {
        // The message fills the placeholder of the token string.
        Toast.makeText(requireActivity(), getString(token, message), Toast.LENGTH_LONG).show();

        for (int i = 0; i < gridView.getCount(); i++)
            gridView.setItemChecked(i, false);

        jobAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int token) {
        try {
            // Guarded like showSuccess, so a detached fragment just shows no toast.
            Toast.makeText(requireActivity(), getString(token), Toast.LENGTH_SHORT).show();
        } catch (Exception e) { /* Fall vernachlässigen */ }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_joblist, menu);
    }

    @Override
    public void onDeleteConfirmed(JobDeleteDialog dialog) {
        // The jobs leave the store here, before the presenter is submitted.
        List<JobInfo> jobs = takeCheckedJobs();
        DeleteJobsPresenter presenter = new DeleteJobsPresenter(this, jobs);
        presenter.submit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment registers with the store before any load starts. loadJobs runs last, after
        // every view field that the callbacks use has been set.
        jobStore = JobManager.getInstance();
        jobStore.setListener(this);
        jobStore.setQuota(this);

        View view = inflater.inflate(R.layout.fragment_joblist,
                container, false);

        emptyMessage = getString(R.string.joblist_error_empty);
        timeoutMessage = getString(R.string.error_timeout);
        errorView = (TextView) view.findViewById(R.id.joblist_error);
        gridView = (GridView) view.findViewById(R.id.joblist_grid);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.joblist_swipe_container);
        // The adapter starts on the store's current list; the refresh menu item passes it a new
        // list after clear.
        jobAdapter = new JobListAdapter(requireActivity(),
                R.layout.fragment_joblist_cell,
                jobStore.getJobs());
        gridView.setAdapter(jobAdapter);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // JobSelectionListener reads gridView and jobStore in its constructor, so it must be
        // created after both are assigned.
        gridView.setMultiChoiceModeListener(new JobSelectionListener(this));
        gridView.setOnScrollListener(new SwipeScrollListener(swipeRefreshLayout));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position is used directly as the store index.
                if (jobStore.getJob(position) != null) {
                    JobListFragment.this.navigationActivity.startActivityOfClass(JobDetailsActivity.class);
                    selectedJob = jobStore.getJob(position);
                }

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same path as the refresh menu item, except that the store is not cleared first.
                swipeRefreshLayout.setRefreshing(true);
                loadJobs();
            }
        });

        LinearLayout sumToolbar = (LinearLayout) view.findViewById(R.id.joblist_toolbar);

        // hier wird das Balanceview hinzugefügt bzw. geblendet
        if (UserSession.getInstance().isUseBalance() && UserSession.getInstance().isUseQuota()) {
            // There are four cases: both flags give the combined toolbar, balance only and quota
            // only each get their own layout, and neither hides the toolbar. The value views are
            // found through view because sumToolbar sits inside it.
            sumToolbar.addView(requireActivity().getLayoutInflater().inflate(R.layout.toolbar_quota_and_balance, null));

            balanceValue = (TextView) view.findViewById(R.id.joblist_balance_value);
            totalQuotaValue = (TextView) view.findViewById(R.id.total_quota_value);
            colorQuotaValue = (TextView) view.findViewById(R.id.color_quota_value);
            printQuotaValue = (TextView) view.findViewById(R.id.print_quota_value);

            totalQuotaContainer = view.findViewById(R.id.total_quota);
            printQuotaContainer = view.findViewById(R.id.print_quota);
            colorQuotaContainer = view.findViewById(R.id.color_quota);
            sumToolbar.setVisibility(View.VISIBLE);

            // Zeros show until the store reports real values; calling the handlers also applies
            // their visibility rules.
            onBalanceChanged(0);
            onQuotaChanged(0,0,0);

        } else if (UserSession.getInstance().isUseBalance()){
            sumToolbar.addView(requireActivity().getLayoutInflater().inflate(R.layout.toolbar_balance, null));

            balanceValue = (TextView) view.findViewById(R.id.joblist_balance_value);

            sumToolbar.setVisibility(View.VISIBLE);
            onBalanceChanged(0);

        } else if (!UserSession.getInstance().isUseQuota()){
            // With neither flag set, the toolbar is hidden and every balance and quota field stays
            // null. The guards in onBalanceChanged and onQuotaChanged rely on this.
            sumToolbar.setVisibility(View.GONE);

        } else {
            sumToolbar.addView(requireActivity().getLayoutInflater().inflate(R.layout.toolbar_quota, null));

            totalQuotaValue = (TextView) view.findViewById(R.id.total_quota_value);
            colorQuotaValue = (TextView) view.findViewById(R.id.color_quota_value);
            printQuotaValue = (TextView) view.findViewById(R.id.print_quota_value);

            totalQuotaContainer = view.findViewById(R.id.total_quota);
            printQuotaContainer = view.findViewById(R.id.print_quota);
            colorQuotaContainer = view.findViewById(R.id.color_quota);
            sumToolbar.setVisibility(View.VISIBLE);

            onQuotaChanged(0,0,0);
        }

        // Loading starts at view creation and again in onResume, so one screen can trigger two loads.
        loadJobs();
        return view;
    }
}
