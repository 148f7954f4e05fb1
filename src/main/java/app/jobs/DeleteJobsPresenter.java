/*
 * Sends a delete request for a list of print jobs and reports the result to a DeleteJobsView.
 * submit puts the job ids under "mobileJobsToDelete" and starts a JsonRequestTask with this
 * presenter as its listener. Each of the three listener callbacks clears the stored task and shows
 * one message.
 */
package app.jobs;

import control_systems.docq.R;

import app.job.JobInfo;

import sysarix.e_follow.misc.http.JsonRequestTask;
import sysarix.e_follow.misc.http.JsonResponseListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteJobsPresenter implements JsonResponseListener {

	private JsonRequestTask request;
	private final DeleteJobsView view;
	private final List<JobInfo> jobs;

	public DeleteJobsPresenter(DeleteJobsView view, List<JobInfo> jobs) {
		this.view = view;
		this.jobs = jobs;
		// An empty selection is reported to the view as soon as the presenter is built.
		if (jobs.size() < 1) {
			view.showError(R.string.job_delete_error_no_jobs_selected);
		}
	}

	/**
	 * Each job becomes {"JobId": id}, so ids 5 and 9 give [{"JobId":5},{"JobId":9}]; a job whose
	 * put throws is left out of the array.
	 */
	private static JSONArray toJobIdArray(List<JobInfo> jobs) {
		JSONArray array = new JSONArray();
		JSONObject jsonObject;

		// Iterate over jobs and add to array.
		for (JobInfo job : jobs) {
			jsonObject = new JSONObject();
			try {
				jsonObject.put("JobId", job.getJobId());
				array.put(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return array;
	}


	public void submit() {
		JSONObject post = new JSONObject();
		JSONArray array = toJobIdArray(jobs);

		try {
			post.put("mobileJobsToDelete", array);
		} catch (JSONException e) { }

		request = new JsonRequestTask("DeleteJobs", post, this);
		request.execute(null);
	}

	@Override
	public void onServerError(JSONObject error) {
		request = null;
		view.showError(R.string.job_delete_error_general);
	}

	@Override
	public void onFailure() {
		request = null;
		view.showError(R.string.error_timeout);
	}

	@Override
	public void onSuccess(JSONObject object, String message) {
		request = null;
		// The count is the size of the list that was sent, not a figure read from the reply.
		view.showSuccess(R.string.job_delete_success_message, jobs.size());
	}
}
