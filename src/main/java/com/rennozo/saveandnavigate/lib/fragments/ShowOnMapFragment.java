/*
 * Shows saved locations, or the points of a selected track, on a map whose provider is either
 * Google or Yandex, behind a common MapManager. onActivityCreated runs init, which builds the
 * DAOs, wires the map button panel and creates the manager. onStart then opens the DAOs, reads the
 * selected location, pushes the locations into the map and starts it, and onStop reverses this.
 * The options submenu is rebuilt from the current map and selection state each time it is
 * prepared, and handlers call invalidateOptionsMenu to trigger that rebuild. Callbacks from the
 * map drive the button panel and an operations dialog, which deletes points or passes data to
 * other tabs through ActionBarTabManager.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.commands.LibCommandFactory;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.entity.TrackLocation;
import com.rennozo.saveandnavigate.lib.listeners.GpsIndicatorListener;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.listeners.TrackPathUpdater;
import com.rennozo.saveandnavigate.lib.map.LocationPointCreatorListener;
import com.rennozo.saveandnavigate.lib.map.MapManager;
import com.rennozo.saveandnavigate.lib.map.MapManager.MapAPI;
import com.rennozo.saveandnavigate.lib.map.MapManager.MapViewMode;
import com.rennozo.saveandnavigate.lib.map.google.GoogleMapManagerImpl;
import com.rennozo.saveandnavigate.lib.map.yandex.YandexMapManagerImpl;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.vo.LatLongVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LocationPointCreatorListener so the map managers, which are created with this
 * fragment, can report a newly placed point through onLocationChange and taps on existing points
 * through onLocationTap.
 */
public class ShowOnMapFragment extends Fragment implements LocationPointCreatorListener {

    /**
     * Current map implementation, replaced by createMap and destroyed and nulled in onDestroyView;
     * onPrepareOptionsMenu checks it for null, but the item handlers and lifecycle methods use it
     * directly.
     */
    private MapManager mapManager;

    /**
     * Location handed in under SELECTED_LOCATION on each onStart; while it is null the "navigate
     * to location" menu item is left out.
     */
    private LocationInfo locationInfo;

    private GpsIndicatorListener indicatorListener;

    /**
     * Panel holding the add, navigate and remove buttons; onLocationChange shows it while an
     * unsaved point exists.
     */
    private LinearLayout mapMenuLayout;

    /**
     * Point most recently reported by onLocationChange, or null when there is none; the add and
     * navigate buttons do nothing while it is null.
     */
    private LocationInfo tempLocation;

    /**
     * Both DAOs are built in init, opened in onStart and closed in onStop, so they may only be
     * queried between those two calls.
     */
    private LocationInfoDAO locationInfoDAO;

