package app.jobs;

/**
 * Interface for progress feedback.
 */
public interface ProgressListener {
    /**
     * Called when progress was updated.
     */
    void onProgress(int theStatusFlags, int theProcessed, int theTotal);

    /**
     * Called after a job has changed.
     */
    void onJobChanged(long theJob);
}
