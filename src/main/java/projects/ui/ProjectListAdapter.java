/*
 * Shows projects as list rows through the view-holder pattern of ItemListAdapter. createHolder
 * looks up the row's views once, and bindHolder then writes a project's name and description into
 * the title and subtitle. The row layout must contain the image, title and subtitle views, because
 * every lookup is null-checked and throws if one is missing.
 */
package projects.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.projects.Project;

import app.adapter.ItemListAdapter;

import control_systems.docq.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

final class ProjectListAdapter
    extends
    ItemListAdapter<Project, ProjectListAdapter.ProjectViewHolder> {

  public static final class ProjectViewHolder {

    private TextView title;
    private TextView subtitle;

    /**
     * Each lookup is checked and cast in turn, so a missing or differently typed view fails here
     * when the row is created, not later when it is bound.
     */
    public ProjectViewHolder(View rowView) {
      Intrinsics.checkNotNullParameter(rowView, "rowView");

      View imageView = rowView.findViewById(R.id.project_list_item_image);
      Intrinsics.checkNotNullExpressionValue(imageView, "rowView.findViewById(R.id.project_list_item_image)");
      ImageView image = (ImageView) imageView;

      View titleView = rowView.findViewById(R.id.project_list_item_title);
      Intrinsics.checkNotNullExpressionValue(titleView, "rowView.findViewById(R.id.project_list_item_title)");
      title = (TextView) titleView;

      View subtitleView = rowView.findViewById(R.id.project_list_item_subtitle);
      Intrinsics.checkNotNullExpressionValue(subtitleView, "rowView.findViewById(R.i\u2026oject_list_item_subtitle)");
      subtitle = (TextView) subtitleView;
    }

    public final TextView getSubtitle() { return this.subtitle; }

    public final TextView getTitle() { return this.title; }
  }

  /**
   * The superclass receives activity and list before they are null-checked.
   */
  public ProjectListAdapter(Activity activity, int layout, ArrayList<Project> list) {
    super(activity, layout, list);
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intrinsics.checkNotNullParameter(list, "list");
  }

  @Override
  public ProjectViewHolder
      createHolder(View rowView) {
    Intrinsics.checkNotNullParameter(rowView, "rowView");
    ProjectViewHolder viewHolder = new ProjectViewHolder(rowView);

    return viewHolder;
  }

  @Override
  public void
      bindHolder(ProjectViewHolder viewHolder, Project item, int position) {
    Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
    Intrinsics.checkNotNullParameter(item, "item");

    viewHolder.getTitle().setText(item.getName());
    viewHolder.getSubtitle().setText(item.getDescription());
  }
}
