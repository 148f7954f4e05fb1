package app.job;

import android.text.TextUtils;

import app.device.DeviceInfo;
import app.jobs.ProgressListener;
import app.upload.UploadCallback;

import sysarix.e_follow.misc.http.JsonRequestTask;
import sysarix.e_follow.misc.http.JsonResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages server + client requests to get jobs
 * for one specific device.
 */
public class JobManager implements JsonResponseListener {

    /** Singleton */
    private static JobManager instance = null;

    /** Most recent request which returns jobs */
    private JsonRequestTask request = null;

    /** Device for which jobs are loaded */
    private DeviceInfo device = null;

    /** List of jobs retrieved from server */
    private ArrayList<JobInfo> jobs = new ArrayList<JobInfo>();

    /** Listener for quota data */
    private ProgressListener quota;

    /** Listener for jobs request results */
    private UploadCallback listener;

    /** Flag indicates either loading is in progress or not */
    private boolean loading = false;

    private JobManager() {

    }

    /**
     * Singleton getter.
     */
    public static JobManager getInstance() {
        // The instance is created lazily without a lock, so it should be first fetched from one
        // thread.
        if (instance == null) {
            instance = new JobManager();
        }
        return instance;
    }

    /**
     * Returns cached jobs for device
     *
     * @return List of jobs.
     */
    public ArrayList<JobInfo> getJobs() {
        // This returns the live list, not a copy. clear() swaps in a new list, so a reference
        // taken earlier stops tracking the cache.
        return this.jobs;
    }

    /**
     * Returns number of cached jobs
     *
     * @return Number of jobs
     */
    public int getJobCount() {
        return this.jobs.size();
    }

    /**
     * Returns job on specified index
     *
     * @return specified job, null if out of bounds
     */
    public JobInfo getJob(int idx) {
        // Any out-of-range index gives null instead of throwing.
        JobInfo job = null;
        try {
            job = this.jobs.get(idx);
        } catch (Exception ex) {
            job = null;
        }
        return job;
    }

    /**
     * Resets loading state and clears all data.
     */
    public void reset() {
        loading = false;
        clear();
    }

    /**
     * Removes job from list
     *
     * @param idx Index of job
     */
    public void removeJob(int idx) {
        // Unlike getJob, this throws IndexOutOfBoundsException for a bad index.
        jobs.remove(idx);
    }

    /**
     * Clear internal data.
     */
    public void clear() {
        request = null;
        device = null;
        // A new list is assigned rather than emptied, so lists handed out earlier keep their
        // contents.
        jobs = new ArrayList<JobInfo>();
    }

    /**
     * Sets handler which will get quota data.
     */
    public void setQuota(ProgressListener quota) {
        this.quota = quota;
    }

    /**
     * Sets response handler.
     */
    public void setListener(UploadCallback receiver) {
        this.listener = receiver;
    }

    /**
     * Loads jobs for specified device.
     */
    public void loadJobs(DeviceInfo device) {
        // loading is only set here and is cleared only by reset().
        if (!this.loading) {
            this.loading = true;
        }

        // onSuccess uses this device to build each JobInfo. It must stay set until the response
        // arrives, and a clear() before then leaves it null.
        this.device = device;
        // prepare request
        JSONObject object = new JSONObject();
        try {
            object.put("deviceId", device.getDeviceId());
        } catch (JSONException ex) {
        }

        if (TextUtils.isEmpty("GetJobs")) {
            return;
        }

        // request
        this.request = new JsonRequestTask("GetJobs", object, this);
        // The result comes back through onSuccess, onServerError or onFailure on this object.
        this.request.execute(null);
    }

    /**
     * Jobs request returned negative result.
     */
    @Override
    public void onServerError(JSONObject json) {
        // A listener must be set before loadJobs, or a null listener throws NullPointerException
        // here and in onFailure.
        listener.onCancel();
    }

    /**
     * Jobs request failed.
     */
    @Override
    public void onFailure() {
        listener.onError();
    }

    /**
     * Jobs request returned positive result.
     */
    @Override
    public void onSuccess(JSONObject result, String requestData) {
        this.request = null;

        try {
            // account balance for this service provider
            long balance = result.optLong("Balance", -10000);
            if (balance != -10000L) {
                this.quota.onBalanceChanged(balance);
            }

            // quota
            JSONObject quota = result.optJSONObject("Quota");
            if (quota != null) {
                // Missing quota fields reach the listener as -10000.
                int total = quota.optInt("Total", -10000);
                int color = quota.optInt("Color", -10000);
                int print = quota.optInt("Print", -10000);
                this.quota.onQuotaChanged(total, color, print);
            }

            // get jobs
            JSONArray serverJobs = result.getJSONArray("Jobs");

            int count = serverJobs.length();
            List<JobInfo> receivedJobs = new ArrayList<JobInfo>();

            for (int i = 0; i < count; i++) {
                JSONObject json = serverJobs.getJSONObject(i);
                JobInfo job = new JobInfo(json, this.device);
                receivedJobs.add(job);
            }

            // remove deleted
            for (int i = 0; i < this.jobs.size(); i++) {
                JobInfo job = this.jobs.get(i);
                if (!receivedJobs.contains(job)) {
                    this.jobs.remove(i);
                    i--;
                }
            }

            // add jobs
            for (JobInfo job : receivedJobs) {
                // New jobs are appended at the end. The cached order keeps earlier jobs first
                // rather than following the server order.
                if (!this.jobs.contains(job)) {
                    this.jobs.add(job);
                }
            }

            listener.onComplete();
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError();
        }
    }
}
