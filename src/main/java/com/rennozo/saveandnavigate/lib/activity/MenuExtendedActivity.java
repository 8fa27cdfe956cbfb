/*
 * Activity contract for a list of menu item strings, one item id, and a selection callback.
 */
package com.rennozo.saveandnavigate.lib.activity;

import java.util.List;

public interface MenuExtendedActivity {
	List<String> getMenuItems();
	Integer getExceptMenuItemId();
	void onMenuItemSelected(String item);
}
