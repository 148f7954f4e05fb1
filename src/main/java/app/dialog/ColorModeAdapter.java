/*
 * Adapter that shows each color-mode string as plain text in its row, using a holder that caches
 * the row's name TextView.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import control_systems.docq.R;

import app.adapter.ItemListAdapter;

import java.util.ArrayList;

public final class ColorModeAdapter extends ItemListAdapter<String, ColorModeAdapter.ColorModeViewHolder> {
  public ColorModeAdapter(Activity activity, int layoutId, ArrayList<String> list) {
    super(activity, layoutId, list);
  }

  @Override
  public ColorModeViewHolder createHolder(View rowView) {
    return new ColorModeViewHolder(rowView);
  }

  @Override
  public void bindHolder(ColorModeViewHolder viewHolder, String item, int position) {
    // The item string is shown as is, with no lookup or localization.
    viewHolder.getNameView().setText(item);
  }

  public static final class ColorModeViewHolder {
    private TextView nameView;

    public final TextView getNameView() {
      return this.nameView;
    }

    public ColorModeViewHolder(View rowView) {
      // Looked up once when the holder is built, so binding only has to set text.
      View view = rowView.findViewById(R.id.color_mode_item_name);
      nameView = (TextView)view;
    }
  }

}
