/*
 * Process-wide singleton that holds the tab definitions for the current Activity's ActionBar and a
 * small key-value store shared between fragments. setActivity must come first: it binds the
 * activity and starts a fresh tab list whenever the activity changes. addTab registers TabsInfo
 * entries, build puts those flagged addImmediately onto the bar, and switchToTab, navigateToTab
 * and removeOtherTemporary select or remove tabs by matching their text. onTabSelected records the
 * last selected tab text so build can reselect it, and forwards the text to an optional
 * ProcessTabSelection callback. setData and getData store values either per fragment class or for
 * all.
 */
package com.rennozo.saveandnavigate.lib.utils;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;

import com.rennozo.saveandnavigate.lib.listeners.CommonTabListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionBarTabManager {
	private Activity activity;
	private List<TabsInfo> tabs;
	/**
	 * Text of the tab last reported through onTabSelected; build(true) selects it again.
	 */
	private String lastSelectedTab;
	private ProcessTabSelection processTabSelection;
	
	// configuration and map data keys
	public static String BANNER_AVAILABLE = "bannerAvailable";
	public static String SELECTED_TRACK = "selectedTrack";
	public static String TRACKING_PERIOD = "selectedTrackPeriod";
	public static String SELECTED_LOCATION = "selectedLocation";
	public static String ALL_LOCATIONS = "allLocations";
	public static String READ_ONLY = "readOnly";
	public static String IS_TRACK_FORWARD = "isTrackForward";
	public static String MAP_MANAGER = "mapManager";
	public static String MAP_STATE = "mapState";
	

	/**
	 * Values kept per fragment class; the inner maps are plain HashMaps, read and written only
	 * inside the synchronized setData and getData.
	 */
	private Map<Class<? extends Fragment>, Map<String, Object>> data = new ConcurrentHashMap<Class<? extends Fragment>, Map<String,Object>>();
	/**
	 * Values used when no fragment class is given.
	 */
	private Map<String, Object> dataForAll = new ConcurrentHashMap<String, Object>();
	
	
	public void setProcessTabSelection(ProcessTabSelection processTabSelection) {
		this.processTabSelection = processTabSelection;
	}


	private ActionBarTabManager() {
		super();
	}
	
	
	private static ActionBarTabManager instance;
	/**
	 * The method is synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized ActionBarTabManager getInstance() {
		if (instance == null) {
			instance = new ActionBarTabManager();
        }
		
        return instance;
	}
	
	
	public synchronized void setActivity(Activity activity) {
		// Passing the same activity again keeps the registered tabs, while a new activity drops
		// them, so its tabs must be added again. activity and tabs are null until this has been
		// called, so addTab and build depend on it.
		if(this.activity != activity) {
			this.activity = activity;
			this.tabs = new CopyOnWriteArrayList<ActionBarTabManager.TabsInfo>();
		}
	}
	
	
	/**
	 * Only the bar is cleared; the registered TabsInfo list stays, so a later build can put the
	 * tabs back.
	 */
	public synchronized void cleanUpTabs(Activity activity) {
		if(activity != null) {
			ActionBar bar = activity.getActionBar();
			bar.removeAllTabs();	
		}
	}
	
	
	/**
	 * One registered tab. Its text is its identity, because every lookup compares it with the text
	 * of the bar's tabs. A null or negative index means the tab is appended. Temporary tabs may be
	 * removed by removeOtherTemporary unless keepTabCondition says to keep them.
	 */
	private final class TabsInfo {
		private Tab tab;
		private String tabText;
		private boolean temporary;
		private boolean addImmediately;
		private Integer index;
		private KeepTabCondition keepTabCondition;
		
		public boolean isAddImmediately() {
			return addImmediately;
		}
		public void setAddImmediately(boolean addImmediately) {
			this.addImmediately = addImmediately;
		}
		public boolean isTemporary() {
			return temporary;
		}
		public void setTemporary(boolean temporary) {
			this.temporary = temporary;
		}
		public String getTabText() {
			return tabText;
		}
		public void setTabText(String tabText) {
			this.tabText = tabText;
		}
		public Tab getTab() {
			return tab;
		}
		public void setTab(Tab tab) {
			this.tab = tab;
		}
		public Integer getIndex() {
			return index;
		}
		public void setIndex(Integer index) {
			this.index = index;
		}
		public KeepTabCondition getKeepTabCondition() {
			return keepTabCondition;
		}
		public void setKeepTabCondition(KeepTabCondition keepTabCondition) {
			this.keepTabCondition = keepTabCondition;
		}
		
	}
	
	
	/**
	 * The tab is only created and registered here; it reaches the bar in build, and only if
	 * addImmediately is set. Two tabs with the same text are treated as one by every lookup.
	 */
	public synchronized<T extends Fragment> void addTab(int tabNameId, Class<T> clazz, boolean addImmediately, boolean isTemporary, Integer index, KeepTabCondition keepTabCondition) {
		ActionBar bar = activity.getActionBar();
		Tab tab = bar.newTab()
	            .setText(tabNameId)
	            .setTabListener(new CommonTabListener<T>(activity, activity.getString(tabNameId), clazz));

		TabsInfo tabInfo = new TabsInfo();
		tabInfo.setAddImmediately(addImmediately);	
		tabInfo.setTab(tab);
		tabInfo.setTabText(activity.getString(tabNameId));
		tabInfo.setIndex(index);
		tabInfo.setTemporary(isTemporary);
		tabInfo.setKeepTabCondition(keepTabCondition);

		tabs.add(tabInfo);
	}
	
	
	public synchronized void build(boolean navigate) {
		// The selection is read before any tab is added, so navigation uses the tab chosen before
		// this build.
		String selectedTab = this.lastSelectedTab;
		
		ActionBar bar = activity.getActionBar();
		
		for(TabsInfo info : tabs) {
			boolean isAlreadyAdded = false;
			// Tabs already on the bar are matched by text and skipped, so build can be called
			// repeatedly without duplicating tabs.
			for(int i = 0; i < bar.getTabCount(); i++) {
				if(info.getTabText().equals(bar.getTabAt(i).getText())) {
					isAlreadyAdded = true;
					break;
				}
			}
			
			if(!isAlreadyAdded) {
				if(info.isAddImmediately()) {
					// An index of 0 puts the tab first, while null or -1 appends it after the
					// existing tabs.
					if(info.getIndex() != null && info.getIndex() >= 0) {
						bar.addTab(info.getTab(), info.getIndex());						
					} else {
						bar.addTab(info.getTab());
					}
				}
			}
		}
		
		// switchToTab passes false because it navigates by itself afterwards.
		if(navigate) {
			navigateToTab(selectedTab);	
		}
	}


	/**
	 * A registered tab that was held back, or removed as temporary, is flagged and built first so
	 * that it is on the bar before navigation. An unknown name changes nothing.
	 */
	public synchronized void switchToTab(int tabNameId) {
		String tabName = this.activity.getString(tabNameId);
		for(TabsInfo info : tabs) {
			if(tabName.equals(info.getTabText())) {
				if(!info.isAddImmediately()) {
					info.setAddImmediately(true);
					build(false);
					break;
				}
			}
		}
		navigateToTab(tabName);
	}
	
	
	/**
	 * The tab text is stored before the callback runs, so the callback and later builds see the
	 * same selection.
	 */
	public void onTabSelected(String tabText) {
		this.lastSelectedTab = tabText;
		if(this.processTabSelection != null) {
			this.processTabSelection.onTabSelected(tabText);
		}
		
	}


	public synchronized void navigateToTab(String tabText) {
		// A null text, as before any tab has been selected, leaves the selection unchanged.
		if(tabText == null) {
			return;
		}
		
		ActionBar bar = activity.getActionBar();
		for(int i = 0; i < bar.getTabCount(); i++) {
			if(tabText.equals(bar.getTabAt(i).getText())) {
				bar.setSelectedNavigationItem(i);
				break;
			}
		}
	}


	/**
	 * Removes every temporary tab except the one named tabText, which must be non-null. Clearing
	 * addImmediately keeps later builds from re-adding the removed tabs until switchToTab asks for
	 * one again.
	 */
	public synchronized void removeOtherTemporary(String tabText) {
		ActionBar bar = activity.getActionBar();
		
		for(TabsInfo info : tabs) {
			if(!tabText.equals(info.getTabText())) {
				if(info.isTemporary()) {
					if(info.keepTabCondition != null && info.keepTabCondition.doKeep()) {
						continue;
					}
					
					for(int i = 0; i < bar.getTabCount(); i++) {
						if(info.getTabText().equals(bar.getTabAt(i).getText())) {
							info.setAddImmediately(false);
							bar.removeTabAt(i);
							break;
						}
					}
				}
			}
		}
        		
	}
	
	
	/**
	 * A null tag stores into the shared map; otherwise the map for that fragment class is created
	 * on first use and the key is overwritten there.
	 */
	public synchronized <E extends Fragment> void setData(String dataKey, Object data, Class<E> tag) {
		Map<String, Object> keyValueData = null;
		if(tag != null) {
			keyValueData = this.data.get(tag);
			if(keyValueData == null) {
				keyValueData = new HashMap<String, Object>();
				this.data.put(tag, keyValueData);
			}
		} else {
			keyValueData = dataForAll;
		}
		
		keyValueData.put(dataKey, data);
	}
	
	
	@SuppressWarnings("unchecked")
	public synchronized <T, E extends Fragment> T getData(String dataKey, Class<T> dataClass, Class<E> tag) {
		Map<String, Object> keyValueData = null;
		if(tag != null) {
			keyValueData = this.data.get(tag);
			if(keyValueData == null) {
				return null;
			}
		} else {
			keyValueData = dataForAll;
		}
		
		Object foundData = keyValueData.get(dataKey);
		if(foundData == null || !dataClass.isInstance(foundData)) {
			return null;
		}
		
		return (T)foundData;
	}
}
