/*
 * Receives each new location fix and changes in signal availability.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import android.location.Location;

public interface LocationSubscriber {
	void onLocationChanged(Location location);
	void onGPSAvailable();
	void onGPSUnavailable();
}
