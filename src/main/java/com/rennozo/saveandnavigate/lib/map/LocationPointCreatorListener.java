/*
 * Callbacks a map manager fires for a new or cleared candidate point and for a tap on a location.
 */
package com.rennozo.saveandnavigate.lib.map;

import com.rennozo.saveandnavigate.lib.entity.LocationInfo;

public interface LocationPointCreatorListener {

	void onLocationChange(LocationInfo locationInfo);

	void onLocationTap(LocationInfo locationInfo);

}
