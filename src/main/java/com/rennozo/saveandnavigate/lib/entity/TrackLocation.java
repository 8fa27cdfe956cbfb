/*
 * Extends LocationInfo with the id of the owning track and an integer order in that track's point
 * queue. The copy constructor turns a plain LocationInfo into a track point.
 */
package com.rennozo.saveandnavigate.lib.entity;

public class TrackLocation extends LocationInfo {

    private long trackId;
    private int orderInQueue;

    public TrackLocation(){}

    /**
     * Copies seven fields, the id included; trackId and orderInQueue stay 0 until set.
     */
    public TrackLocation(LocationInfo locationInfo) {
        setCreationDate(locationInfo.getCreationDate());
        setName(locationInfo.getName());
        setLongitude(locationInfo.getLongitude());
        setAccuracy(locationInfo.getAccuracy());
        setFavorite(locationInfo.isFavorite());
        setId(locationInfo.getId());
        setLatitude(locationInfo.getLatitude());
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public int getOrderInQueue() {
        return orderInQueue;
    }

    public void setOrderInQueue(int orderInQueue) {
        this.orderInQueue = orderInQueue;
    }
}
