/*
 * Shows subprojects as list rows through ItemListAdapter's view-holder pattern. createHolder looks
 * up the name and description views once per row, and bindHolder writes a subproject's name and
 * description into them. The row layout must contain both views, because each lookup is
 * null-checked and throws if missing.
 */
package projects.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.projects.Subproject;

import app.adapter.ItemListAdapter;

import control_systems.docq.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class SubprojectAdapter
    extends
    ItemListAdapter<Subproject, SubprojectAdapter.SubprojectViewHolder> {

  public static final class SubprojectViewHolder {

    private TextView description;
    private TextView name;

    /**
     * The checked lookup and cast run once per row view, so a missing or wrongly typed view fails
     * at creation, not while binding.
     */
    public SubprojectViewHolder(View rowView) {
      Intrinsics.checkNotNullParameter(rowView, "rowView");

      View nameView = rowView.findViewById(R.id.subproject_item_name);
      Intrinsics.checkNotNullExpressionValue(nameView, "rowView.findViewById(R.id.subproject_item_name)");
      name = (TextView) nameView;

      View descriptionView = rowView.findViewById(R.id.subproject_item_description);
      Intrinsics.checkNotNullExpressionValue(descriptionView, "rowView.findViewById(R.i\u2026project_item_description)");
      description = (TextView) descriptionView;
    }

    public final TextView getDescription() {
      return this.description;
    }

    public final TextView getName() {
      return this.name;
    }
  }

  /**
   * The superclass receives activity and list before they are null-checked.
   */
  public SubprojectAdapter(Activity activity, int resource, ArrayList<Subproject> objects) {
    super(activity, resource, objects);
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intrinsics.checkNotNullParameter(objects, "list");
  }

  @Override
  public SubprojectViewHolder
      createHolder(View rowView) {
    Intrinsics.checkNotNullParameter(rowView, "rowView");
    SubprojectViewHolder viewHolder = new SubprojectViewHolder(rowView);

    return viewHolder;
  }

  @Override
  public void
      bindHolder(SubprojectViewHolder viewHolder, Subproject item, int position) {
    Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
    Intrinsics.checkNotNullParameter(item, "item");

    viewHolder.getName().setText(item.getName());
    viewHolder.getDescription().setText(item.getDescription());
  }
}
