/*
 * A node in a tree of saved locations and folders, holding a LocationInfo or a folder flag, a
 * label, a parent link, a child list, and flags for a go-to-root entry and a disabled state.
 * Ordering compares location names when both nodes have named locations, otherwise labels when
 * both are set, and otherwise treats the nodes as equal.
 */
package com.rennozo.saveandnavigate.lib.vo;

import com.rennozo.saveandnavigate.lib.entity.LocationInfo;

import java.util.List;

public class LocationFileInfo implements Comparable<LocationFileInfo>{

	private boolean isFolder;
	private LocationInfo location;
	/**
	 * The parent and children are set separately, and neither setter updates the other side.
	 */
	private List<LocationFileInfo> children;
	private LocationFileInfo parent;
	private String Label;
	private boolean gotoRootItem;
	private boolean disabled;
	
	public boolean isFolder() {
		return isFolder;
	}
	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}
	
	public LocationInfo getLocation() {
		return location;
	}
	public void setLocation(LocationInfo location) {
		this.location = location;
	}
	public List<LocationFileInfo> getChildren() {
		return children;
	}
	public void setChildren(List<LocationFileInfo> children) {
		this.children = children;
	}
	public LocationFileInfo getParent() {
		return parent;
	}
	public void setParent(LocationFileInfo parent) {
		this.parent = parent;
	}
	public String getLabel() {
		return Label;
	}
	public void setLabel(String label) {
		Label = label;
	}
	public boolean isGotoRootItem() {
		return gotoRootItem;
	}
	public void setGotoRootItem(boolean gotoRootItem) {
		this.gotoRootItem = gotoRootItem;
	}
	public boolean isDisabled() {
		return disabled;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	@Override
	public int compareTo(LocationFileInfo fileInfo) {
		if(getLocation() != null && fileInfo.getLocation() != null && getLocation().getName() != null && fileInfo.getLocation().getName() != null){
			return getLocation().getName().compareTo(fileInfo.getLocation().getName());
		}
		// Reached when either node lacks a location or a name, for example when comparing a folder
		// with a location.
		if(getLabel() != null && fileInfo.getLabel() != null){
			return getLabel().compareTo(fileInfo.getLabel());
		}
		// Nodes with nothing to compare, such as a null label, sort as equal.
		return 0;
	}
}
