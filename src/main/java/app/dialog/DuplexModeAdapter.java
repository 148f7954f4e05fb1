/*
 * Adapter that shows each DuplexMode by its localized name. That name depends on whether the
 * session's account info reports forced duplex, which is read again each time a row is bound.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import control_systems.docq.R;

import app.adapter.ItemListAdapter;
import app.core.DuplexMode;
import app.core.UserSession;
import app.device.DeviceInfo;

import java.util.ArrayList;

public final class DuplexModeAdapter extends ItemListAdapter<DuplexMode, DuplexModeAdapter.DuplexModeViewHolder> {
  /**
   * Kept so bindHolder can get a Context for localizedName.
   */
  private final Activity activity;

  public DuplexModeAdapter(Activity activity, int layoutId, ArrayList<DuplexMode> list) {
    super(activity, layoutId, list);
    this.activity = activity;
  }

  @Override
  public DuplexModeViewHolder createHolder(View rowView) {
    return new DuplexModeViewHolder(rowView);
  }

  @Override
  public void bindHolder(DuplexModeViewHolder viewHolder, DuplexMode item, int position) {
    TextView nameView = viewHolder.getNameView();
    Context baseContext = this.activity.getBaseContext();
    // Read on every bind, so a change to the session's account info shows up the next time a row
    // is bound.
    DeviceInfo deviceInfo = UserSession.getInstance().accountInfo;
    // With no account info, the flag defaults to false.
    nameView.setText(item.localizedName(baseContext, deviceInfo != null ? deviceInfo.isForceDuplex() : false));
  }

  public static final class DuplexModeViewHolder {
    private TextView nameView;

    public final TextView getNameView() {
      return this.nameView;
    }

    public DuplexModeViewHolder(View rowView) {
      View view = rowView.findViewById(R.id.duplex_mode_item_name);
      nameView = (TextView)view;
    }
  }

}
