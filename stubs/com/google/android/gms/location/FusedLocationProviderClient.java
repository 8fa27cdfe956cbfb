// Stand-in for Play services' FusedLocationProviderClient (small working replacement): hands on the
// platform LocationManager's GPS fixes as LocationResults, one platform listener per callback.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    /**
     * The callback is the key, as with the real service: any client removes what another
     * registered with the same callback.
     */
    private static final Map<LocationCallback, Relay> relays = Collections.synchronizedMap(new HashMap<LocationCallback, Relay>());

    private Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        // A second request with the same callback replaces the first.
        removeLocationUpdates(callback);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Relay relay = new Relay(locationManager, callback);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, relay, looper);
        relays.put(callback, relay);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Relay relay = relays.remove(callback);
        if (relay != null) {
            relay.locationManager.removeUpdates(relay);
        }
        return Tasks.forResult(null);
    }

    private static class Relay implements LocationListener {
        private LocationManager locationManager;
        private LocationCallback callback;

        Relay(LocationManager locationManager, LocationCallback callback) {
            this.locationManager = locationManager;
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        }
    }
}
