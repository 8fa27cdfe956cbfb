package com.rennozo.saveandnavigate.lib.utils;

/**
 * Check keeping the tab selected feature
 *
 */
public interface KeepTabCondition {
	/**
	 * Return true to keep the current tab selected.
	 */
	public boolean doKeep();
}
