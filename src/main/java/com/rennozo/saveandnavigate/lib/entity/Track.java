/*
 * Represents a recorded track: a name, a creation date, a list of TrackLocation points and a
 * TrackingState that starts at INITIALIZED. equals and hashCode both use exactly these four
 * fields, so inherited fields play no part in equality.
 */
package com.rennozo.saveandnavigate.lib.entity;

import java.util.Date;
import java.util.List;

public class Track extends AbstractEntity {

    /**
     * A fixed limit of 5 exposed as a constant; nothing in this class enforces it.
     */
    public static final int MAX_TRACKS_AVAILABLE = 5;

    private String name;
    private List<TrackLocation> points;
    private Date creationDate;
    private TrackingState state = TrackingState.INITIALIZED;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TrackLocation> getPoints() {
        return points;
    }

    /**
     * Stores the given list itself, so later changes to that list show up in this track and change
     * its hash code.
     */
    public void setPoints(List<TrackLocation> points) {
        this.points = points;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Keeps the Date reference as given, so changing that Date object later also changes this
     * track's equality and hash.
     */
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public TrackingState getState() {
        return state;
    }

    public void setState(TrackingState state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Track track = (Track) o;

        if (points != null ? !points.equals(track.points) : track.points != null) return false;
        if (name != null ? !name.equals(track.name) : track.name != null) return false;
        if (creationDate != null ? !creationDate.equals(track.creationDate) : track.creationDate != null)
            return false;
        return state == track.state;

    }

    @Override
    public int hashCode() {
        int result = points != null ? points.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (creationDate != null ? creationDate.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        return result;
    }

    /**
     * Declared in the order INITIALIZED, TRACKING, FINISHED. equals compares states with ==, which
     * is exact for enum constants.
     */
    public enum TrackingState {
        INITIALIZED,
        TRACKING,
        FINISHED
    }
}
