/*
 * Runs the grid's multi-select action mode: it keeps the mode's subtitle in step with the checked
 * count and handles the select-all, delete and print actions. It takes the grid and the job store
 * from the fragment and uses checked positions directly as store indexes. Delete only opens a
 * confirmation dialog and leaves the jobs in the store until the fragment takes them on confirm.
 * Print removes the checked jobs that are not kept after print and submits a ReleaseJobsRequest
 * for all checked jobs.
 */
package app.jobs;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import control_systems.docq.R;

import app.core.UserSession;
import app.job.JobInfo;
import app.job.JobManager;

import java.util.ArrayList;
import java.util.List;

class JobSelectionListener implements AbsListView.MultiChoiceModeListener {
    private final JobListFragment parentFragment;
    private final AbsListView listView;
    private final String multiTitleText;
    private final String singleTitleText;
    private final String titleText;
    private JobManager jobStore;
    /**
     * Toggle state for select all. It lasts as long as this listener, not a single action mode,
     * and each press flips between checking and unchecking every row.
     */
    private boolean selectAllChecked = false;

    public JobSelectionListener(JobListFragment parentFragment) {
        this.parentFragment = parentFragment;
        listView = parentFragment.getGridView();
        jobStore = parentFragment.getJobStore();
        titleText = parentFragment.getString(R.string.joblist_menu_selection_title);
        singleTitleText = parentFragment.getString(R.string.joblist_menu_selection_one);
        multiTitleText = parentFragment.getString(R.string.joblist_menu_selection_multi);
    }

    /**
     * Only the count reaches the dialog; when the fragment handles the confirmation, it reads the
     * jobs from the grid again.
     */
    private void showDeleteDialog(List<JobInfo> jobs) {
        FragmentTransaction ft = removePreviousDialog();
        JobDeleteDialog dialog = JobDeleteDialog.newInstance(parentFragment.navigationActivity, jobs.size());
        dialog.show(ft, "deleteDialog");
    }

    /**
     * Returns the checked jobs. With removeAfterPrint true, it also removes each one not flagged
     * keep-after-print from the store, using the same ascending-order offset as the fragment. For
     * example, with 1, 3 and 4 checked and job 3 kept, it calls removeJob(1), then removeJob(4 - 1
     * = 3), which is the job that was at 4.
     */
    private List<JobInfo> getSelectedJobs(boolean removeAfterPrint) {
        List<JobInfo> jobList = new ArrayList<>();
        SparseBooleanArray checkedItems = listView.getCheckedItemPositions();

        if (checkedItems == null)
            return jobList;

        ArrayList<Integer> indexesToRemove = new ArrayList<>();

        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                int absPos = checkedItems.keyAt(i);
                JobInfo job = jobStore.getJob(absPos);
                if (job != null) {
                    if (removeAfterPrint && !job.isKeepAfterPrint())
                        indexesToRemove.add(absPos); // deferred remove

                    // Removed jobs are still returned, so the release request covers every checked
                    // job.
                    jobList.add(job);
                }
            }
        }

        int removed = 0;
        for (int index : indexesToRemove)
            jobStore.removeJob(index - removed++);

        return jobList;
    }

    /**
     * Any dialog with the same tag is removed in the transaction that shows the new one, so the
     * new dialog replaces the earlier one.
     */
    private FragmentTransaction removePreviousDialog() {
        FragmentManager fm = parentFragment.requireActivity()
                .getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("deleteDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        return ft;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.joblist_menu_select_all:
                selectAllChecked = !selectAllChecked;
                for (int i = 0; i < listView.getCount(); i++) {
                    listView.setItemChecked(i, selectAllChecked);
                }
                return true;
            case R.id.joblist_menu_delete:
                List<JobInfo> jobsToDelete = getSelectedJobs(false);
                if (jobsToDelete.size() > 0)
                    showDeleteDialog(jobsToDelete);

                return true;

            case R.id.joblist_menu_print:
                List<JobInfo> jobsToRelease = getSelectedJobs(true);
                if (jobsToRelease.size() > 0) {
                    ReleaseJobsRequest request = new ReleaseJobsRequest(
                            parentFragment,
                            jobsToRelease,
                            UserSession.getInstance());
                    request.submit();
                }
                return true;

        }
        // Unknown item ids are also reported as handled.
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(titleText);
        // The mode starts with the first checked row, so the singular subtitle fits at the start.
        mode.setSubtitle(singleTitleText);
        parentFragment.requireActivity().getMenuInflater().inflate(R.menu.joblist_selection_menu, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) { /* NOP */ }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked) {

        int selectCount = listView.getCheckedItemCount();

        // Any count other than one uses the plural format; for example, 3 checked rows give
        // multiTitleText formatted with 3.
        if (selectCount == 1) {
            mode.setSubtitle(singleTitleText);
        } else {
            String message = String.format(multiTitleText, selectCount);
            mode.setSubtitle(message);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }
}
