/*
 * Single-method callback that receives a selected MenuItem.
 */
package sysarix.e_follow.custom.view;

public interface MenuItemListener {
  void onMenuItemSelected(MenuItem menuItem);
}
