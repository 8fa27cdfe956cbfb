/*
 * Draws saved locations on a Google map hosted in a child MapFragment, which is added to the given
 * fragment's container. The map arrives asynchronously, so drawing calls check mMap first, and
 * initMapInfo sets initMapFlag so onMapReady can replay it. updateLocationsVisibility rebuilds the
 * main flag marker with its accuracy circle. In show-all mode it also draws a marker and circle
 * for each other location, plus a polyline through them when a track is set. Map taps drop a
 * temporary marker and report a new location, and info-window taps are resolved back to their
 * locations.
 */
package com.rennozo.saveandnavigate.lib.map.google;

import android.app.Fragment;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.listeners.GoogleMapUserPositionUpdater;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.map.AbstractMapManager;
import com.rennozo.saveandnavigate.lib.map.LocationPointCreatorListener;
import com.rennozo.saveandnavigate.lib.map.MapManager;
import com.rennozo.saveandnavigate.lib.vo.LatLongVO;
import com.rennozo.saveandnavigate.lib.vo.SharedMapStateVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GoogleMapManagerImpl extends AbstractMapManager {
	/**
	 * Fraction of the map's maximum zoom used when centring on a point or on the user. For
	 * example, a maximum of 21 gives zoom 12.6.
	 */
	private static final float MAX_ZOOM_FACTOR = 0.6f;

	private MapFragment mapFragment;

	private Marker mainLocationMarker;
	private Circle mainLocationCircle;
	private Collection<Marker> markers;
	private Collection<Circle> circles;
	private Polyline route;
	private Marker tempMarker;
	/**
	 * Maps marker ids to locations for the other-location markers so info-window taps can find
	 * them. It is null while those markers are hidden.
	 */
	private Map<String, LocationInfo> mapping;

	private MarkerOptions tempMarkerOptions;

	private GoogleMap mMap;
	/**
	 * Set when initMapInfo runs before the map is ready, so onMapReady can run it later.
	 * deInitMapInfo clears it.
	 */
	private boolean initMapFlag;

	private GoogleMapUserPositionUpdater googleMapUserPositionUpdater;

	/**
	 * Accuracy circles use the same blue for fill and stroke, with a translucent fill (alpha 100)
	 * and an opaque stroke.
	 */
	private int accuracyFillColor = Color.argb(100, 130, 182, 228);
	private int accuracyStrokeColor = Color.argb(255, 130, 182, 228);

	/**
	 * Last point given to navigateToPoint. It is kept afterwards, takes precedence over the main
	 * location as the camera target, and makes initMapInfo zoom.
	 */
	private LatLongVO pointToNavigate;

	public GoogleMapManagerImpl(Fragment fragment) {
		// The host fragment must implement LocationPointCreatorListener, or this cast throws
		// ClassCastException.
		super(fragment, (LocationPointCreatorListener) fragment);
		setUpMap();
	}

	@Override
	public MapAPI getMapId() {
		return MapAPI.GOOGLE;
	}

	@Override
	public void removeNewLocationMarker() {
		if (tempMarker != null) {
			tempMarker.remove();
		}
		// Null tells the listener there is no candidate point.
		listener.onLocationChange(null);
	}

	@Override
	public boolean isSupportViewMode(MapViewMode mode) {
		switch (mode) {
		case SATELLITE:
		case TOPOGRAPHIC:
		case TRAFFIC:
			return true;
		default:
			return false;
		}
	}

	@Override
	public void changeMode(MapViewMode mode) {
		if (mMap != null) {

			if (mode == null) {
				// A null mode falls back to the configured default. The chosen mode is then saved
				// in the shared state.
				mode = ApplicationCommonConfiguration.getInstance().getDefaultMapMode();
			}
			switch (mode) {
			case SATELLITE:
				getMapState().setViewMode(MapViewMode.SATELLITE);
				// SATELLITE maps to the hybrid type, which shows imagery with labels.
				mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
			case TOPOGRAPHIC:
				getMapState().setViewMode(MapViewMode.TOPOGRAPHIC);
				mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				break;
			case TRAFFIC:
				getMapState().setViewMode(MapViewMode.TRAFFIC);
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
			}

		}

	}

	@Override
	public void initMapInfo() {

		if (mMap != null) {

			// Restores the camera position that updateCameraState saved during destroy.
			if (getMapState().getCenterMap() != null) {
				LatLng centerMap = new LatLng(getMapState().getCenterMap().getLatitude(), getMapState().getCenterMap().getLongitude());
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerMap, getMapState().getCurrentZoom()));
			}

			changeMode(getMapState().getViewMode());

			// Zoom happens only when there is no saved camera but a main location exists, or when
			// a navigate point is pending. For example, a first open on a location zooms to it,
			// while a reopen keeps the saved view.
			updateLocationsVisibility((getMapState().getCenterMap() == null && locationInfo != null) || pointToNavigate != null);

			getGoogleMapUserPositionUpdater().setBindMapToUserLocation(getMapState().isBindUser());
			// The updater stays subscribed to position updates until deInitMapInfo removes it.
			LocationPublisher.getInstance().addLocationSubscriber(getGoogleMapUserPositionUpdater());
		} else {
			initMapFlag = true;
		}
	}

	@Override
	public void navigateToUser() {
		if (mMap != null) {
			getGoogleMapUserPositionUpdater().navigateToUser(mMap.getMaxZoomLevel() * MAX_ZOOM_FACTOR);
		}
	}

	@Override
	public void deInitMapInfo() {
		initMapFlag = false;
		// Only the drawn objects are removed; locationInfo, allLocations and track stay, so a
		// later initMapInfo can redraw them.
		removeLocationMarker();
		hideMarkers();
		LocationPublisher.getInstance().removeLocationSubscriber(getGoogleMapUserPositionUpdater());
	}

	@Override
	public void navigateToPoint(LatLongVO latLongVO) {
		if (mMap != null) {
			// Current tilt and bearing are kept, and the camera animates over 2000 ms to
			// MAX_ZOOM_FACTOR of the maximum zoom.
			CameraPosition cp = new CameraPosition(new LatLng(latLongVO.getLatitude(), latLongVO.getLongitude()), mMap.getMaxZoomLevel() * MAX_ZOOM_FACTOR, mMap.getCameraPosition().tilt, mMap.getCameraPosition().bearing);
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 2000, null);
		}
		// The point is stored even without a map, so initMapInfo can navigate there once the map
		// is ready.
		pointToNavigate = latLongVO;
	}

	@Override
	public void destroy() {
		removeNewLocationMarker();
		if (mapFragment != null) {
			try {
				// If the removal throws, the camera state is not saved and the error is only
				// printed.
				fragment.getFragmentManager().beginTransaction().remove(mapFragment).commit();
				updateCameraState();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// After this, the methods that check mMap first do nothing.
		mMap = null;
		fragment = null;
		mapFragment = null;
		googleMapUserPositionUpdater = null;
	}

	@Override
	public void setBindUser(boolean bindToMap) {
		// Before the map is ready the request is dropped, and nothing is saved to the shared
		// state.
		if (mMap != null) {
			getMapState().setBindUser(bindToMap);
			getGoogleMapUserPositionUpdater().setBindMapToUserLocation(getMapState().isBindUser());
		}
	}

	private void setUpMap() {
		mapFragment = MapFragment.newInstance();
		try {
			// A failed transaction is only printed, and getMapAsync is still requested.
			fragment.getFragmentManager().beginTransaction().add(R.id.mapsContainer, mapFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				mMap = googleMap;

				if (mMap != null) {
					tempMarkerOptions = new MarkerOptions();
					tempMarkerOptions.draggable(false);

					mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

						@Override
						public void onMapClick(LatLng latLng) {
							// Only one temporary marker exists at a time: each tap replaces it and
							// reports its coordinates to the listener as decimal strings in a new
							// LocationInfo.
							if (tempMarker != null) {
								tempMarker.remove();
							}
							tempMarkerOptions.position(latLng);
							tempMarker = mMap.addMarker(tempMarkerOptions);
							LocationInfo newLocationInfo = new LocationInfo();
							newLocationInfo.setLatitude(Double.toString(latLng.latitude));
							newLocationInfo.setLongitude(Double.toString(latLng.longitude));
							listener.onLocationChange(newLocationInfo);
						}
					});

					mMap.getUiSettings().setAllGesturesEnabled(true);
					mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick(Marker marker) {
							// Markers that map to no location are ignored.
							LocationInfo actionLocation = getLocationByMarkerId(marker.getId());
							if (actionLocation != null) {
								listener.onLocationTap(actionLocation);
							}
						}
					});

					// Replays an initMapInfo call that arrived before the map was ready.
					if (initMapFlag) {
						initMapInfo();
					}

				}

			}
		});
		listener.onLocationChange(null);
	}

	@Override
	protected void updateLocationsVisibility(boolean needZoomMap) {
		if (mMap != null) {
			// The main marker is drawn anew, so the previous one goes first.
			removeLocationMarker();
			// With only a pending navigate point, no marker is drawn, but the camera can still
			// move there.
			if (locationInfo != null || pointToNavigate != null) {
				addLocationMarker(needZoomMap);
			} else {
				// With nothing to show, the zoom request goes to the user position updater
				// instead.
				getGoogleMapUserPositionUpdater().setNavigateToUserWhenInitialized(needZoomMap);
			}

			if (getMapState().isAllSelected()) {
				showMarkers(allLocations);
			} else {
				hideMarkers();
			}
		}
	}

	private void addLocationMarker(boolean navigate) {
		if (mMap != null) {
			LatLongVO positionImpl = null;
			if (locationInfo != null) {
				positionImpl = new LatLongVO(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());

				mainLocationMarker = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(positionImpl.getLatitude(), positionImpl.getLongitude())).title(fragment.getString(R.string.dialogLocationInfoHeader)).snippet(gererateSnippet(locationInfo))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag)));
				CircleOptions circleOptions = new CircleOptions()
				// Specify the center of the circle
						.center(new LatLng(positionImpl.getLatitude(), positionImpl.getLongitude()))
						// Radius in meters
						.radius(locationInfo.getAccuracy() == null ? 0 : locationInfo.getAccuracy())
						.fillColor(accuracyFillColor).strokeColor(accuracyStrokeColor).strokeWidth(2);
				mainLocationCircle = mMap.addCircle(circleOptions);
			}
			if (navigate && (positionImpl != null || pointToNavigate != null)) {
				// A pending navigate point takes precedence over the main location as the target.
				positionImpl = pointToNavigate != null ? pointToNavigate : positionImpl;
				navigateToPoint(positionImpl);
			}
		}
	}

	private void removeLocationMarker() {
		if (mainLocationMarker != null) {
			mainLocationMarker.remove();
			mainLocationMarker = null;
		}
		if (mainLocationCircle != null) {
			mainLocationCircle.remove();
			mainLocationCircle = null;
		}
	}

	private void showMarkers(Collection<LocationInfo> locations) {
		// Earlier markers, circles and the route are removed first, so repeated calls never stack
		// copies.
		hideMarkers();

		if (locations == null || mMap == null) {
			return;
		}

		markers = new ArrayList<Marker>();
		circles = new ArrayList<Circle>();
		mapping = new HashMap<String, LocationInfo>();

		PolylineOptions polylineOptions = null;
		if (track != null) {
			// With a track, the route is a 3 px polyline through the locations in list order.
			polylineOptions = new PolylineOptions().width(3).color(fragment.getResources().getColor(R.color.lightRed));
		}
		for (LocationInfo locationInfo : locations) {
			LatLng position = new LatLng(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());
			Marker locationMarker = mMap.addMarker(new MarkerOptions().position(position).title(fragment.getString(R.string.dialogLocationInfoHeader)).snippet(gererateSnippet(locationInfo))
					.icon(BitmapDescriptorFactory.defaultMarker(30f)));
			markers.add(locationMarker);
			mapping.put(locationMarker.getId(), locationInfo);
			CircleOptions circleOptions = new CircleOptions()
			// Specify the center of the circle
					.center(position)
					// Radius in meters
					.radius(locationInfo.getAccuracy() == null ? 0 : locationInfo.getAccuracy())
					.fillColor(accuracyFillColor).strokeColor(accuracyStrokeColor).strokeWidth(2);
			Circle mapCircle = mMap.addCircle(circleOptions);
			circles.add(mapCircle);

			if (polylineOptions != null) {
				polylineOptions.add(position);
			}
		}

		if (polylineOptions != null) {
			route = mMap.addPolyline(polylineOptions);
		}
	}

	private void hideMarkers() {
		if (markers != null) {
			for (Marker marker : markers) {
				marker.remove();
			}
			markers = null;
			// mapping is cleared together with the markers, so taps on old ids find nothing.
			mapping = null;
		}
		if (circles != null) {
			for (Circle circle : circles) {
				circle.remove();
			}
			circles = null;
		}
		if (route != null) {
			route.remove();
			route = null;
		}
	}

	private LocationInfo getLocationByMarkerId(String markerId) {
		// The main marker is checked first and returns the focused location. Other markers are
		// looked up in mapping.
		if (mainLocationMarker != null && markerId.equals(mainLocationMarker.getId())) {
			return locationInfo;
		}
		if (mapping != null && mapping.containsKey(markerId)) {
			return mapping.get(markerId);
		}
		return null;
	}

	private void updateCameraState() {
		if (mMap != null) {
			SharedMapStateVO stateVO = getMapState();
			// Saves the centre and zoom so a later manager for the same fragment class can restore
			// them in initMapInfo.
			stateVO.setCenterMap(new LatLongVO(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude));
			stateVO.setCurrentZoom(mMap.getCameraPosition().zoom);
		}
	}

	private GoogleMapUserPositionUpdater getGoogleMapUserPositionUpdater() {
		if (googleMapUserPositionUpdater == null) {
			// Created on first use and bound to the map held at that moment. destroy drops it.
			googleMapUserPositionUpdater = new GoogleMapUserPositionUpdater(fragment.getActivity(), mMap);
		}
		return googleMapUserPositionUpdater;
	}
}
