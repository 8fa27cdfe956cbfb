/*
 * A single shared instance wraps the fused location provider, asks it for high-accuracy updates
 * and passes each fix to the registered LocationSubscriber objects. setContext must run before
 * startListener, stopAllListeners or any permission check, because the location client, the
 * LocationManager, the toast and the dialog all come from that Activity. Each batch of fixes is
 * reduced to its most accurate entry, stored with its time and sent to subscribers. The location
 * callback and a repeating timer both re-check whether the signal is recent and accurate enough,
 * and subscribers hear of it only when that state flips.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.config.LibApplicationConfiguration;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationPublisher {
    /**
     * Request code passed to ActivityCompat.requestPermissions, so the Activity's permission
     * result callback receives this value.
     */
    public static final int PERMISSION_ACCESS_FINE_LOCATION = 123;
    private static LocationPublisher instance;
    /**
     * Copy-on-write iteration walks a snapshot, so a subscriber may add or remove subscribers
     * while a notification loop is running.
     */
    private List<LocationSubscriber> subscribers = new CopyOnWriteArrayList<>();
    private Activity context;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private Location lastKnownLocation;
    /**
     * Set when the enable-GPS dialog is shown, so startListener shows it at most once until
     * setAskingToEnableGPS clears it.
     */
    private boolean noGPSAskedAlready;
    private Timer availabilityChecker;
    /**
     * Wall-clock milliseconds of the previous fix; 0 before the first fix and after
     * stopAllListeners, which makes the signal count as stale.
     */
    private long systemLastFixTime;
    private boolean isRunning;

    /**
     * Last availability state announced to subscribers; only checkSignalAvailability changes it,
     * and it notifies subscribers each time it does.
     */
    private boolean acceptable;

    private LocationPublisher() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(LibApplicationConfiguration.GPS_UPDATE_FREQUENCY);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // pick the most accurate location of the batch
                Location bestLocation = null;
                // A smaller getAccuracy value is a tighter error radius, and ties keep the earlier
                // fix: a batch of 12 m, 5 m and 5 m picks the first 5 m entry.
                for (Location lastLocation : locationResult.getLocations()) {
                    if (bestLocation == null || bestLocation.getAccuracy()>lastLocation.getAccuracy()) {
                        bestLocation = lastLocation;
                    }
                }
                LocationPublisher.this.lastKnownLocation = bestLocation;
                // The check runs before the fix time is refreshed, so it measures the gap since
                // the previous fix. After start or stop that time is 0, so the first fix never
                // turns availability on, and only a second fix within GPS_MAX_TIME_WITHOUT_UPDATE
                // can.
                checkSignalAvailability(false);
                LocationPublisher.this.systemLastFixTime = System.currentTimeMillis();
                LocationPublisher.this.notifyLocationChanges(bestLocation);
            }
        };
        // The timer starts with the first getInstance call, before any Activity is set; its ticks
        // do nothing until setContext provides one.
        startTimer();
    }

    /**
     * Lazy creation is synchronized, so concurrent first calls still build only one publisher and
     * one timer.
     */
    public static synchronized LocationPublisher getInstance() {
        if (instance == null) {
            instance = new LocationPublisher();
        }
        return instance;
    }

    

    public synchronized Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public synchronized boolean getGPSAvailable(){
        return acceptable;
    }

    

    /**
     * The enable-GPS prompt and the update request both need the device to have a GPS provider;
     * without one this call does nothing and isRunning stays false.
     */
    public synchronized void startListener() {
        if (getLocationManager().getAllProviders().contains(
                LocationManager.GPS_PROVIDER)) {
            if (!isGPSProviderEnabled() && !noGPSAskedAlready) {
                buildAlertMessageNoGps();
            }
        }
        if (getLocationManager().getAllProviders().contains(
                LocationManager.GPS_PROVIDER)) {
            if (ApplicationCommonConfiguration.getInstance().isRestricted()) {
                Toast.makeText(context,
                        context.getString(R.string.messageApplicationNotValid),
                        Toast.LENGTH_SHORT).show();
            } else {
                if(hasLocationsPermissions()){
                    // A null Looper makes the fused client deliver callbacks on the calling
                    // thread, so this call needs a thread with a Looper, such as the UI thread.
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                            mLocationCallback,
                            null /* Looper */);
                    isRunning = true;
                } else {
                    // No updates start in this call; the permission prompt runs asynchronously,
                    // and a later startListener call after the grant is what requests them.
                    requestPermissions();
                }

            }
        }
    }

    /**
     * Returns true when both permissions are already held; otherwise it opens the system prompt
     * for both and returns false, whatever the user later answers.
     */
    public synchronized boolean requestPermissions(){
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    getContext(),
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_ACCESS_FINE_LOCATION
            );
            return false;
        } else {
            return true;
        }
    }

    public synchronized boolean hasLocationsPermissions(){
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized void stopAllListeners() {
        // The updates are removed through the client created by the last setContext call.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        isRunning = false;
        // Zeroing the fix time makes the next check invalid, so subscribers get onGPSUnavailable
        // if the signal was marked available.
        systemLastFixTime = 0;
        checkSignalAvailability(true);
    }

    public synchronized void setContext(Activity context) {
        this.context = context;
        // Each call builds a new fused client bound to the new Activity.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this.context);
    }

    public synchronized Activity getContext() {
        return context;
    }

    public synchronized void setAskingToEnableGPS() {
        noGPSAskedAlready = false;
    }

    public synchronized boolean isGPSProviderEnabled() {
        return getLocationManager().getAllProviders().contains(
                LocationManager.GPS_PROVIDER)
                && getLocationManager().isProviderEnabled(
                LocationManager.GPS_PROVIDER);
    }

    /**
     * Null and already-registered subscribers are ignored, so each subscriber gets each event
     * once.
     */
    public synchronized void addLocationSubscriber(LocationSubscriber locationSubscriber) {
        if (locationSubscriber != null && !subscribers.contains(locationSubscriber)) {
            subscribers.add(locationSubscriber);
        }
    }

    public synchronized void removeLocationSubscriber(
            LocationSubscriber locationSubscriber) {
        if (locationSubscriber != null && subscribers.contains(locationSubscriber)) {
            subscribers.remove(locationSubscriber);
        }
    }

    private synchronized LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private synchronized void buildAlertMessageNoGps() {
        try {
            // The flag is set before the dialog is built, so even a failed attempt counts as
            // asked; the catch prints the exception and lets startListener go on.
            noGPSAskedAlready = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    getContext());
            builder.setMessage(
                    context.getString(R.string.messageAskToEnableGPS))
                    .setCancelable(false)
                    .setPositiveButton(
                            context.getString(R.string.dialogPositiveButtonLabel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        @SuppressWarnings("unused") final DialogInterface dialog,
                                        @SuppressWarnings("unused") final int id) {
                                    // The positive button opens the system location settings
                                    // screen; the dialog cannot be dismissed by back or outside
                                    // touch, only by a button.
                                    getContext().startActivity(new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                    .setNegativeButton(
                            context.getString(R.string.dialogNegativeButtonLabel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Valid means the last fix is younger than GPS_MAX_TIME_WITHOUT_UPDATE, exists, and has
     * accuracy no worse than GPS_MAX_ACCURACY. With checkDisableOnly true, as in the timer and
     * stopAllListeners, the state can only drop to unavailable, so only a new fix can raise it.
     */
    private synchronized void checkSignalAvailability(boolean checkDisableOnly){
        boolean valid = System.currentTimeMillis() - systemLastFixTime < LibApplicationConfiguration.GPS_MAX_TIME_WITHOUT_UPDATE
                && lastKnownLocation!=null && lastKnownLocation.getAccuracy()<=LibApplicationConfiguration.GPS_MAX_ACCURACY;
        if(valid){
            if(!checkDisableOnly && !acceptable){
                acceptable = true;
                for(LocationSubscriber sub : subscribers){
                    sub.onGPSAvailable();
                }
            }
        } else {
            if(acceptable){
                acceptable = false;
                for(LocationSubscriber sub : subscribers){
                    sub.onGPSUnavailable();
                }
            }
        }
    }

    /**
     * Cancels any earlier timer before scheduling a new one, so one periodic check runs at a time,
     * with CHECK_AVAILABILITY_SEQUENCE as both first delay and period.
     */
    private synchronized void startTimer(){
        if(availabilityChecker != null){
            try {
                availabilityChecker.cancel();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        availabilityChecker = new Timer();
        availabilityChecker.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if(context != null) {
                        // The timer thread hands the check to the Activity's UI thread, so
                        // onGPSUnavailable reaches subscribers there.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkSignalAvailability(true);
                            }
                        });
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    // On failure the schedule is rebuilt, which cancels this timer and starts a
                    // fresh one.
                    startTimer();
                }
            }
        }, LibApplicationConfiguration.CHECK_AVAILABILITY_SEQUENCE, LibApplicationConfiguration.CHECK_AVAILABILITY_SEQUENCE);
    }

    private synchronized void notifyLocationChanges(Location location){
        for(LocationSubscriber sub : subscribers){
            sub.onLocationChanged(location);
        }
    }

    /**
     * True once updates were requested in startListener, false again after stopAllListeners.
     */
    public synchronized boolean isRunning() {
        return isRunning;
    }
}
