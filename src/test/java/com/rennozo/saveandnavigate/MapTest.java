/*
 * Tests the map tab with both the Google and the Yandex provider. Locations and tracks reach the
 * map through "Show on map" on a list row; the provider is set first in the shared
 * ApplicationCommonConfiguration. Menus are prepared and chosen through the activity's panel
 * callbacks. GPS fixes are fed one second apart on the shadowed main looper, and taps on the map,
 * placemarks and info windows go through the fake map objects. Results are checked as markers,
 * circles, polylines, camera target, menu titles, dialogs and toasts. Hand-over to other tabs is
 * read from TrackPathUpdater or staged in ActionBarTabManager.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.fragments.ShowOnMapFragment;
import com.rennozo.saveandnavigate.lib.listeners.TrackPathUpdater;
import com.rennozo.saveandnavigate.lib.map.MapManager.MapAPI;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CircleMapObject;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MapTest extends AppTestBase {

    /** "Show on map" on the first row of the list of the given tab (locations or tracks). */
    private void showOnMap(MapAPI api, int tab, int list) {
        ApplicationCommonConfiguration.getInstance().setDefaultMapApi(api);
        selectTab(tab);
        rowAction(list, 0, R.string.dialogOperationShowOnMap);
    }

    /**
     * Takes the first child of the maps container as the Yandex MapView, so it is only usable once
     * Yandex is the active provider.
     */
    private com.yandex.mapkit.map.Map yandexMap() {
        return ((MapView) ((ViewGroup) activity.findViewById(R.id.mapsContainer)).getChildAt(0)).getMap();
    }

    /**
     * Filters all map objects down to one type, so placemarks and circles are counted apart.
     */
    private <T extends MapObject> List<T> objects(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (MapObject object : yandexMap().getMapObjects().getObjects()) {
            if (type.isInstance(object)) {
                found.add(type.cast(object));
            }
        }
        return found;
    }

    private double yandexCameraLatitude() {
        return yandexMap().getCameraPosition().getTarget().getLatitude();
    }

    /**
     * Each call prepares the options panel again, so item titles and presence follow the current
     * map state.
     */
    private Menu menu() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** The map's items of the "more" menu, before the activity's own ones. */
    private String mapMenu() {
        Menu sub = menu().findItem(R.id.menu_more).getSubMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; sub.getItem(i).getItemId() != R.id.menu_rate; i++) {
            titles.append(i == 0 ? "" : ",").append(sub.getItem(i).getTitle());
        }
        return titles.toString();
    }

    /**
     * The menu is prepared again before the item is looked up, so an item just added by a state
     * change can be found and dispatched.
     */
    private void choose(int itemId) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(itemId));
        idle();
    }

    /** A GPS fix a second after the last one (the app asks for one each 500 ms). */
    private void fix(double latitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        giveFix(latitude, 10, 5);
    }

    /**
     * Matches on exact double equality, which holds because the expected latitudes are the stored
     * or tapped values themselves. Throwing when nothing matches lets a bare call act as a
     * presence check, as after the all-locations toggle.
     */
    private Marker markerAt(GoogleMap map, double latitude) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().latitude == latitude) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + latitude);
    }

    private String dialogItems() {
        return Arrays.toString(shadowOf(latestDialog()).getItems());
    }

    /**
     * Picks Remove from the marker's dialog, then confirms it with the positive button of the
     * question that follows.
     */
    private void confirmRemove() {
        chooseItem(R.string.dialogOperationRemove);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void googleShowsTheSelectedLocation() {
        store("Home", "45.5", "9.0", 7f, false);
        startApp();
        showOnMap(MapAPI.GOOGLE, R.string.gotoLocationList, R.id.locationsList);
        GoogleMap map = googleMap();
        assertEquals(1, map.getMarkers().size());
        assertTrue(markerAt(map, 45.5).getSnippet().contains("Home"));
        assertEquals(1, map.getCircles().size());
        // The stored 7 m accuracy becomes the radius of the one circle around the marker.
        assertEquals(7, map.getCircles().get(0).getRadius(), 0);
        assertEquals(new LatLng(45.5, 9), map.getCameraPosition().target);
    }

    @Test
    public void yandexShowsTheSelectedLocation() {
        store("Spot", "45.5", "9.0", null, false); // placed on the map or imported: no accuracy
        startApp();
        showOnMap(MapAPI.YANDEX, R.string.gotoLocationList, R.id.locationsList);
        assertEquals(1, objects(PlacemarkMapObject.class).size());
        assertEquals(45.5, objects(PlacemarkMapObject.class).get(0).getGeometry().getLatitude(), 0);
        assertEquals(1, objects(CircleMapObject.class).size());
        // With no accuracy a circle is still drawn, with radius 0.
        assertEquals(0, objects(CircleMapObject.class).get(0).getGeometry().getRadius(), 0);
        assertEquals(45.5, yandexCameraLatitude(), 0);
    }

    @Test
    public void menuOffersTheOtherProviderAndTheModesNotInUse() {
        startApp();
        selectTab(R.string.gotoMap);
        // The Google map offers the switch to Yandex and only the map modes not in use. After
        // Satellite the type is hybrid and Roads takes Satellite's place; the Yandex menu has no
        // mode items.
        assertEquals("Yandex map,Go to my position,Follow me,All locations,Satellite,Topographic", mapMenu());
        choose(R.id.menu_map_satellite);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap().getMapType());
        assertEquals("Yandex map,Go to my position,Follow me,All locations,Roads,Topographic", mapMenu());
        // The provider and the mode stay when the tab is opened again.
        selectTab(R.string.gotoHelp);
        selectTab(R.string.gotoMap);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap().getMapType());
        choose(R.id.menu_yandex_map);
        assertEquals("Google map,Go to my position,Follow me,All locations", mapMenu());
    }

    @Test
    public void navigateToUserTellsWhyItCannot() {
        grantLocation();
        store("Home", "45.5", "9.0", 7f, false);
        startApp();
        showOnMap(MapAPI.GOOGLE, R.string.gotoLocationList, R.id.locationsList);
        GoogleMap map = googleMap();
        // With a location shown, "Go to the location" follows "Go to my position".
        assertTrue(mapMenu().contains("Go to my position,Go to the location,"));
        choose(R.id.menu_navigate_user);
        // Without a fix the toast asks to wait; with GPS also disabled a different toast explains
        // the empty coordinates.
        assertEquals(activity.getString(R.string.messageWaitUntilDetectection), latestToast());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        choose(R.id.menu_navigate_user);
        assertEquals(activity.getString(R.string.messageEmptyCoordinateWithGPSDisabled), latestToast());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(46);
        choose(R.id.menu_navigate_user);
        // Once a fix arrives, go-to-user centres on (46, 10) and go-to-location goes back to the
        // stored point.
        assertEquals(new LatLng(46, 10), map.getCameraPosition().target);
        choose(R.id.menu_navigate_location);
        assertEquals(new LatLng(45.5, 9), map.getCameraPosition().target);
    }

    @Test
    public void userMarkerFollowsFixesAndFollowingSurvivesTheProviderSwitch() {
        grantLocation();
        store("Home", "45.5", "9.0", 7f, false);
        startApp();
        showOnMap(MapAPI.GOOGLE, R.string.gotoLocationList, R.id.locationsList);
        GoogleMap map = googleMap();
        fix(46);
        fix(46.1);
        // Two fixes still leave one user marker, so there are two markers with the location's. The
        // camera stays on the location until following is chosen.
        assertEquals(2, map.getMarkers().size());
        assertEquals(activity.getString(R.string.dialogUserText), markerAt(map, 46.1).getSnippet());
        assertEquals(new LatLng(45.5, 9), map.getCameraPosition().target);
        choose(R.id.menu_navigate_bind_user);
        fix(46.2);
        assertEquals(new LatLng(46.2, 10), map.getCameraPosition().target);

        choose(R.id.menu_yandex_map);
        assertEquals(46.2, yandexCameraLatitude(), 0);
        // The switch to Yandex keeps the followed position and the zoom, and the menu still offers
        // to stop following.
        assertEquals(map.getCameraPosition().zoom, yandexMap().getCameraPosition().getZoom(), 0);
        assertTrue(mapMenu().contains("Stop following me"));
        fix(46.3);
        fix(46.4);
        assertEquals(46.4, yandexCameraLatitude(), 0);
        assertEquals(2, objects(PlacemarkMapObject.class).size());
        choose(R.id.menu_navigate_unbind_user);
        fix(46.5);
        assertEquals(46.4, yandexCameraLatitude(), 0);
        // After unbinding, the camera stays at 46.4 while the user placemark, index 1, moves on to
        // 46.5.
        assertEquals(46.5, objects(PlacemarkMapObject.class).get(1).getGeometry().getLatitude(), 0);
    }

    @Test
    public void allLocationsTogglesTheOtherMarkers() {
        store("Home", "45.5", "9.0", 7f, false);
        store("Other", "46.5", "9.0", null, false);
        startApp();
        showOnMap(MapAPI.GOOGLE, R.string.gotoLocationList, R.id.locationsList);
        GoogleMap map = googleMap();
        choose(R.id.menu_all_locations);
        // The first toggle adds the other location's marker and circle, and the second removes
        // them, leaving only Home.
        assertEquals(2, map.getMarkers().size());
        assertEquals(2, map.getCircles().size());
        markerAt(map, 46.5);
        choose(R.id.menu_all_locations);
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, map.getCircles().size());
        markerAt(map, 45.5);
    }

    @Test
    public void trackShowsItsPointsWithTheCameraOnTheLast() {
        storeWalk("45.1", "9.0", "45.2", "9.0", "45.3", "9.0");
        startApp();
        showOnMap(MapAPI.GOOGLE, R.string.gotoTrackList, R.id.trackList);
        GoogleMap map = googleMap();
        assertEquals(3, map.getMarkers().size());
        // The polyline holds the track points in their order, and the camera sits on the last one.
        assertEquals(Arrays.asList(new LatLng(45.1, 9), new LatLng(45.2, 9), new LatLng(45.3, 9)), map.getPolylines().get(0).getPoints());
        assertEquals(new LatLng(45.3, 9), map.getCameraPosition().target);
        // A track view's menu has no "All locations" item.
        assertEquals("Yandex map,Go to my position,Follow me,Satellite,Topographic", mapMenu());
        choose(R.id.menu_yandex_map);
        assertEquals(3, objects(PlacemarkMapObject.class).size());
        assertEquals(45.3, yandexCameraLatitude(), 0);
    }

    @Test
    public void mapTapPlacesOnePointWithItsButtons() {
        startApp();
        selectTab(R.string.gotoMap);
        GoogleMap map = googleMap();
        map.click(new LatLng(44, 8));
        map.click(new LatLng(44.5, 8));
        // A second tap replaces the first point, so one marker remains, at the latest tap, with
        // the point's button bar shown.
        assertEquals(1, map.getMarkers().size());
        markerAt(map, 44.5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapMenu).getVisibility());
        for (int button : new int[] {R.id.addButton, R.id.navigateButton}) {
            activity.findViewById(button).performClick();
            idle();
            // In the basic version Add and Navigate only show the upgrade dialog, which is
            // dismissed each time; Remove then clears the point and hides the bar.
            assertEquals(activity.getString(R.string.messageUpgradeRequired), shadowOf(latestDialog()).getMessage());
            press(AlertDialog.BUTTON_NEGATIVE);
        }
        activity.findViewById(R.id.removeButton).performClick();
        assertEquals(0, map.getMarkers().size());
        assertEquals(View.GONE, activity.findViewById(R.id.mapMenu).getVisibility());

        ApplicationCommonConfiguration.getInstance().setAdvancedVersion(true);
        map.click(new LatLng(44, 8));
        activity.findViewById(R.id.navigateButton).performClick();
        idle();
        assertEquals("Navigation", selectedTab());
        // With the advanced version, Navigate hands the tapped point to TrackPathUpdater and the
        // latitude is kept as the string "44.0".
        assertEquals("44.0", TrackPathUpdater.getInstance().getCurrentLocation().getLatitude());
        selectTab(R.string.gotoMap);
        // The map is fetched again after returning to the tab rather than reusing the earlier
        // instance.
        googleMap().click(new LatLng(43, 7));
        activity.findViewById(R.id.addButton).performClick();
        idle();
        assertEquals("Add", selectedTab());
        assertEquals("43.0", text(R.id.latitudeFieldModify));
    }

    @Test
    public void markerTapOffersItsActionsAndRemoveDeletes() {
        store("Home", "45.5", "9.0", 7f, false);
        store("Other", "46.5", "9.0", null, false);
        startApp();
        showOnMap(MapAPI.GOOGLE, R.string.gotoLocationList, R.id.locationsList);
        GoogleMap map = googleMap();
        choose(R.id.menu_all_locations);
        map.clickInfoWindow(markerAt(map, 46.5));
        // A stored location's info window offers four actions. Cancelling Remove keeps both
        // markers, and confirming removes the marker with a toast.
        assertEquals("[Modify, Navigate, Send, Remove]", dialogItems());
        chooseItem(R.string.dialogOperationRemove);
        assertEquals("Remove Other?", shadowOf(latestDialog()).getMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, map.getMarkers().size());
        map.clickInfoWindow(markerAt(map, 46.5));
        confirmRemove();
        assertEquals("Other removed", latestToast());
        assertEquals(1, map.getMarkers().size());
        map.clickInfoWindow(markerAt(map, 45.5));
        chooseItem(R.string.dialogOperationSend);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        map.clickInfoWindow(markerAt(map, 45.5));
        chooseItem(R.string.dialogOperationModify);
        assertEquals("Home", text(R.id.nameFieldModify));
        selectTab(R.string.gotoMap);
        // After the Modify tab the map is fetched again before its markers are used.
        map = googleMap();
        map.clickInfoWindow(markerAt(map, 45.5));
        confirmRemove();
        assertEquals(0, stored().size());
        // Removing the last location leaves no marker and no circle, and clears the database.
        assertEquals(0, map.getMarkers().size() + map.getCircles().size());
    }

    @Test
    public void trackAndSightseeingMarkersOfferTheirOwnActions() {
        storeWalk("45.1", "9.0", "45.2", "9.0", "45.3", "9.0");
        startApp();
        showOnMap(MapAPI.GOOGLE, R.string.gotoTrackList, R.id.trackList);
        GoogleMap map = googleMap();
        map.clickInfoWindow(markerAt(map, 45.2));
        // A track point offers directional navigation and removal. Removing the middle point drops
        // it from both the markers and the polyline.
        assertEquals("[Navigate forward, Navigate backward, Remove]", dialogItems());
        confirmRemove();
        assertEquals(2, map.getMarkers().size());
        assertEquals(Arrays.asList(new LatLng(45.1, 9), new LatLng(45.3, 9)), map.getPolylines().get(0).getPoints());
        map.clickInfoWindow(markerAt(map, 45.1));
        chooseItem(R.string.dialogOperationNavigateBackward);
        assertEquals("Navigation", selectedTab());
        // Navigate backward from the first point opens the Navigation tab with that point as the
        // current location.
        assertEquals("45.1", TrackPathUpdater.getInstance().getCurrentLocation().getLatitude());

        // As the sightseeing tab hands a place over: read-only.
        LocationInfo place = new LocationInfo();
        place.setName("Colosseum");
        place.setLatitude("41.89");
        place.setLongitude("12.49");
        ActionBarTabManager tabs = ActionBarTabManager.getInstance();
        // The five entries are filled as the sightseeing tab does before opening the map: the
        // place, no map state, no other locations, read-only, no track. Its marker then offers
        // only Navigate and Send.
        tabs.setData(ActionBarTabManager.SELECTED_LOCATION, place, ShowOnMapFragment.class);
        tabs.setData(ActionBarTabManager.MAP_STATE, null, ShowOnMapFragment.class);
        tabs.setData(ActionBarTabManager.ALL_LOCATIONS, new ArrayList<LocationInfo>(), ShowOnMapFragment.class);
        tabs.setData(ActionBarTabManager.READ_ONLY, true, ShowOnMapFragment.class);
        tabs.setData(ActionBarTabManager.SELECTED_TRACK, null, ShowOnMapFragment.class);
        selectTab(R.string.gotoMap);
        map = googleMap();
        map.clickInfoWindow(markerAt(map, 41.89));
        assertEquals("[Navigate, Send]", dialogItems());
    }

    @Test
    public void yandexMapTapsAndMarkerTaps() {
        store("Home", "45.5", "9.0", 7f, false);
        store("Other", "46.5", "9.0", null, false);
        startApp();
        showOnMap(MapAPI.YANDEX, R.string.gotoLocationList, R.id.locationsList);
        choose(R.id.menu_all_locations);
        assertEquals(2, objects(PlacemarkMapObject.class).size());
        yandexMap().tap(new Point(44, 8));
        yandexMap().tap(new Point(44.5, 8));
        // The two taps leave one tapped placemark beside the two locations, and the remove button
        // takes it away again.
        assertEquals(3, objects(PlacemarkMapObject.class).size());
        activity.findViewById(R.id.removeButton).performClick();
        assertEquals(2, objects(PlacemarkMapObject.class).size());
        // Index 1 is Other, as the toast after removal confirms; Home is then the only placemark
        // left.
        objects(PlacemarkMapObject.class).get(1).tap();
        assertEquals("[Modify, Navigate, Send, Remove]", dialogItems());
        confirmRemove();
        assertEquals("Other removed", latestToast());
        assertEquals(1, objects(PlacemarkMapObject.class).size());
        objects(PlacemarkMapObject.class).get(0).tap();
        confirmRemove();
        assertEquals("Home removed", latestToast());
        assertEquals(0, yandexMap().getMapObjects().getObjects().size());
    }
}
