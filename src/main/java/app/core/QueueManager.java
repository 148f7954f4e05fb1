/*
 * Fetches the printer queue list from the server into one shared instance and lets callers put off
 * work until that fetch ends. fetchQueues starts a request with this object as the listener and
 * opens the waiting list, and whenFetched adds actions to that list while it is open. Each of the
 * three response callbacks empties the list through runWaiting, but only onSuccess replaces the
 * stored queues.
 */
package app.core;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sysarix.e_follow.misc.http.JsonRequestTask;
import sysarix.e_follow.misc.http.JsonResponseListener;

/**
 * Singleton that retrieves and stores printer queue information from the
 * server
 */
public class QueueManager implements JsonResponseListener {
  private static QueueManager instance;

  private final ArrayList<QueueItem> queues = new ArrayList<>();

  /** Actions waiting for the queues being fetched; null while no fetch runs. */
  private ArrayList<Runnable> waiting;

  public static QueueManager getInstance() {
    if (instance == null) {
      instance = new QueueManager();
    }
    return instance;
  }

  public int getCount() {
    return queues.size();
  }

  /**
   * An index outside 0 to getCount()-1 gives null rather than an exception.
   */
  public QueueItem getQueue(int index) {
    QueueItem queue;
    try {
      queue = queues.get(index);
    } catch (Exception e) {
      queue = null;
    }
    return queue;
  }

  public void fetchQueues() {
    String id = "GetQueues";
    JSONObject data = new JSONObject();
    JsonRequestTask task;

    if (!TextUtils.isEmpty(id)) {
      // A second fetch that starts before the first one responds keeps the existing list, so
      // actions queued for either fetch run on the first response.
      if (waiting == null) {
        waiting = new ArrayList<>();
      }
      task = new JsonRequestTask(id, data, this);
      task.execute(null);
    }
  }

  /**
   * Runs the action once the queues being fetched have arrived (or failed), or at once when no
   * fetch runs.
   */
  public void whenFetched(Runnable action) {
    if (waiting != null) {
      waiting.add(action);
    } else {
      action.run();
    }
  }

  private void runWaiting() {
    // The field is cleared before the actions run, so an action that calls whenFetched runs at
    // once rather than being added to the list being iterated.
    ArrayList<Runnable> actions = waiting;
    waiting = null;
    if (actions != null) {
      for (Runnable action : actions) {
        action.run();
      }
    }
  }

  @Override
  public void onServerError(JSONObject error) {
    Log.e("GetQueue", "Error while getting queues (QueueWrapper)");
    runWaiting();
  }

  @Override
  public void onFailure() {
    Log.e("GetQueue", "TimeOutEx while getting queues (QueueWrapper)");
    runWaiting();
  }

  @Override
  public void onSuccess(JSONObject data, String url) throws JSONException {
    JSONArray queues = data.getJSONArray("Queues");

    int count = queues.length();
    // Old entries are dropped only after the Queues array has been read, so a response without
    // that array leaves them in place.
    this.queues.clear();
    for (int i = 0; i < count; i++) {
      QueueItem item;
      JSONObject queue = queues.getJSONObject(i);

      item = new QueueItem(queue);
      this.queues.add(item);
    }
    runWaiting();
  }

  private QueueManager() {
    // Private constructor
  }
}
