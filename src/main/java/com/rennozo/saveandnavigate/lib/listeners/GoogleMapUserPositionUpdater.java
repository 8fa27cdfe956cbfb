/*
 * Draws the user's position on a Google map as a blue marker with a circle sized by fix accuracy,
 * and moves the camera to it on request or automatically. Each location update replaces the
 * previous marker and circle. Losing GPS, or finding the GPS provider disabled, removes them and
 * forgets the position. navigateToUser animates to the last position, or shows a toast explaining
 * why there is none.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rennozo.saveandnavigate.R;

public class GoogleMapUserPositionUpdater extends AbstractLocationSubscriber {

  /**
   * Last drawn user position; it is null before the first fix and after clearOverlay, which makes
   * the next fix count as the first one.
   */
  private LatLng tempPoint;
  private GoogleMap map;
  private Circle circle;
  private boolean bindMapToUserLocation;
  private Marker marker;
  /**
   * Both colors are the same blue; a fill alpha of 100 out of 255 keeps the map visible under the
   * circle, while the stroke is opaque.
   */
  private int accuracyFillColor = Color.argb(100, 130, 182, 228);
  private int accuracyStrokeColor = Color.argb(255, 130, 182, 228);
  private Context context;
  private boolean navigateToUserWhenInitialized;

  public GoogleMapUserPositionUpdater(Context context, GoogleMap map) {
    this.map = map;
    this.context = context;
  }

  public void navigateToUser(float zoom) {
    // With the GPS provider off, the stale overlay is removed and setAskingToEnableGPS is called
    // on the publisher before the toast is shown.
    if (!LocationPublisher.getInstance().isGPSProviderEnabled()) {
      clearOverlay();
      LocationPublisher.getInstance().setAskingToEnableGPS();
      Toast.makeText(context, context.getString(R.string.messageEmptyCoordinateWithGPSDisabled),
          Toast.LENGTH_SHORT).show();
      return;
    }
    if (tempPoint != null) {
      // Keeps the current tilt and bearing and changes only the center and zoom; the animation
      // lasts 500 ms.
      CameraPosition cameraPosition = new CameraPosition(tempPoint, zoom,
          map.getCameraPosition().tilt, map.getCameraPosition().bearing);
      map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
    } else {
      if (!LocationPublisher.getInstance().isGPSProviderEnabled()) {
        LocationPublisher.getInstance().setAskingToEnableGPS();
        Toast.makeText(context, context.getString(R.string.messageEmptyCoordinateWithGPSDisabled),
            Toast.LENGTH_SHORT).show();
      } else {
        if (LocationPublisher.getInstance().hasLocationsPermissions()) {
          // location permission granted, position not detected yet
          Toast.makeText(context, context.getString(R.string.messageWaitUntilDetectection),
              Toast.LENGTH_SHORT).show();
        } else {
          // no location permission
          Toast.makeText(context, context.getString(R.string.mainTipPermissions),
              Toast.LENGTH_SHORT).show();
        }
      }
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
    // Removing the previous marker and circle first keeps only one of each on the map.
    if (marker != null) {
      marker.remove();
    }
    if (circle != null) {
      circle.remove();
    }
    boolean navigateTo = false;
    // Auto-navigation happens only on the first fix after tempPoint was null, and only when it is
    // enabled through setNavigateToUserWhenInitialized.
    if (tempPoint == null && navigateToUserWhenInitialized) {
      navigateTo = true;
    }
    tempPoint = new LatLng(location.getLatitude(), location.getLongitude());
    marker = map.addMarker(new MarkerOptions()
        .position(tempPoint)
        .title(context.getString(R.string.dialogLocationInfoHeader))
        .snippet(context.getString(R.string.dialogUserText))
        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
    CircleOptions circleOptions = new CircleOptions().center(tempPoint)
        .radius(location.getAccuracy()).fillColor(accuracyFillColor)
        .strokeColor(accuracyStrokeColor).strokeWidth(2);
    circle = map.addCircle(circleOptions);
    if (bindMapToUserLocation || navigateTo) {
      // Passing the current zoom keeps the user's zoom level while recentering; with
      // bindMapToUserLocation set, the camera follows every fix.
      navigateToUser(map.getCameraPosition().zoom);
    }
  }

  private void clearOverlay() {
    if (marker != null) {
      marker.remove();
    }
    if (circle != null) {
      circle.remove();
    }
    tempPoint = null;
  }
}
