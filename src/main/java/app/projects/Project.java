/*
 * Immutable project record read from a server JSON object, whose identity rests only on its
 * ProjectId.
 */
package app.projects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model that contains information about a project obtained from the
 * server
 */
public class Project {
  private final String projectId;
  private final String name;
  private final String description;
  private final boolean hasSubprojects;

  /**
   * ProjectId, Name, Description, IsGlobal and HasSubprojects are all required; a missing or
   * wrongly typed one throws JSONException.
   */
  public Project(JSONObject data) throws JSONException {
    projectId = data.getString("ProjectId");
    name = data.getString("Name");
    description = data.getString("Description");
    boolean global = data.getBoolean("IsGlobal");
    hasSubprojects = data.getBoolean("HasSubprojects");
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  public String getProjectId() {
    return projectId;
  }

  public boolean hasSubprojects() {
    return hasSubprojects;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }

    // Comparing exact classes keeps equals symmetric, so a subclass instance never equals a
    // Project.
    if (other == null || Project.class != other.getClass()) {
      return false;
    }

    // Two projects with ID "7" but different names are equal; a project with a null ID equals only
    // itself.
    Project project = (Project) other;

    // Projects are equal when their IDs match
    return this.projectId != null && this.projectId.equals(project.getProjectId());
  }

  @Override
  public int hashCode() {
    return (projectId == null) ? 0 : projectId.hashCode();
  }
}
