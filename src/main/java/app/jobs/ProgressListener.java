package app.jobs;

/**
 * Interface for progress feedback.
 */
public interface ProgressListener {
    /**
     * Called with the total, colour and print quota.
     */
    void onQuotaChanged(int totalQuota, int colorQuota, int printQuota);

    /**
     * Called with the account balance.
     */
    void onBalanceChanged(long balance);
}
