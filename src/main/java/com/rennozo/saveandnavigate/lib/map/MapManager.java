/*
 * Contract each map backend implements: take locations and a track, switch view modes, move the
 * camera, follow the user and release resources. initMapInfo and deInitMapInfo come as a pair, and
 * destroy ends the manager.
 */
package com.rennozo.saveandnavigate.lib.map;

import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.vo.LatLongVO;

import java.util.List;

public interface MapManager {

	public enum MapViewMode {
		SATELLITE, TRAFFIC, TOPOGRAPHIC
	}

	public enum MapAPI {
		GOOGLE, YANDEX
	}

	void updateLocations(LocationInfo mainItem, List<LocationInfo> otherItems, Track track);

	void removeNewLocationMarker();

	boolean isSupportViewMode(MapViewMode mode);

	MapAPI getMapId();

	void changeMode(MapViewMode mode);

	void initMapInfo();

	void deInitMapInfo();

	void navigateToPoint(LatLongVO latLongVO);

	void destroy();

	void navigateToUser();

	void setBindUser(boolean bindToMap);

	boolean isBindUser();

	MapViewMode getCurrentViewMode();

	void updateAllSelected();

	void showAllLocations();
}
