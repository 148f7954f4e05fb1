package app.projects;

import app.search.paging.JsonListRequest;

/**
 * Singleton that retrieves and stores project information obtained from the
 * server
 */
public class ProjectsRepository extends JsonListRequest<Project> {
  private static ProjectsRepository instance;

  public static ProjectsRepository getInstance() {
    if (instance == null) {
      instance = new ProjectsRepository();
    }
    return instance;
  }

  private ProjectsRepository() {
    // Requests "GetProjects" and reads entries from its "Projects" array.
    super("GetProjects", "Projects", new ProjectParser());
  }
}
