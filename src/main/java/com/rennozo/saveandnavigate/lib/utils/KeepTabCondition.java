package com.rennozo.saveandnavigate.lib.utils;

/**
 * Decides whether a temporary tab stays in the action bar
 *
 */
public interface KeepTabCondition {
	/**
	 * Return true to keep the tab when another tab is selected.
	 */
	public boolean doKeep();
}
