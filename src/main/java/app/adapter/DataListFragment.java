/*
 * Callback contract through which a list fragment receives one action.
 */
package app.adapter;

public interface DataListFragment {
  void onAction();
}
