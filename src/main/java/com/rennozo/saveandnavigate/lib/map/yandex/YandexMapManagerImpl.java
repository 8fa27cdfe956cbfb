/*
 * Runs a Yandex MapKit MapView inside the activity's maps container. It draws a blue placemark
 * with an accuracy circle for the current main location, a red temporary placemark wherever the
 * user taps, and orange placemarks for allLocations when the shared map state has all selected.
 * Taps are reported back through the listener's onLocationChange and onLocationTap. initMapInfo
 * and deInitMapInfo pair MapKit start and stop with subscribing and unsubscribing the
 * user-position updater. destroy stores the camera zoom and center in the shared state so the next
 * initMapInfo can restore them.
 */
package com.rennozo.saveandnavigate.lib.map.yandex;

import android.app.Fragment;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.listeners.YandexMapUserPositionUpdater;
import com.rennozo.saveandnavigate.lib.map.AbstractMapManager;
import com.rennozo.saveandnavigate.lib.map.LocationPointCreatorListener;
import com.rennozo.saveandnavigate.lib.map.MapManager;
import com.rennozo.saveandnavigate.lib.vo.LatLongVO;
import com.rennozo.saveandnavigate.lib.vo.SharedMapStateVO;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Circle;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CircleMapObject;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.MapObjectTapListener;
import com.yandex.mapkit.map.MapType;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class YandexMapManagerImpl extends AbstractMapManager  {
    /**
     * Zoom used whenever the camera is sent to a point or to the user; it is fixed rather than
     * taken from the map's own max zoom.
     */
    private static final float MAP_MAX_ZOOM = 15;

    /**
     * Set once checkInitialized has shown its warning toast, so the toast appears at most once per
     * manager instance.
     */
    private boolean isMessageShown;

    /**
     * The fill has the same RGB as the stroke but alpha 100 of 255, so the accuracy area stays
     * see-through while its outline is opaque.
     */
    private int accuracyFillColor = Color.argb(100, 130, 182, 228);
    private int accuracyStrokeColor = Color.argb(255, 130, 182, 228);

    private MapView mapView;

    /**
     * There is at most one of these at a time, because showTempMarker removes the previous one
     * before adding a new one.
     */
    private PlacemarkMapObject tempLocationPlacemark;
    /**
     * Together with mainLocationCircle, this is replaced by addLocationMarker and removed by
     * updateLocationsVisibility once locationInfo becomes null.
     */
    private PlacemarkMapObject mainLocationPlacemark;
    private CircleMapObject mainLocationCircle;
    /**
     * This list and allLocationsCircles run in parallel, with one entry each per point drawn by
     * showMarkers; hideMarkers empties both.
     */
    private List<PlacemarkMapObject> allLocationsPlaceMarks = new ArrayList<>();
    private List<CircleMapObject> allLocationsCircles = new ArrayList<>();

    /**
     * Tap and long tap are handled the same way: the tapped point becomes a LocationInfo with
     * string coordinates and is shown as the temporary marker.
     */
    private InputListener mapInputListener = new InputListener() {
        @Override
        public void onMapTap(Map map, Point point) {
            LocationInfo locationPoint = new LocationInfo();
            locationPoint.setLatitude(Double.toString(point.getLatitude()));
            locationPoint.setLongitude(Double.toString(point.getLongitude()));
            showTempMarker(locationPoint);
        }

        @Override
        public void onMapLongTap(Map map, Point point) {
            LocationInfo locationPoint = new LocationInfo();
            locationPoint.setLatitude(Double.toString(point.getLatitude()));
            locationPoint.setLongitude(Double.toString(point.getLongitude()));
            showTempMarker(locationPoint);
        }
    };
    /**
     * This is attached only to the main placemark. It reports the manager's current locationInfo
     * field, not data read from the tapped object, and returns false, so the tap is not marked as
     * handled.
     */
    private MapObjectTapListener mapObjectTapListener = new MapObjectTapListener() {
        @Override
        public boolean onMapObjectTap(MapObject mapObject, Point point) {
            if (locationInfo != null) {
                listener.onLocationTap(locationInfo);
            }
            return false;
        }
    };


    /**
     * This is attached to the all-locations placemarks. It reads back the LocationInfo that
     * showMarkers stored as user data; a failed cast is caught and only printed.
     */
    private MapObjectTapListener placesTapListener = new MapObjectTapListener() {
        @Override
        public boolean onMapObjectTap(MapObject mapObject, Point point) {
            try {
                LocationInfo locationInfo = (LocationInfo) mapObject.getUserData();
                if (locationInfo != null) {
                    listener.onLocationTap(locationInfo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };


    /**
     * The fragment must implement LocationPointCreatorListener, or the cast throws. The map view
     * is built here, so it exists before any lifecycle call.
     */
    public YandexMapManagerImpl(Fragment fragment) {
        super(fragment, (LocationPointCreatorListener) fragment);
        setUpMap();
    }


    @Override
    public MapAPI getMapId() {
        return MapAPI.YANDEX;
    }

    @Override
    public void removeNewLocationMarker() {
        if (!checkInitialized()) {
            return;
        }
        if (tempLocationPlacemark != null) {
            try {
                mapView.getMap().getMapObjects().remove(tempLocationPlacemark);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The listener is told that no new location is pending even when no temporary marker
        // existed.
        listener.onLocationChange(null);
    }


    // Only the traffic mode is used, whatever mode is requested
    @Override
    public void changeMode(MapViewMode viewMode) {
        if (!checkInitialized()) {
            return;
        }
        // The stored mode is forced to TRAFFIC as well, so later initMapInfo calls reapply the
        // same layer.
        getMapState().setViewMode(MapViewMode.TRAFFIC);
        setMapLayer(MapViewMode.TRAFFIC);
    }

    @Override
    public void initMapInfo() {
        if (!checkInitialized()) {
            return;
        }
        // MapKit and the view are started before the camera is moved and objects are drawn.
        MapKitFactory.getInstance().onStart();
        mapView.onStart();
        // A saved camera from an earlier destroy wins. With no saved camera and no main location,
        // the zoom becomes a fifth of the map's max zoom around the current target, e.g. max 20
        // gives zoom 4. With a main location but no saved camera, the camera is left for
        // updateLocationsVisibility to center on the marker.
        if (getMapState().getCenterMap() != null) {
            mapView.getMap().move(new CameraPosition(new Point(getMapState().getCenterMap().getLatitude(),
                    getMapState().getCenterMap().getLongitude()), getMapState().getCurrentZoom(),
                    0, 0));
        } else if (locationInfo == null) {
            mapView.getMap().move(new CameraPosition(mapView.getMap().getCameraPosition().getTarget(),
                    mapView.getMap().getMaxZoom() / 5,
                    0, 0));
        }
        changeMode(getMapState().getViewMode());
        // The map is centered on the main marker only when there is no saved camera to restore.
        updateLocationsVisibility(getMapState().getCenterMap() == null && locationInfo != null);
        getYandexMapUserPositionUpdater().setBindMapToUserLocation(getMapState().isBindUser());

        // The updater is subscribed last, after its bind-to-user flag has been set from the shared
        // state.
        LocationPublisher.getInstance().addLocationSubscriber(getYandexMapUserPositionUpdater());
    }

    @Override
    public void deInitMapInfo() {
        if (!checkInitialized()) {
            return;
        }
        // Markers are cleared before the updater is unsubscribed and MapKit is stopped, which
        // reverses the order used in initMapInfo.
        hideMarkers();
        LocationPublisher.getInstance().removeLocationSubscriber(getYandexMapUserPositionUpdater());
        mapView.onStop();
        MapKitFactory.getInstance().onStop();
    }


    @Override
    public void navigateToPoint(LatLongVO locationPoint) {
        if (!checkInitialized()) {
            return;
        }
        // Azimuth and tilt are reset to 0, so any user rotation is dropped.
        mapView.getMap().move(new CameraPosition(new Point(locationPoint.getLatitude(),
                locationPoint.getLongitude()), MAP_MAX_ZOOM,
                0, 0));
    }

    @Override
    public void destroy() {
        if (!checkInitialized()) {
            return;
        }
        // The camera is saved before the view is torn down; it cannot be read afterwards.
        updateCameraState();
        mapView.getMap().removeInputListener(mapInputListener);
        mapView.removeAllViews();
        getMapsContainer().removeAllViews();
        // With mapView null, every later call that checks initialization returns early. Clearing
        // the updater makes the getter build a new one for a new view.
        mapView = null;
        yandexMapUserPositionUpdater = null;
    }

    @Override
    public void navigateToUser() {
        if (!checkInitialized()) {
            return;
        }
        getYandexMapUserPositionUpdater().navigateToUser(MAP_MAX_ZOOM);
    }

    @Override
    public void setBindUser(boolean value) {
        if (!checkInitialized()) {
            return;
        }
        // The flag is kept in the shared state so initMapInfo can apply it again after a restart.
        getMapState().setBindUser(value);
        getYandexMapUserPositionUpdater().setBindMapToUserLocation(getMapState().isBindUser());
    }

    @Override
    public boolean isSupportViewMode(MapViewMode mode) {
        // Only TRAFFIC is supported, which matches changeMode always forcing TRAFFIC.
        switch (mode) {
            case TRAFFIC:
                return true;
            default:
                return false;

        }
    }

    @Override
    protected void updateLocationsVisibility(final boolean navigate) {
        if (!checkInitialized()) {
            return;
        }
        // With a main location, its marker is redrawn and the camera moves only if navigate is
        // true. Without one, the updater is asked to move to the user once it is ready.
        if (locationInfo != null) {
            addLocationMarker(navigate);
        } else {
            // A main location that is gone (e.g. removed) leaves no marker behind.
            if (mainLocationPlacemark != null) {
                mapView.getMap().getMapObjects().remove(mainLocationPlacemark);
                mapView.getMap().getMapObjects().remove(mainLocationCircle);
                mainLocationPlacemark = null;
                mainLocationCircle = null;
            }
            getYandexMapUserPositionUpdater().setNavigateToUserWhenInitialized(navigate);
        }

        if (getMapState().isAllSelected()) {
            // showMarkers clears earlier markers itself, so repeated calls do not stack
            // duplicates.
            showMarkers(allLocations);
        } else {
            hideMarkers();
        }
    }


    private void setUpMap() {
        try {
            // An exception while building the view is only printed. If mapView stays null, the
            // checkInitialized call at the end shows the warning right away.
            mapView = new MapView(fragment.getActivity());

            mapView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getMapsContainer().addView(mapView);
            mapView.setVisibility(View.VISIBLE);
            mapView.getMap().addInputListener(mapInputListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        listener.onLocationChange(null);
        checkInitialized();
    }

    private LinearLayout getMapsContainer() {
        // The container is looked up from the activity on every call; the layout must contain a
        // LinearLayout with id mapsContainer.
        return fragment.getActivity().findViewById(R.id.mapsContainer);
    }


    private void addLocationMarker(boolean navigate) {
        if (!checkInitialized()) {
            return;
        }
        // The previous placemark and circle are removed first, so only one main marker is ever on
        // the map.
        if (mainLocationPlacemark != null) {
            try {
                mainLocationPlacemark.removeTapListener(mapObjectTapListener);
                mapView.getMap().getMapObjects().remove(mainLocationPlacemark);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (mainLocationCircle != null) {
            try {
                mapView.getMap().getMapObjects().remove(mainLocationCircle);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The circle radius is the location's accuracy, or 0 when the accuracy is null, which
        // draws no visible area. The stroke width is 2.
        mainLocationCircle = mapView.getMap().getMapObjects().addCircle(
                new Circle(new Point(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue()), locationInfo.getAccuracy() == null ? 0 : locationInfo.getAccuracy()),
                accuracyStrokeColor,
                2,
                accuracyFillColor);


        mainLocationPlacemark = mapView.getMap().getMapObjects()
                .addPlacemark(new Point(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue()),
                ImageProvider.fromResource(fragment.getActivity(), R.drawable.placemarker_blue));
        mainLocationPlacemark.addTapListener(mapObjectTapListener);
        // The camera is moved only on request, so redrawing the marker does not undo the user's
        // panning.
        if (navigate) {
            navigateToPoint(new LatLongVO(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue()));
        }

    }

    private void showTempMarker(LocationInfo locationInfo) {
        if (!checkInitialized()) {
            return;
        }
        if (tempLocationPlacemark != null) {
            try {
                mapView.getMap().getMapObjects().remove(tempLocationPlacemark);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The red marker replaces any earlier one, and the listener receives the tapped location
        // as the pending new location.
        tempLocationPlacemark = mapView.getMap().getMapObjects()
                .addPlacemark(new Point(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue()),
                        ImageProvider.fromResource(fragment.getActivity(), R.drawable.placemarker_red));
        listener.onLocationChange(locationInfo);
    }


    private void setMapLayer(MapViewMode mapMode) {
        if (!checkInitialized()) {
            return;
        }
        // TRAFFIC maps to the plain MapType.MAP, not a traffic layer. SATELLITE maps to satellite,
        // and any other mode leaves the current type unchanged.
        if (MapViewMode.TRAFFIC.equals(mapMode)) {
            mapView.getMap().setMapType(MapType.MAP);
        } else if (MapViewMode.SATELLITE.equals(mapMode)) {
            mapView.getMap().setMapType(MapType.SATELLITE);
        }
    }


    private void showMarkers(Collection<LocationInfo> points) {
        if (!checkInitialized()) {
            return;
        }
        hideMarkers();
        // A null collection leaves the map with no location markers, because hideMarkers has
        // already run.
        if (points != null) {
            for (LocationInfo locationInfo : points) {
                CircleMapObject pointCircleObject = mapView.getMap().getMapObjects().addCircle(
                        new Circle(new Point(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue()), locationInfo.getAccuracy() == null ? 0 : locationInfo.getAccuracy()),
                        accuracyStrokeColor,
                        2,
                        accuracyFillColor);

                PlacemarkMapObject locationPlacemark = mapView.getMap().getMapObjects()
                        .addPlacemark(new Point(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue()),
                                ImageProvider.fromResource(fragment.getActivity(), R.drawable.placemarker_orange));
                // The LocationInfo is stored on the placemark so placesTapListener can report
                // which point was tapped.
                locationPlacemark.setUserData(locationInfo);
                locationPlacemark.addTapListener(placesTapListener);
                allLocationsCircles.add(pointCircleObject);
                allLocationsPlaceMarks.add(locationPlacemark);
            }
        }
    }

    private void hideMarkers() {
        if (!checkInitialized()) {
            return;
        }
        // Each removal has its own try, so one failing object does not stop the rest. Both lists
        // are cleared even if some removals failed.
        for (MapObject locationPlacemark : allLocationsPlaceMarks) {
            try {
                locationPlacemark.removeTapListener(placesTapListener);
                mapView.getMap().getMapObjects().remove(locationPlacemark);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        for (MapObject locationCircle : allLocationsCircles) {
            try {
                mapView.getMap().getMapObjects().remove(locationCircle);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        allLocationsPlaceMarks.clear();
        allLocationsCircles.clear();
    }

    private void updateCameraState() {
        if (!checkInitialized()) {
            return;
        }
        // The saved zoom and center are what initMapInfo restores on its next call.
        SharedMapStateVO sharedMapState = getMapState();
        sharedMapState.setCurrentZoom(mapView.getMap().getCameraPosition().getZoom());
        sharedMapState.setCenterMap(new LatLongVO(mapView.getMap().getCameraPosition().getTarget().getLatitude(),
                mapView.getMap().getCameraPosition().getTarget().getLongitude()));
    }

    // Shows the "not supported" message only once when the map could not be created
    private boolean checkInitialized() {
        // Both a missing view and a view without a map count as uninitialized.
        if (mapView == null || mapView.getMap() == null) {
            if (!isMessageShown) {
                Toast.makeText(fragment.getActivity(),
                        fragment.getActivity().getString(R.string.message_yandex_not_supported), Toast.LENGTH_LONG).show();
                isMessageShown = true;
            }
            return false;
        }
        return true;
    }

    private YandexMapUserPositionUpdater yandexMapUserPositionUpdater;

    /**
     * The updater is created lazily with the current mapView; destroy resets it so it is not
     * reused with a discarded view.
     */
    private YandexMapUserPositionUpdater getYandexMapUserPositionUpdater() {
        if (yandexMapUserPositionUpdater == null) {
            yandexMapUserPositionUpdater = new YandexMapUserPositionUpdater(fragment.getActivity(), mapView);
        }
        return yandexMapUserPositionUpdater;
    }
}
