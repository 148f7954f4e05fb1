package app.jobs2;

public interface ReleaseJobsView {
	/**
	 * Called with a success string resource and the number of jobs released.
	 */
	void showSuccess2(int successResId, int jobsCount);
	/**
	 * info is the server's ErrorInfo text, or empty when none exists.
	 */
	void showError(int errorResId, String info);
}
