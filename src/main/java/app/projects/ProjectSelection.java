package app.projects;

public class ProjectSelection {
  private final Project project;
  private final Subproject subproject;

  public ProjectSelection(Project project, Subproject subproject) {
    this.project = project;
    this.subproject = subproject;
  }

  public String getProjectName() {
    // Throws NullPointerException if the selection was built with a null project.
    return project.getName();
  }

  public String getProjectId() {
    return project.getProjectId();
  }

  public String getSubprojectName() {
    // A project without subprojects is selected with a null subproject, which has no name.
    return subproject == null ? null : subproject.getName();
  }
}
