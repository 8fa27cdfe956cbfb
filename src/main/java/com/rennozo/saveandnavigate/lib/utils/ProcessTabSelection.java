/*
 * Callback that receives the id of the selected tab.
 */
package com.rennozo.saveandnavigate.lib.utils;

/**
 * Switch tab
 */
public interface ProcessTabSelection {
	public void onTabSelected(String tabId);
}
