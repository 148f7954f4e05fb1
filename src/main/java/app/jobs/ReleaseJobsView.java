/*
 * Shows a release outcome: success with the job count, or an error with info.
 */
package app.jobs;

public interface ReleaseJobsView {
	void showReleaseSuccess(int successResId, int jobsCount);
	void showError(int errorResId, String info);
}
