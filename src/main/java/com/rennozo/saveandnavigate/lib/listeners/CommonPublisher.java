/*
 * Process-wide singleton that notifies registered listeners through onLocationListChanged when
 * notifyLocationsChanged is called.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonPublisher {

  private static CommonPublisher instance;
  
  /**
   * The copy-on-write list lets listeners add or remove themselves during notifyLocationsChanged
   * without a ConcurrentModificationException, because each loop walks a snapshot.
   */
  private List<LocationsChangedListener> locationsListeners = new CopyOnWriteArrayList<LocationsChangedListener>();

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized CommonPublisher getInstance() {
    if(instance == null){
      instance = new CommonPublisher();
    }
    return instance;
  }

  public void addLocationsChangedListener(LocationsChangedListener listener) {
    locationsListeners.add(listener);
  }

  public void removeLocationsChangedListener(LocationsChangedListener listener) {
    locationsListeners.remove(listener);
  }

  public void clearLocationsChangedListeners() {
    locationsListeners.clear();
  }

  public void notifyLocationsChanged() {
    for (LocationsChangedListener listener : locationsListeners) {
      listener.onLocationListChanged();
    }
  }
}
