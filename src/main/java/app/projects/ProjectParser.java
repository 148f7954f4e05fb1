/*
 * Turns each JSON item of a paged list into a Project through its JSON constructor.
 */
package app.projects;

import app.search.paging.ItemParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectParser implements ItemParser<Project> {
  @Override
  public Project parse(JSONObject item) throws JSONException {
    return new Project(item);
  }
}
