/*
 * Exposes the GPS indicator view; AbstractGPSIndicatorActivity implements this interface.
 */
package com.rennozo.saveandnavigate.lib.activity;

import android.view.View;

public interface GpsIndicatorContainer {
	View getGpsIndicator();
}
