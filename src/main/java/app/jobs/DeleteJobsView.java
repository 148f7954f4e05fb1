/*
 * Shows a deletion's outcome as string resources, plus the job count on success.
 */
package app.jobs;

public interface DeleteJobsView {
	void showSuccess(int resId, int numJobs);
	void showError(int err);
}
