/*
 * Holds one configuration record: the chosen ad type, the last version, the alert text and URL, a
 * show counter, and a nyTree flag. ConfigurationDAO saves and loads every field except nyTree, so
 * that flag exists only in memory.
 */
package com.rennozo.saveandnavigate.entity;

import com.rennozo.saveandnavigate.ad.AdType;
import com.rennozo.saveandnavigate.lib.entity.AbstractEntity;

public class ConfigurationEntity extends AbstractEntity {

	private static final long serialVersionUID = -5333300984090415328L;
	
	
	public static final String ALERT_TEXT_LANG = "alertTextLang";
	public static final String ALERT_TEXT_DESCR = "alertTextDescr";

	/**
	 * Must be non-null before the entity is saved, because ConfigurationDAO calls name() on it in
	 * both insert and update.
	 */
	private AdType adType;
	private long lastVersion;
	private String alertText;
	private String alertUrl;
	private long showCount;
	private boolean nyTree;

	public AdType getAdType() {
		return adType;
	}

	public void setAdType(AdType adType) {
		this.adType = adType;
	}

	public long getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(long lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getAlertText() {
		return alertText;
	}

	public void setAlertText(String alertText) {
		this.alertText = alertText;
	}

	public String getAlertUrl() {
		return alertUrl;
	}

	public void setAlertUrl(String alertUrl) {
		this.alertUrl = alertUrl;
	}
	
	public long getShowCount() {
		return showCount;
	}
	
	public void setShowCount(long showCount) {
		this.showCount = showCount;
	}
	
	public boolean isNyTree() {
		return nyTree;
	}

	public void setNyTree(boolean nyTree) {
		this.nyTree = nyTree;
	}
	
}
