/*
 * Shows the user's position as a placemark on a Yandex MapKit map and moves the camera to it. Each
 * fix passes from onLocationChanged to updateLocation, which swaps the placemark, stores the point
 * in tempPoint and recentres the map when bindMapToUserLocation is set or, on a first fix, when
 * navigateToUserWhenInitialized is set. navigateToUser uses tempPoint, or explains by toast why no
 * position is known. Losing GPS clears the placemark and tempPoint, so the next fix counts as a
 * first fix again.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import android.content.Context;
import android.location.Location;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.vo.LatLongVO;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.runtime.image.ImageProvider;

public class YandexMapUserPositionUpdater extends AbstractLocationSubscriber {

    private Context context;
    private MapView mapView;
    private boolean bindMapToUserLocation;
    private boolean navigateToUserWhenInitialized;
    /**
     * Last known user point; null before the first fix and after clearOverlay, and without it
     * navigateToUser cannot move the camera.
     */
    private LatLongVO tempPoint;
    private PlacemarkMapObject userPlacemark;


    public YandexMapUserPositionUpdater(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    /**
     * GPS is checked first, so with GPS off the stored point is discarded and the user is asked to
     * enable it; otherwise a known point moves the camera at the given zoom with zero azimuth and
     * tilt, and without one the toast says to wait for a fix or, lacking location permissions, to
     * grant them.
     */
    public void navigateToUser(float zoomLevel) {
        if (!LocationPublisher.getInstance().isGPSProviderEnabled()) {
            clearOverlay();
            LocationPublisher.getInstance().setAskingToEnableGPS();
            Toast.makeText(this.context, this.context.getString(R.string.messageEmptyCoordinateWithGPSDisabled), Toast.LENGTH_SHORT).show();

        } else if (tempPoint != null) {

            mapView.getMap().move(
                    new CameraPosition(new Point(tempPoint.getLatitude(), tempPoint.getLongitude()), zoomLevel, 0.0f, 0.0f));
        } else if (!LocationPublisher.getInstance().isGPSProviderEnabled()) {
            LocationPublisher.getInstance().setAskingToEnableGPS();
            Toast.makeText(this.context, this.context.getString(R.string.messageEmptyCoordinateWithGPSDisabled), Toast.LENGTH_SHORT).show();
        } else if (LocationPublisher.getInstance().hasLocationsPermissions()) {

            Toast.makeText(this.context, this.context.getString(R.string.messageWaitUntilDetectection), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.context, this.context.getString(R.string.mainTipPermissions), Toast.LENGTH_SHORT).show();
        }
    }

    public void setBindMapToUserLocation(boolean bindMapToUserLocation) {
        this.bindMapToUserLocation = bindMapToUserLocation;
    }

    public void setNavigateToUserWhenInitialized(boolean navigateToUserWhenInitialized) {
        this.navigateToUserWhenInitialized = navigateToUserWhenInitialized;
    }

    @Override
    public void onGPSAvailable() {
        super.onGPSAvailable();
    }

    @Override
    public void onGPSUnavailable() {
        super.onGPSUnavailable();
        clearOverlay();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        updateLocation(location);
    }

    private void updateLocation(Location location) {

        boolean navigate = false;
        // Removing the previous placemark keeps a single marker on the map; a failed removal is
        // only printed.
        if (this.userPlacemark != null && this.mapView != null) {
            try {
                mapView.getMap().getMapObjects().remove(this.userPlacemark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // tempPoint is tested before being overwritten, so only the first fix after start or after
        // clearOverlay triggers the initial move.
        if (this.tempPoint == null && this.navigateToUserWhenInitialized) {
            navigate = true;

        }
        this.tempPoint = new LatLongVO(location.getLatitude(), location.getLongitude());

        this.userPlacemark = this.mapView.getMap().getMapObjects().addPlacemark(new Point(this.tempPoint.getLatitude(), this.tempPoint.getLongitude()), ImageProvider.fromResource(this.context, R.drawable.ic_android_man));

        if (this.bindMapToUserLocation || navigate) {
            // Passing the current camera zoom keeps the zoom unchanged while recentring.
            navigateToUser(this.mapView.getMap().getCameraPosition().getZoom());
        }
    }


    private void clearOverlay() {
        if (userPlacemark != null && this.mapView != null) {
            try {
                this.mapView.getMap().getMapObjects().remove(userPlacemark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.tempPoint = null;
    }
}
