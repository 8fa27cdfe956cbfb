/*
 * Follows a route point by point from location fixes. setRoute sets the starting target and the
 * direction through the track's points, and clears the arrival flag. Each fix measures the
 * distance to the current target; when near, it moves to the next point in that direction or, at
 * the end of the track or with no track, marks arrival. Moving out of range after arrival, or
 * losing the signal, clears arrival and calls onLeavePoint. All methods are synchronized, so route
 * state and subscribers change under one lock.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import android.location.Location;

import com.rennozo.saveandnavigate.lib.config.LibApplicationConfiguration;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.geo.GeoCalculatorFactory;

import java.util.HashSet;
import java.util.Set;

public class TrackPathUpdater implements LocationSubscriber{
    private static TrackPathUpdater instance;
    private Track track;
    private LocationInfo currentLocation;
    private boolean arrived;
    /**
     * A set ignores duplicate subscribers; notification order is not defined.
     */
    private Set<TrackPathSubscriber> subscribers;
    /**
     * Step through the track's point list: +1 forward, -1 backward.
     */
    private int direction;

    /**
     * Instances built here hold separate route state from the one returned by getInstance.
     */
    public TrackPathUpdater(){
        subscribers = new HashSet<>();
    }

    public static synchronized TrackPathUpdater getInstance(){
        if(instance==null){
            instance = new TrackPathUpdater();
        }

        return instance;
    }

    public synchronized void setRoute(LocationInfo startingNode, Track track, boolean forward){
        this.track = track;
        this.currentLocation = startingNode;
        this.direction = forward? 1 : -1;
        arrived = false;
        // Subscribers learn the first target at once, before any fix arrives.
        for(TrackPathSubscriber subscriber : subscribers){
            subscriber.onTargetLocationChanged(startingNode);
        }
    }

    public synchronized LocationInfo getCurrentLocation(){
        return currentLocation;
    }

    public synchronized boolean isArrived(){
        return arrived;
    }

    public synchronized void addSubscriber(TrackPathSubscriber subscriber){
        subscribers.add(subscriber);
    }

    public synchronized void removeSubscriber(TrackPathSubscriber subscriber){
        subscribers.remove(subscriber);
    }

    public synchronized boolean hasSubscribers(){
        return !subscribers.isEmpty();
    }

    @Override
    public synchronized void onGPSAvailable() {
        // Only an arrived state is undone here; otherwise a returning signal changes nothing.
        if(arrived){
            arrived = false;
            for(TrackPathSubscriber subscriber : subscribers){
                subscriber.onLeavePoint();
            }
        }
    }

    @Override
    public synchronized void onGPSUnavailable() {
        // Unlike onGPSAvailable, this notifies onLeavePoint even when the route had not arrived.
        arrived = false;
        for(TrackPathSubscriber subscriber : subscribers){
            subscriber.onLeavePoint();
        }
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        // Fixes are ignored until setRoute gives a target.
        if(currentLocation == null) return;
        double distance = GeoCalculatorFactory.getDefaultCalculator().getDistance(location.getLatitude(), location.getLongitude(), currentLocation.getLatitudeNumValue(), currentLocation.getLongitudeNumValue());
        // On a track, near means within both error radii combined; a fix accuracy of 8 m and a
        // point accuracy of 5 m allow 13 m, and a point without accuracy (imported) counts as 0 m.
        // Without a track, the distance must be within the fix accuracy and never over 20 m.
        boolean near = track!=null? distance <= (location.getAccuracy()+(currentLocation.getAccuracy() == null ? 0 : currentLocation.getAccuracy())) : distance <= location.getAccuracy() && distance <=LibApplicationConfiguration.GPS_MAX_ACCURACY;
        if(!arrived && near){
            if(track==null) {
                arrived = true;
                for(TrackPathSubscriber subscriber : subscribers){
                    subscriber.onArrive();
                }
            } else {
                // indexOf compares with equals. With five points going forward, index 4 becomes 5,
                // which is past the end, so the route arrives; a point missing from the list gives
                // -1, so forward goes to index 0 and backward arrives at once.
                int index = track.getPoints().indexOf(currentLocation);
                index+=direction;
                // A null entry at the next index also ends the route as an arrival.
                if(index<0 || index >= track.getPoints().size() || track.getPoints().get(index)==null){
                    arrived = true;
                    for(TrackPathSubscriber subscriber : subscribers){
                        subscriber.onArrive();
                    }
                } else {
                    currentLocation = track.getPoints().get(index);
                    for(TrackPathSubscriber subscriber : subscribers){
                        subscriber.onTargetLocationChanged(currentLocation);
                    }
                }
            }
        } else if (arrived && !near){
            arrived = false;
            for(TrackPathSubscriber subscriber : subscribers){
                subscriber.onLeavePoint();
            }
        }
    }
}
