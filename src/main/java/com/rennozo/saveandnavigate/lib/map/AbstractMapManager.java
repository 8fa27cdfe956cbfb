/*
 * Shared base for map managers. It holds the focused location, the other locations and the
 * optional track that callers pass in. Per-fragment map state comes from ActionBarTabManager, so
 * the view mode, the user binding and the show-all flag outlive a single manager. Each data or
 * flag change ends in the subclass's updateLocationsVisibility, which redraws the map from these
 * fields.
 */
package com.rennozo.saveandnavigate.lib.map;

import android.app.Fragment;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.vo.SharedMapStateVO;

import java.util.List;

public abstract class AbstractMapManager implements MapManager {

	protected Fragment fragment;

	protected LocationInfo locationInfo;
	protected List<LocationInfo> allLocations;
	protected Track track;
	protected LocationPointCreatorListener listener;

	public AbstractMapManager(Fragment fragment, LocationPointCreatorListener listener) {
		this.fragment = fragment;
		this.listener = listener;
	}

	@Override
	public void updateLocations(LocationInfo locationInfo, List<LocationInfo> allLocations, Track track) {
		// The focused location is removed from the caller's own list, so the list passed in is
		// changed. This keeps it from being drawn twice, once as the main marker and again among
		// the others.
		if (locationInfo != null && allLocations != null) {
			allLocations.remove(locationInfo);
		}
		this.locationInfo = locationInfo;
		this.allLocations = allLocations;
		this.track = track;

		// False means redraw without zooming, so a data refresh leaves the camera where it is.
		updateLocationsVisibility(false);
	}

	@Override
	public abstract MapAPI getMapId();

	@Override
	public boolean isBindUser() {
		return getMapState().isBindUser();
	}

	@Override
	public MapViewMode getCurrentViewMode() {
		return getMapState().getViewMode();
	}

	@Override
	public void updateAllSelected() {
		// This flips the flag, so two calls in a row return to the starting state.
		getMapState().setAllSelected(!getMapState().isAllSelected());
		updateLocationsVisibility(false);
	}

	@Override
	public void showAllLocations() {
		getMapState().setAllSelected(true);
		updateLocationsVisibility(false);
	}

	protected SharedMapStateVO getMapState() {
		// State is keyed by the fragment's class, so all fragments of one class share a single
		// SharedMapStateVO. The first read creates and stores an empty one, so this never returns
		// null.
		SharedMapStateVO stateVO = ActionBarTabManager.getInstance().getData(ActionBarTabManager.MAP_STATE, SharedMapStateVO.class, fragment.getClass());
		if (stateVO == null) {
			stateVO = new SharedMapStateVO();
			ActionBarTabManager.getInstance().setData(ActionBarTabManager.MAP_STATE, stateVO, fragment.getClass());
		}
		return stateVO;
	}

	protected String gererateSnippet(LocationInfo locationInfo) {
		// The text is the localized name label, then the location's name, then a newline.
		return fragment.getString(R.string.nameLabel) + locationInfo.getName() + "\n";
	}

	protected abstract void updateLocationsVisibility(boolean needZoomMap);

}
