/*
 * Lets the user browse a tree of sightseeing entries one folder at a time and act on a chosen
 * place. onStart fills the list from the configured sightseeing root, and each folder tap rebuilds
 * the adapter through updateLocationsList and getProvider: it descends into that folder, or climbs
 * one level for a synthetic "..." entry. Tapping a place opens a dialog whose choices hand the
 * location to the map or navigation tab through ActionBarTabManager and LibCommandFactory.
 * Disabled entries open the upgrade command unless the advanced version is active.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.adapters.SightseeingArrayAdapter;
import com.rennozo.saveandnavigate.lib.commands.LibCommandFactory;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.listeners.AdChangedListener;
import com.rennozo.saveandnavigate.lib.listeners.TrackPathUpdater;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.vo.LocationFileInfo;

import java.util.ArrayList;
import java.util.List;

public class SightseeingPlacesFragment extends Fragment implements AdChangedListener{

	/**
	 * Replaced by a new SightseeingArrayAdapter on every level change, so it holds only the
	 * entries currently shown.
	 */
	protected ArrayAdapter<LocationFileInfo> adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sightseeing, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	@Override
	public void onStart() {
		// With up=true, a root that has no parent lists its own children with no "..." entry. If
		// the root is still null, the list gets an empty adapter and the loading view below stays
		// visible.
		updateLocationsList(ApplicationCommonConfiguration.getInstance().getSightseeingRoot(), true);
		// Registering before calling onShowBanner means a banner that became available earlier is
		// shown now, and later changes call back into this fragment.
		ApplicationCommonConfiguration.getInstance().setAdvertisementListener(this);
		onShowBanner();
		if (ApplicationCommonConfiguration.getInstance().getSightseeingRoot() != null) {
			getActivity().findViewById(R.id.sightseeingList).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.sightseeingLoading).setVisibility(View.GONE);
		}
		super.onStart();
	}

	@Override
	public void onShowBanner() {
		Boolean visible = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
		if (visible != null && visible) {
			if(getAdView() != null){
				getAdView().setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	protected ListView getLocationsListView() {
		return (ListView) getActivity().findViewById(R.id.sightseeingList);
	}
	
	protected TextView getAdView() {
		return (TextView) getActivity().findViewById(R.id.adSpaceSightseeing);
	}

	protected void updateLocationsList(LocationFileInfo rootLocationFileInfo, boolean up) {
		adapter = getProvider(rootLocationFileInfo, up);
		getLocationsListView().setAdapter( adapter);
	}
	
	/**
	 * Builds the entries for one level. Descending (up false) into folder F lists a "..." entry
	 * whose parent is F, then F's children. Clicking that entry calls back with up true and the
	 * "..." item as root: its parent is F, so the children of F's parent P are listed. They are
	 * preceded by a new "..." pointing at P only when P itself has a parent, so climbing stops at
	 * the top level.
	 */
	private SightseeingArrayAdapter getProvider(LocationFileInfo rootLocationFileInfo, boolean up) {
		List<LocationFileInfo> list = new ArrayList<LocationFileInfo>();
		if(up){
			if(rootLocationFileInfo != null){
				if(rootLocationFileInfo.getParent() != null){
					if(rootLocationFileInfo.getParent().getParent().getParent() != null){
						// "..." entry that leads one level further up
						LocationFileInfo folderUp = new LocationFileInfo();
						folderUp.setFolder(true);
						folderUp.setLabel("...");
						folderUp.setGotoRootItem(true);
						folderUp.setParent(rootLocationFileInfo.getParent().getParent());
						list.add(folderUp);
					}
					list.addAll(rootLocationFileInfo.getParent().getParent().getChildren());	
				}else{
					// Reached for an entry without a parent, such as the configured top-level
					// root, which shows its own children.
					list.addAll(rootLocationFileInfo.getChildren());
				}
			}
		}else{
			if(rootLocationFileInfo != null){
				// A folder whose children list is null yields an empty list, without even a "..."
				// entry to go back.
				if(rootLocationFileInfo.getChildren() != null){
					LocationFileInfo folderUp = new LocationFileInfo();
					folderUp.setFolder(true);
					folderUp.setLabel("...");
					folderUp.setGotoRootItem(true);
					folderUp.setParent(rootLocationFileInfo);
					list.add(folderUp);
					list.addAll(rootLocationFileInfo.getChildren());	
				}
			}
		}
		
		return new SightseeingArrayAdapter(getActivity(), list);
	}
	
	private void init(){
		getLocationsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
				final Activity activity = getActivity();
				final LocationFileInfo locationFileInfo = (LocationFileInfo) (adapterView.getItemAtPosition(position));
				// The disabled check runs before the folder check, so disabled folders also lead
				// to the upgrade command instead of opening.
				if (locationFileInfo.isDisabled() && !ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
					LibCommandFactory.createUpgradeCommand(activity, true).execute();
				} else {
					if (!locationFileInfo.isFolder()) {
						final LocationInfo locationInfo = locationFileInfo.getLocation();
						// The chosen operation is found below by comparing the tapped label with
						// the same string resources, so this array only sets the display order.
						final CharSequence[] items = {getString(R.string.dialogOperationShowOnMap), getString(R.string.dialogOperationNavigate), getString(R.string.dialogOperationSend)};

						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(getString(R.string.dialogChooseOperationHeader));
						builder.setItems(items, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int item) {
						    	if(getString(R.string.dialogOperationSend).equals(items[item])){
						    		LibCommandFactory.createShareLocationInfo(getActivity(), locationInfo).execute();
						    	}else if(getString(R.string.dialogOperationShowOnMap).equals(items[item])){
						    		// All five entries are addressed to ShowOnMapFragment: the
						    		// tapped place, a cleared map state and track, the sibling
						    		// places to draw alongside it, and a read-only flag. They are
						    		// set before the map tab switch is requested.
						    		ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, locationInfo, ShowOnMapFragment.class);
						    		ActionBarTabManager.getInstance().setData(ActionBarTabManager.MAP_STATE, null, ShowOnMapFragment.class);
						    		ActionBarTabManager.getInstance().setData(ActionBarTabManager.ALL_LOCATIONS, getParentLocations(locationFileInfo), ShowOnMapFragment.class);
						    		ActionBarTabManager.getInstance().setData(ActionBarTabManager.READ_ONLY, true, ShowOnMapFragment.class);
						    		ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_TRACK, null, ShowOnMapFragment.class);
								    LibCommandFactory.createGotoTabCommand(R.string.gotoMap).execute();
						    	}else if(getString(R.string.dialogOperationNavigate).equals(items[item])){
						    		TrackPathUpdater.getInstance().setRoute(locationInfo, null, true);
						    		LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();
						    	}
						    }
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						// Ordinary folders have isGotoRootItem false and so are entered; "..."
						// entries have it true and climb one level.
						updateLocationsList(locationFileInfo, locationFileInfo.isGotoRootItem());
					}
				}
			}
		});
	}

	/**
	 * Collects the locations of the tapped entry's siblings, itself included. Each must be a place
	 * rather than a folder, have a location, and not be disabled unless the advanced version is
	 * active.
	 */
	private List<LocationInfo> getParentLocations(LocationFileInfo locationFileInfo) {
		List<LocationInfo> list = new ArrayList<LocationInfo>();
		if(locationFileInfo.getParent() != null){
			List<LocationFileInfo> listFileInfo = locationFileInfo.getParent().getChildren();
			for (LocationFileInfo fileInfo : listFileInfo) {
				if (!fileInfo.isFolder() && fileInfo.getLocation() != null) {
					if (!fileInfo.isDisabled() || ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
						list.add(fileInfo.getLocation());
					}
				}
			}
		}
		
		return list;
	}
	
}
