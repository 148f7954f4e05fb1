/*
 * Releases selected print jobs by posting them as JSON to the ReleaseJobs endpoint of the
 * configured server, then reports the outcome to a ReleaseJobsView. The constructor captures the
 * session's device, its selected project and whether a project is required. submit checks these,
 * builds the body and queues a Volley JsonObjectRequest on the application's request queue. A
 * reply whose ResponseString is "Error" becomes a ServerError that supplies the message; any other
 * reply counts as success.
 */
package app.jobs;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import control_systems.docq.R;

import app.core.PaperSize;
import app.core.UserSession;
import app.device.DeviceInfo;
import app.job.JobInfo;
import app.projects.ProjectSelection;
import app.settings.SettingsStore;

import sysarix.e_follow.controller.main.EfApplication;
import sysarix.e_follow.misc.http.HttpClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseJobsRequest {
	private final SettingsStore settingsStore = new SettingsStore();
	private final ReleaseJobsView listener;
	private final List<JobInfo> jobs;
	private final DeviceInfo device;
	private final ProjectSelection project;
	/**
	 * True only when projects are both enabled and mandatory; it is read once here, so later
	 * session changes do not affect this request.
	 */
	private final boolean requiresProject;

	public ReleaseJobsRequest(ReleaseJobsView listener, List<JobInfo> jobs, UserSession session) {
		this.listener = listener;
		this.jobs = jobs;
		// The device and project references are taken from the session now, and submit uses these
		// rather than the session's later state.
		this.device = session.accountInfo;
		this.project = session.selectedProject;
		this.requiresProject = session.isProjectsEnabled() && session.isProjectsMandatory();
	}

	private static JSONArray toJobsJson(List<JobInfo> jobs) {
		JSONArray array = new JSONArray();
		JSONObject jsonObject;

		// Iterate over jobs and add to array.
		for (JobInfo job : jobs) {
			jsonObject = new JSONObject();
			try {
				jsonObject.put("JobId", job.getJobId());
				// Each job becomes one object holding its settings plus a ChangedStatus flag for
				// each setting. Paper size and duplex mode are sent as codes from PaperSize.toCode
				// and getApiName. A job whose fields throw is dropped from the array.
				jsonObject.put("PaperFormat", PaperSize.toCode(job.getPaperFormat()));
				jsonObject.put("Copies", job.getCopies());
				jsonObject.put("DuplexMode", job.getDuplexMode().getApiName());
				jsonObject.put("Mono", job.isUseMonoPrice());
				jsonObject.put("ErasableBlue", job.isErasableBlue());
				jsonObject.put("KeepJob", job.isKeepAfterPrint());
				jsonObject.put("ChangedStatusCopies", job.isCopiesEdited());
				jsonObject.put("ChangedStatusPaperFormat", job.isPaperEdited());
				jsonObject.put("ChangedStatusDuplexMode", job.isDuplexModeEdited());
				jsonObject.put("ChangedStatusMono", job.isMonoEdited());
				jsonObject.put("ChangedStatusErasableBlue", job.isErasableBlueEdited());
				jsonObject.put("ChangedStatusKeepJob", job.isKeepEdited());
				array.put(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return array;
	}

	/**
	 * Returns null when ResponseString cannot be read.
	 */
	private String parseResponseString(JSONObject response) {
		String msg = null;
		try {
			msg = response.getString("ResponseString");
		}catch (JSONException e){}
		return msg;
	}

	private void showErrorResource(int resId) {
		// Errors that come only from a resource pass an empty info string, so the view gets ""
		// rather than null.
		showErrorMessage(resId, "");
	}

	private void showErrorMessage(int resId, String message) {
		listener.showError(resId, message);
	}

	private void showSuccessResource(int resId) {
		listener.showReleaseSuccess(resId, jobs.size());
	}

	public void submit() {
		HttpClient.prepare();
		String url = "https://" + settingsStore.getServerIp() + ":" + settingsStore.getServerPort() + "/MobileService/ReleaseJobs";

		// The checks run in order: device, then project, then jobs. The first one that fails ends
		// submit, and a null or empty job list ends it without any message.
		if (device == null) {
			showErrorResource(R.string.job_release_error_device_required);
			return;
		}

		if (project == null && requiresProject) {
			showErrorResource(R.string.job_release_error_project_required);
			return;
		}

		if (jobs == null || jobs.size() < 1) {
			return;
		}

		// Create POST params.
		JSONObject post = new JSONObject();

		try {
			post.put("username", settingsStore.getUsername());
			post.put("deviceId", device.getDeviceId());
			post.put("jobsToRelease", toJobsJson(jobs));
			// Project fields are sent whenever a project is selected, even when projects are not
			// required.
			if (project != null) {
				post.put("projectId", project.getProjectId());
				post.put("subprojectName", project.getSubprojectName());
			}

		} catch (JSONException e) { }

		JsonObjectRequest request = new JsonObjectRequest (url, post, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response == null) {
						showErrorResource(R.string.error_timeout);
						return;
					}

					// Handle server error.
					if (response.has("ResponseString")) {
						String result = parseResponseString(response);
						if (result != null && result.equals("Error")) {
							ServerError error = new ServerError(response);
							showErrorMessage(error.getMessageResId(), error.getInfo());
							return;
						}
					}

					// Handle success.
					int resId = jobs.size() == 1 ? R.string.job_release_success_one : R.string.job_release_success_multi;
					showSuccessResource(resId);
					// Logging runs after the view has been told of success, so a JSONException
					// from toString(4) only prints a trace.
					VolleyLog.v("Response:%n %s", response.toString(4));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());
				// Every Volley error, whatever its cause, is shown to the user as a timeout.
				showErrorResource(R.string.error_timeout);
			}
		});

		// Add request to queue.
		EfApplication.getInstance().addToRequestQueue(request);
	}
}
