// Stand-in for Play services' LocationCallback (small working replacement): receives the fixes.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
