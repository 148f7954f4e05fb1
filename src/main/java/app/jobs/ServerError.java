/*
 * Reads an error reply from the release endpoint into a message resource and a free-text info
 * string. The constructor reads ErrorCode and ErrorInfo, which fall back to 0 and an empty string
 * when they cannot be read. It then maps the code through ErrorType to a string resource. A null
 * reply is treated as a system error with empty info.
 */
package app.jobs;

import control_systems.docq.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerError {

	private final ErrorType type;
	private final String info;

	ServerError(JSONObject jsonObject) {
		if (jsonObject == null) {
			type = ErrorType.System;
			info = "";
		} else {
			type = ErrorType.fromCode(parseErrorCode(jsonObject));
			info = parseErrorInfo(jsonObject);
		}
	}

	private int parseErrorCode(JSONObject jsonObject) {
		// A code of 0 means ErrorCode was missing or unreadable, and fromCode treats it as System.
		int code = 0;
		try {
			code = jsonObject.getInt("ErrorCode");
		}catch (JSONException e){}
		return code;
	}

	private String parseErrorInfo(JSONObject jsonObject) {
		String info = "";
		try {
			info = jsonObject.getString("ErrorInfo");
		}catch (JSONException e){}
		return info;
	}

	public String getInfo() {
		return info;
	}

	public int getMessageResId() {
		return type.getMessageResId();
	}

	private enum ErrorType {
		System(R.string.job_release_error_server_system),
		UserNotFound(R.string.job_release_error_server_user_not_found),
		ProjectMissing(R.string.job_release_error_server_project_missing),
		NoPermission(R.string.job_release_error_server_no_permission),
		NotEnoughQuota(R.string.job_release_error_server_not_enough_quota),
		NotEnoughBalance(R.string.job_release_error_server_not_enough_balance),
		ReservedBalance(R.string.job_release_error_server_reserved_balance),
		NotEnoughQuotaAndBalance(R.string.job_release_error_server_not_enough_quota_or_balance);

		private final int messageResId;

		ErrorType(int messageResId) {
			this.messageResId = messageResId;
		}

		/**
		 * Codes 1 to 7 each map to their own type, while 0 and any other value, such as 42 or -1,
		 * give System.
		 */
		public static ErrorType fromCode(int code) {
			switch (code) {
				case 1:
					return UserNotFound;
				case 2:
					return ProjectMissing;
				case 3:
					return NoPermission;
				case 4:
					return NotEnoughQuota;
				case 5:
					return NotEnoughBalance;
				case 6:
					return ReservedBalance;
				case 7:
					return NotEnoughQuotaAndBalance;
				case 0:
				default:
					return System;
			}
		}

		public int getMessageResId() {
			return messageResId;
		}
	}
}
