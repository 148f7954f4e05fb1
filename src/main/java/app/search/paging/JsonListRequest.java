/*
 * Pages a server-side search in batches of 30, collects parsed items in memory and reports results
 * to an UploadCallback. search sends the current searchId and the skip offset. onSuccess ignores
 * replies whose SearchId no longer matches and restarts the list when the reply's Skip is below 1.
 * It then appends items it does not already hold and moves skip to the list size. reset and clear
 * start a fresh result set.
 */
package app.search.paging;

import android.text.TextUtils;

import app.upload.UploadCallback;

import sysarix.e_follow.misc.http.JsonRequestTask;
import sysarix.e_follow.misc.http.JsonResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonListRequest<T> implements JsonResponseListener {

  private final String requestName;
  private final String arrayKey;
  private final ItemParser<T> parser;
  private JsonRequestTask request = null;

  private ArrayList<T> items;
  /**
   * Raised by reset so that replies to earlier searches can be recognised.
   */
  private int searchId = 0;

  private UploadCallback listener;
  public void setListener(UploadCallback listener) {
    this.listener = listener;
  }

  private int total;
  private int skip;
  private boolean loading;

  public JsonListRequest(String requestName, String arrayKey, ItemParser<T> parser) {
    this.items = new ArrayList<>();
    this.requestName = requestName;
    this.skip = 0;
    this.total = 0;
    this.loading = false;
    this.arrayKey = arrayKey;
    this.parser = parser;
  }

  public int getCount() {
    return this.items.size();
  }

  public T getItem(int position) {
    return this.items.get(position);
  }

  public ArrayList<T> getItems() {
    return this.items;
  }

  public void clear() {
    this.loading = false;
    reset();
  }

  public int getTotal() {
    return this.total;
  }

  public void reset() {
    this.request = null;
    this.items = new ArrayList<>();
    // A reply still in flight carries the old id, so onSuccess returns without touching the new
    // list.
    this.searchId++;
    this.total = 0;
    this.skip = 0;
  }

  public void search(String pattern) {
    if (!this.loading) {
      this.loading = true;
    }

    JSONObject params = new JSONObject();
    try {
      params.put("searchId", this.searchId);
      params.put("pattern", pattern);
      params.put("skip", this.skip);
      // Each call asks for at most 30 items starting at skip; for example, the second page after
      // 30 kept items sends skip 30.
      params.put("limit", 30);
    } catch (JSONException ignore) {}

    // With an empty request name nothing is sent and the listener is never called.
    if (!TextUtils.isEmpty(requestName)) {
      this.request = new JsonRequestTask(this.requestName, params, this);
      this.request.execute(null);
    }
  }

  @Override
  public void onServerError(JSONObject object) {
    if (this.listener != null) this.listener.onCancel();
  }

  @Override
  public void onFailure() {
    if (this.listener != null) this.listener.onError();
  }

  @Override
  public void onSuccess(JSONObject response, String requestName) {
    this.request = null;

    try {
      int searchId = response.getInt("SearchId");
      // Stale replies are dropped silently, with no listener call.
      if(searchId != this.searchId) return;

      this.total = response.getInt("Total");
      int skip = response.getInt("Skip");

      // A reply for the first page replaces whatever was loaded before.
      if (skip < 1) {
        this.items.clear();
      }

      JSONArray array = response.getJSONArray(this.arrayKey);
      int length = array.length();
      for (int i = 0; i < length; i++) {
        JSONObject itemJson = array.getJSONObject(i);
        T item = this.parser.parse(itemJson);
        // contains relies on T's equals, so a parsed item equal to one already held is skipped.
        if (!this.items.contains(item)) {
          this.items.add(item);
        }
      }

      // Skip counts kept items rather than received ones, so a page of 30 with 2 duplicates
      // advances it by 28.
      this.skip = this.items.size();

      if (this.listener != null) this.listener.onComplete();
    } catch (JSONException e) {
      e.printStackTrace();
      if (this.listener != null) this.listener.onError();
    }
  }

}
