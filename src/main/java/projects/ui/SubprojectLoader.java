/*
 * Fetches a project's subprojects with a "GetSubprojects" request carrying its projectId, then
 * shows them in a SubprojectDialog. On success, each "general_array" entry becomes a Subproject,
 * any dialog already tagged "subproject_dialog" is removed in the same transaction that shows the
 * new one, and a pick is forwarded to the fragment's onSubprojectSelected. Server errors and
 * failures only drop the request reference and show no dialog.
 */
package projects.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.projects.Project;
import app.projects.Subproject;

import control_systems.docq.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import sysarix.e_follow.misc.http.JsonRequestTask;
import sysarix.e_follow.misc.http.JsonResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubprojectLoader implements JsonResponseListener {

  private final Project project;
  private final ArrayList<Subproject> subprojects = new ArrayList<>();
  private final ProjectListFragment fragment;
  private JsonRequestTask request;

  public SubprojectLoader(Project project, ProjectListFragment fragment) {
    this.project = project;
    this.fragment = fragment;
  }

  public void load() {
    JSONObject payload = new JSONObject();
    try {
      // If put throws, the request is sent without a projectId.
      payload.put("projectId", project.getProjectId());
    } catch (JSONException ignore) {
    }

    request = new JsonRequestTask("GetSubprojects", payload, this);
    request.execute(null);
  }

  @Override
  public void onServerError(JSONObject error) {
    this.request = null;
  }

  @Override
  public void onFailure() {
    this.request = null;
  }

  @Override
  public void onSuccess(JSONObject data, String nextPage) {
    this.request = null;
    // The user has left the project list; the dialog would have no screen to show on.
    if (!fragment.isAdded()) {
      return;
    }
    final FragmentManager manager = fragment.requireActivity().getSupportFragmentManager();
    final FragmentTransaction transaction = manager.beginTransaction();
    final Fragment previousDialog = manager.findFragmentByTag("subproject_dialog");

    if (previousDialog != null) {
      transaction.remove(previousDialog);
    }

    // If an entry fails to parse, the subprojects read before it are kept and the dialog still
    // opens, possibly with an empty list.
    try {
      JSONArray array = data.getJSONArray("general_array");

      for (int i = 0, len = array.length(); i < len; i++) {
        JSONObject object = array.getJSONObject(i);
        Subproject subproject = new Subproject(object);

        subprojects.add(subproject);
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }

    Function1<Subproject, Unit> onPicked = new Function1<Subproject, Unit>() {
      @Override
      public Unit invoke(Subproject subproject) {
        fragment.onSubprojectSelected(subproject);
        return null;
      }
    };
    // Removing the old dialog and showing the new one in one transaction leaves a single dialog
    // under that tag.
    new SubprojectDialog(fragment.getString(R.string.sub_projects_title), subprojects, onPicked)
        .show(transaction, "subproject_dialog");
  }
}
