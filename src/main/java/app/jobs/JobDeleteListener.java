/*
 * Receives a JobDeleteDialog's answer: deletion confirmed or cancelled.
 */
package app.jobs;

public interface JobDeleteListener {
    public void onDeleteConfirmed(JobDeleteDialog dialog);

    public void onDeleteCancelled(JobDeleteDialog dialog);
}
