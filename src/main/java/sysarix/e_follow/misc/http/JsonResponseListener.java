/*
 * Callback contract for JSON requests: success with request name, server-reported error, or
 * failure.
 */
package sysarix.e_follow.misc.http;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonResponseListener {
  void onSuccess(JSONObject json, String requestName) throws JSONException;
  void onServerError(JSONObject json);
  void onFailure();
}
