/*
 * Converts one JSON object into an item, failing with JSONException.
 */
package app.search.paging;

import org.json.JSONException;
import org.json.JSONObject;

public interface ItemParser<T> {
  T parse(JSONObject json) throws JSONException;
}
