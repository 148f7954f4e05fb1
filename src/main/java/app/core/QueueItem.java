/*
 * Builds a printer queue entry from a server JSON object and keeps its Name and Oid; a missing
 * Name, Oid or integer Type throws JSONException.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents information about a printer queue
 */
public class QueueItem {
  private String name;
  private String oid;

  public QueueItem(JSONObject json) throws JSONException {
    name = json.getString("Name");
    oid = json.getString("Oid");
    int type = json.getInt("Type");
  }

  public String getName() {
    return name;
  }

  public String getOid() {
    return oid;
  }
}
