/*
 * Keeps a process-wide list of activities so all of them can be closed at once. Activities
 * register and unregister themselves, and finishAllActivities finishes each listed one, logging
 * any failure, then empties the list.
 */
package com.rennozo.saveandnavigate.lib.utils;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivitiesManager {
	private ActivitiesManager() {
		super();
	}
	
	
	private static ActivitiesManager instance;
	public static ActivitiesManager getInstance() {
		if (instance == null) {
			instance = new ActivitiesManager();
        }
		
        return instance;
	}
	
	
	/**
	 * A copy-on-write list lets finishAllActivities iterate over a snapshot, so an activity
	 * removing itself while being finished does not disturb the loop.
	 */
	private List<Activity> activitesStack = new CopyOnWriteArrayList<Activity>();
	
	
	public void addActivityToStack(Activity activity) {
		activitesStack.add(activity);
	}
	
	
	public void removeActivityFromStack(Activity activity) {
		activitesStack.remove(activity);
	}
	
	
	public void finishAllActivities() {
		
		for(Activity stackedActivity : this.activitesStack) {
			try {
				stackedActivity.finish();				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		this.activitesStack.clear();
	}

}
