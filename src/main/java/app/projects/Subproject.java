/*
 * Subproject name and description, built from server JSON or restored from a Parcel so it can be
 * passed between Android components.
 */
package app.projects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model that contains information about a subproject obtained from the
 * server
 */
public class Subproject implements Parcelable {
  private final String name;
  private final String description;

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  /**
   * Android uses CREATOR to rebuild instances that writeToParcel wrote.
   */
  public static final Creator<Subproject> CREATOR = new Creator<Subproject>() {
    @Override
    public Subproject createFromParcel(Parcel in) {
      return new Subproject(in);
    }

    @Override
    public Subproject[] newArray(int size) {
      return new Subproject[size];
    }
  };

  /**
   * Reads name and then description, the order writeToParcel writes them; changing one order
   * without the other swaps the two fields.
   */
  private Subproject(Parcel in) {
    this.name = in.readString();
    this.description = in.readString();
  }

  public Subproject(JSONObject data) throws JSONException {
    this.name = data.getString("Name");
    this.description = data.getString("Description");
  }

  @Override
  public int describeContents() {
    // Zero because no file descriptors are written to the Parcel.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name);
    dest.writeString(this.description);
  }
}
