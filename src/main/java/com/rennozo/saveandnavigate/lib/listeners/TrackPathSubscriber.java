/*
 * Notified as a route moves to a new target point, is reached, or is left.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import com.rennozo.saveandnavigate.lib.entity.LocationInfo;

public interface TrackPathSubscriber {
    void onTargetLocationChanged(LocationInfo nextLoc);
    void onArrive();
    void onLeavePoint();
}
