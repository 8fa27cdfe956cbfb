package com.rennozo.saveandnavigate.lib.vo;

import com.rennozo.saveandnavigate.lib.map.MapManager;

/**
 * Class containing the information to sync the map status between view
 *
 */

public class SharedMapStateVO {

	/**
	 * All object fields stay null until set.
	 */
	private MapManager.MapViewMode viewMode;
	private boolean allSelected;
	private boolean bindUser; //True if the map is centered on the user markup
	/**
	 * Defaults to -1 until setCurrentZoom is called, so a negative value marks that no zoom is
	 * stored.
	 */
	private float currentZoom = -1; 
	private LatLongVO centerMap; // Map center point
	
	public MapManager.MapViewMode getViewMode() {
		return viewMode;
	}
	public void setViewMode(MapManager.MapViewMode viewMode) {
		this.viewMode = viewMode;
	}
	public boolean isAllSelected() {
		return allSelected;
	}
	public void setAllSelected(boolean allSelected) {
		this.allSelected = allSelected;
	}
	public boolean isBindUser() {
		return bindUser;
	}
	public void setBindUser(boolean bindUser) {
		this.bindUser = bindUser;
	}
	public float getCurrentZoom() {
		return currentZoom;
	}
	public void setCurrentZoom(float currentZoom) {
		this.currentZoom = currentZoom;
	}
	public LatLongVO getCenterMap() {
		return centerMap;
	}
	public void setCenterMap(LatLongVO centerMap) {
		this.centerMap = centerMap;
	}
}
