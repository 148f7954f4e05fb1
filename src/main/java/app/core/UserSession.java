/*
 * Holds the logged-in user's name and feature flags in one shared instance; load fills them from a
 * server JSON object and the getters read them back. accountInfo and selectedProject are public
 * fields that load does not set.
 */
package app.core;

import app.device.DeviceInfo;
import app.projects.ProjectSelection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that contains information about the logged in user
 */
public class UserSession {
  private static UserSession instance;

  private String username;
  private boolean projectsEnabled;
  private boolean projectsMandatory;
  private boolean uploadingEnabled;
  private boolean useQuota;
  private boolean useBalance;

  public DeviceInfo accountInfo;
  public ProjectSelection selectedProject;

  private UserSession() {
    // Empty constructor
  }

  public static UserSession getInstance() {
    if (instance == null) {
      instance = new UserSession();
    }
    return instance;
  }

  public String getUsername() {
    return username;
  }

  public boolean isProjectsEnabled() {
    return projectsEnabled;
  }

  public boolean isProjectsMandatory() {
    return projectsMandatory;
  }

  public boolean isUploadingEnabled() {
    return uploadingEnabled;
  }

  public boolean isUseBalance() {
    return useBalance;
  }

  public boolean isUseQuota() {
    return useQuota;
  }

  /**
   * Username, Authenticated, LicenseType, ProVersion, LastProject, LastSubproject, ProjectsEnabled
   * and ProjectsMandatory must be present or JSONException is thrown; UseBalance, UseQuota and
   * UploadingEnabled default to false when absent.
   */
  public void load(JSONObject data) throws JSONException {
    // Load information that is relevant to the current session
    username = data.getString("Username");
    boolean authenticated = data.getBoolean("Authenticated");
    String license = data.getString("LicenseType");
    boolean proVersion = data.getBoolean("ProVersion");
    useBalance = data.optBoolean("UseBalance", false);
    useQuota = data.optBoolean("UseQuota", false);

    // Fields set above keep their new values if a later required key is missing, so a failed load
    // can leave the session partly updated.
    String lastProjectId = data.getString("LastProject");
    String lastProjectName = data.getString("LastSubproject");

    this.projectsEnabled = data.getBoolean("ProjectsEnabled");
    this.projectsMandatory = data.getBoolean("ProjectsMandatory");
    uploadingEnabled = data.optBoolean("UploadingEnabled", false);
  }
}