    private TracksDAO tracksDAO;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Passing false leaves attaching the view to container to the fragment framework, which
        // adds the returned view itself.
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because initMapMenu looks up the panel with
        // getActivity().findViewById, which needs the activity's views in place.
        init();
    }


    @Override
    public void onDestroyView() {
        // Nulling the manager after destroy lets the null checks in onPrepareOptionsMenu treat the
        // map as absent.
        mapManager.destroy();
        mapManager = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Without this call the framework would not invoke onPrepareOptionsMenu or
        // onOptionsItemSelected for this fragment.
        this.setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }


    	
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Every dynamic item is removed before the submenu is rebuilt, so repeated
        // invalidateOptionsMenu calls do not stack duplicate entries.
        final MenuItem menuItem = menu.findItem(R.id.menu_more);
        if (menuItem != null && menuItem.getSubMenu() != null) {
            final SubMenu subMenu = menuItem.getSubMenu();
            // clearing submenu
            subMenu.removeItem(R.id.menu_google_map);
            subMenu.removeItem(R.id.menu_yandex_map);

            subMenu.removeItem(R.id.menu_navigate_user);
            subMenu.removeItem(R.id.menu_navigate_location);
            subMenu.removeItem(R.id.menu_navigate_bind_user);
            subMenu.removeItem(R.id.menu_navigate_unbind_user);

            subMenu.removeItem(R.id.menu_all_locations);

            // clearing map mode menu
            subMenu.removeItem(R.id.menu_map_satellite);
            subMenu.removeItem(R.id.menu_map_roads);
            subMenu.removeItem(R.id.menu_map_topographic);

            // Only the switch to the other provider is offered: Yandex while Google is active, and
            // Google otherwise, which includes the case where no manager exists.
            if (mapManager != null && mapManager.getMapId() == MapAPI.GOOGLE) {
                subMenu.add(menuItem.getGroupId(), R.id.menu_yandex_map, Menu.NONE, getString(R.string.menu_yandex_map));
            } else {
                subMenu.add(menuItem.getGroupId(), R.id.menu_google_map, Menu.NONE, getString(R.string.menu_google_map));
            }

            // itemIndex gives the order values: navigate to user, then to location, bind or
            // unbind, all locations, then the view modes. For example, with no location and no
            // track the values are user 0, bind 1, all locations 2 and satellite 3. The provider
            // switch uses Menu.NONE.
            int itemIndex = 0;
            subMenu.add(menuItem.getGroupId(), R.id.menu_navigate_user, itemIndex, getString(R.string.menu_navigate_user));
            itemIndex++;

            if (locationInfo != null) {
                subMenu.add(menuItem.getGroupId(), R.id.menu_navigate_location, itemIndex, getString(R.string.menu_navigate_location));
                itemIndex++;
            }
            // Exactly one of bind and unbind is added, chosen by the manager's current binding; a
            // null manager counts as unbound.
            boolean isBindUser = mapManager != null ? mapManager.isBindUser() : false;
            if (isBindUser) {
                subMenu.add(menuItem.getGroupId(), R.id.menu_navigate_unbind_user, itemIndex, getString(R.string.menu_navigate_unbind_user));
            } else {
                subMenu.add(menuItem.getGroupId(), R.id.menu_navigate_bind_user, itemIndex, getString(R.string.menu_navigate_bind_user));
            }
            itemIndex++;

            // "All locations" is left out while a track is selected.
            if (!isTrackData()) {
            	subMenu.add(menuItem.getGroupId(), R.id.menu_all_locations, itemIndex, getString(R.string.menu_all_locations));
            	itemIndex++;
            }

            // A view mode is offered only when the manager supports it and it is not already the
            // current mode; with a null manager none of the three is added.
            final MapViewMode currentMapViewMode = mapManager == null ? null : mapManager.getCurrentViewMode();
            if (!MapViewMode.SATELLITE.equals(currentMapViewMode) && mapManager != null && mapManager.isSupportViewMode(MapViewMode.SATELLITE)) {
                subMenu.add(menuItem.getGroupId(), R.id.menu_map_satellite, itemIndex, getString(R.string.menu_map_satellite));
                itemIndex++;
            }

            if (!MapViewMode.TRAFFIC.equals(currentMapViewMode) && mapManager != null && mapManager.isSupportViewMode(MapViewMode.TRAFFIC)) {
                subMenu.add(menuItem.getGroupId(), R.id.menu_map_roads, itemIndex, getString(R.string.menu_map_roads));
                itemIndex++;
            }


            if (!MapViewMode.TOPOGRAPHIC.equals(currentMapViewMode) && mapManager != null && mapManager.isSupportViewMode(MapViewMode.TOPOGRAPHIC)) {
                subMenu.add(menuItem.getGroupId(), R.id.menu_map_topographic, itemIndex, getString(R.string.menu_map_topographic));
            }

        }

        super.onPrepareOptionsMenu(menu);
    }


	/**
	 * A track counts as selected when ActionBarTabManager holds a non-null SELECTED_TRACK for this
	 * class. This switches the menu, the tap dialog's options and which delete command runs.
	 */
	private boolean isTrackData() {
		final Track track = ActionBarTabManager.getInstance().getData(ActionBarTabManager.SELECTED_TRACK, Track.class, getClass());
		return track != null;
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_navigate_user) {
            mapManager.navigateToUser();
            // invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, so for
            // example bind and unbind swap after a change.
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_navigate_location) {
            // The item is added only when locationInfo was non-null at the last menu preparation.
            final LatLongVO latLongVO = new LatLongVO(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());
            mapManager.navigateToPoint(latLongVO);
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_navigate_bind_user) {
            mapManager.setBindUser(true);
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_navigate_unbind_user) {
            mapManager.setBindUser(false);
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_all_locations) {
            mapManager.updateAllSelected();
            return true;
        } else if (item.getItemId() == R.id.menu_map_satellite) {
            mapManager.changeMode(MapViewMode.SATELLITE);
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_map_roads) {
            mapManager.changeMode(MapViewMode.TRAFFIC);
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_map_topographic) {
            mapManager.changeMode(MapViewMode.TOPOGRAPHIC);
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_google_map) {
            // createMap destroys the old manager and stores the new choice. The fresh manager
            // holds no data, so refreshLocation and initMapInfo repeat what onStart does for it.
            createMap(MapAPI.GOOGLE);
            refreshLocation();
            mapManager.initMapInfo();
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.menu_yandex_map) {
            createMap(MapAPI.YANDEX);
            refreshLocation();
            mapManager.initMapInfo();
            getActivity().invalidateOptionsMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // Sets the advertisement listener to null and requests location permissions before any map
        // is created.
        ApplicationCommonConfiguration.getInstance().setAdvertisementListener(null);
        LocationPublisher.getInstance().requestPermissions();

        locationInfoDAO = new LocationInfoDAO(getActivity());
        tracksDAO = new TracksDAO(getActivity());

        initMapMenu();
        // Restores the provider saved under MAP_MANAGER by an earlier createMap; when nothing is
        // stored the null value makes createMap use the configured default.
        createMap(ActionBarTabManager.getInstance().getData(ActionBarTabManager.MAP_MANAGER, MapAPI.class, getClass()));
    }

   

    /**
     * Starts from any list stored under ALL_LOCATIONS. A selected track replaces it with the
     * track's points, and with no list at all the DAO supplies every saved location. For example,
     * a track of three points yields a three-element list and the map centred on the third point.
     */
    private void refreshLocation() {
        List locationList = ActionBarTabManager.getInstance().getData(ActionBarTabManager.ALL_LOCATIONS, List.class, getClass());

        final Track selectedTrack = ActionBarTabManager.getInstance().getData(ActionBarTabManager.SELECTED_TRACK, Track.class, getClass());
        if (selectedTrack != null) {
        	// Track points must be loaded into selectedTrack before getPoints is read on the next
        	// lines.
        	tracksDAO.loadTrackLocations(selectedTrack);
			locationList = new ArrayList();
			locationList.addAll(selectedTrack.getPoints());
        	mapManager.showAllLocations();
        }
        
        // The re-read happens only when neither a stored list nor a track was supplied, so edits
        // saved elsewhere show up on the plain location view.
        if (locationInfo != null && locationList == null) { // reloading updated location
            locationInfo = locationInfoDAO.findLocationById(locationInfo.getId());
        }
        mapManager.updateLocations(
        		locationInfo, 
        		locationList == null ? locationInfoDAO.getAllLocations() : locationList, 
        		selectedTrack);
        // The guard on an empty point list keeps size()-1 from indexing -1.
        if (selectedTrack != null && !selectedTrack.getPoints().isEmpty()) {
			// The map is centred on the last point in the list.
			TrackLocation lastPoint = selectedTrack.getPoints().get(selectedTrack.getPoints().size()-1);
			mapManager.navigateToPoint(new LatLongVO(lastPoint.getLatitudeNumValue(), lastPoint.getLongitudeNumValue()));
		}
        // The menu is rebuilt because locationInfo may have been reloaded or set.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        // The DAOs are opened before refreshLocation queries them.
        locationInfoDAO.open();
        tracksDAO.open();
        // The key class is named explicitly here, while the other reads use getClass(); both refer
        // to this class unless a subclass is involved.
        locationInfo = ActionBarTabManager.getInstance().getData(ActionBarTabManager.SELECTED_LOCATION, LocationInfo.class,
                ShowOnMapFragment.class);
        refreshLocation();

        // initMapInfo runs after the locations are loaded and is paired with deInitMapInfo in
        // onStop.
        mapManager.initMapInfo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {

        locationInfoDAO.close();
        tracksDAO.close();
        // removing listener
        LocationPublisher.getInstance().removeLocationSubscriber(indicatorListener);
        indicatorListener = null;
        mapManager.deInitMapInfo();
        super.onStop();
    }

    /**
     * Any value other than GOOGLE, including YANDEX, produces the Yandex implementation. The
     * resolved choice is saved under MAP_MANAGER so the next init restores the same provider.
     */
    private void createMap(final MapAPI mapAPI) {

        if (mapManager != null) {
            mapManager.destroy();
        }
        final MapAPI mapApi = mapAPI == null ? ApplicationCommonConfiguration.getInstance().getDefaultMapApi() : mapAPI;
        if (mapApi == MapAPI.GOOGLE) {
            mapManager = new GoogleMapManagerImpl(this);
            ActionBarTabManager.getInstance().setData(ActionBarTabManager.MAP_MANAGER, MapAPI.GOOGLE, getClass());
        } else {
            mapManager = new YandexMapManagerImpl(this);
            ActionBarTabManager.getInstance().setData(ActionBarTabManager.MAP_MANAGER, MapAPI.YANDEX, getClass());
        }
    }

   

    /**
     * {@inheritDoc}
     */

    @Override
    public void onLocationChange(final LocationInfo point) {
        // Visibility changes only on two transitions: a non-null point while the panel is hidden
        // shows it, and null while it is visible hides it. Other cases leave the panel as it is.
        this.tempLocation = point;
        if (point != null && mapMenuLayout.getVisibility() == View.GONE) {
            mapMenuLayout.setVisibility(View.VISIBLE);
        } else if (tempLocation == null && mapMenuLayout.getVisibility() == View.VISIBLE) {
            mapMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLocationTap(final LocationInfo point) {
        // The first matching mode picks the options. A selected track offers forward, backward and
        // remove. Read-only offers navigate and send, and otherwise modify, navigate, send and
        // remove are offered. A null READ_ONLY value counts as false.
        final Boolean isReadOnly = ActionBarTabManager.getInstance().getData(ActionBarTabManager.READ_ONLY, Boolean.class, getClass());
        final CharSequence[] items;
        if (isTrackData()) {
        	items = new String[] { 
        			getString(R.string.dialogOperationNavigateForward), 
        			getString(R.string.dialogOperationNavigateBackward), 
        			getString(R.string.dialogOperationRemove) };
        } else if (isReadOnly != null && isReadOnly) {
            items = new String[]{getString(R.string.dialogOperationNavigate), getString(R.string.dialogOperationSend)};
        } else {
            items = new String[]{getString(R.string.dialogOperationModify), getString(R.string.dialogOperationNavigate),
                    getString(R.string.dialogOperationSend), getString(R.string.dialogOperationRemove)};
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialogChooseOperationHeader));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // The choice is matched by its label text against the string resources rather than
                // by position, because the same action sits at different indices in the three
                // lists.
                if (getString(R.string.dialogOperationRemove).equals(items[which])) {
                    final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
                    // Removal needs confirmation, and the dialog cannot be cancelled, so the user
                    // must press one of its buttons.
                    confirmDialog.setMessage(String.format(getString(R.string.messageConfirmDeleteLocation), point.getName()))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.dialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                	// Track mode is checked again when the user confirms. A track
                                	// point is deleted through tracksDAO, and otherwise a saved
                                	// location through locationInfoDAO, before refreshLocation
                                	// redraws the map.
                                	if (isTrackData()) {
                                		LibCommandFactory.createDeleteTrackLocationCommand(getActivity(), point, tracksDAO, null, -1).execute();
                                	} else {
                                		LibCommandFactory.createDeleteLocationCommand(getActivity(), point, locationInfoDAO, null, -1).execute();
                                	}
                                    refreshLocation();
                                }
                            }).setNegativeButton(getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    confirmDialog.create().show();
                } else if (getString(R.string.dialogOperationModify).equals(items[which])) {
                    // The point is handed to ModifyLocationFragment through ActionBarTabManager,
                    // keyed on that class, before switching tabs.
                    ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, point, ModifyLocationFragment.class);
                    LibCommandFactory.createGotoTabCommand(R.string.gotoModify).execute();
                } else if (getString(R.string.dialogOperationSend).equals(items[which])) {
                    LibCommandFactory.createShareLocationInfo(getActivity(), point).execute();
                } else if (getString(R.string.dialogOperationNavigate).equals(items[which])) {
                	// A plain navigation routes to the single point with no track and the
                	// direction flag set to true.
                	TrackPathUpdater.getInstance().setRoute(point, null, true);
                    LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();
                } else if (getString(R.string.dialogOperationNavigateForward).equals(items[which])) {
                	final Track selectedTrack = ActionBarTabManager.getInstance().getData(ActionBarTabManager.SELECTED_TRACK, Track.class, ShowOnMapFragment.class);
                	// Forward passes the selected track with true, and backward passes it with
                	// false.
                	TrackPathUpdater.getInstance().setRoute(point, selectedTrack, true);
                    LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();
                } else if (getString(R.string.dialogOperationNavigateBackward).equals(items[which])) {
                	final Track selectedTrack = ActionBarTabManager.getInstance().getData(ActionBarTabManager.SELECTED_TRACK, Track.class, ShowOnMapFragment.class);
                	TrackPathUpdater.getInstance().setRoute(point, selectedTrack, false);
                    LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();
                }
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void initMapMenu() {
        // The panel is looked up in the activity's view hierarchy, not in this fragment's inflated
        // view.
        mapMenuLayout = (LinearLayout) getActivity().findViewById(R.id.mapMenu);
        final Button addBtn = (Button) mapMenuLayout.findViewById(R.id.addButton);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(final View v) {
                // Non-advanced versions get the upgrade command instead of the add screen; the
                // navigate button below follows the same rule.
                if (tempLocation != null) {
                    if (ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
                        ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, tempLocation, AddLocationFragment.class);
                        LibCommandFactory.createGotoTabCommand(R.string.goto_add_location).execute();
                    } else {
                        LibCommandFactory.createUpgradeCommand(getActivity(), true).execute();
                    }
                }
            }
        });
        final Button navigateBtn = (Button) mapMenuLayout.findViewById(R.id.navigateButton);
        navigateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(final View v) {
                if (tempLocation != null) {
                    if (ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
                    	TrackPathUpdater.getInstance().setRoute(tempLocation, null, true);
                        LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();
                    } else {
                        LibCommandFactory.createUpgradeCommand(getActivity(), true).execute();
                    }
                }
            }
        });

        final Button removeMarkerBtn = (Button) mapMenuLayout.findViewById(R.id.removeButton);
        removeMarkerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(final View v) {
                // Only the marker is handed to the map manager for removal; this fragment hides
                // the panel only through onLocationChange.
                mapManager.removeNewLocationMarker();
            }
        });
    }
}
