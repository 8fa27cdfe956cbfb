/*
 * Single no-argument callback that reports a change to a location list.
 */
package com.rennozo.saveandnavigate.lib.listeners;

public interface LocationsChangedListener {
	void onLocationListChanged();
}
