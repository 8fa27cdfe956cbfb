/*
 * Holds app-wide user settings and shared objects in one lazily created instance reached through
 * getInstance(). Callers read and write preferences through it, such as units, the date pattern,
 * coordinate style, map defaults and voice delay. They also share a WeatherManager, an
 * advertisement listener and a sightseeing root through it. The constructor sets the defaults.
 * getConfiguration() copies the current values into an AppCommonConfigEntity. getInstance,
 * isRestricted and the listener accessors are synchronized; the other accessors are plain field
 * reads and writes.
 */
package com.rennozo.saveandnavigate.lib.config;

import com.rennozo.saveandnavigate.lib.entity.AppCommonConfigEntity;
import com.rennozo.saveandnavigate.lib.listeners.AdChangedListener;
import com.rennozo.saveandnavigate.lib.map.MapManager.MapAPI;
import com.rennozo.saveandnavigate.lib.map.MapManager.MapViewMode;
import com.rennozo.saveandnavigate.lib.utils.WeatherManager;
import com.rennozo.saveandnavigate.lib.vo.LocationFileInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ApplicationCommonConfiguration {

	/**
	 * getYandexMapkitKey picks between this key and the advanced one below based on
	 * isAdvancedVersion.
	 */
	private static final String YANDEX_MAP_KIT_KEY = "YOUR_YANDEX_MAPKIT_KEY";

	private static final String YANDEX_MAP_KIT_ADVANCED_KEY = "YOUR_YANDEX_MAPKIT_KEY";

	public static final String DEFAULT_DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * This day-first pattern takes effect only if it is passed to setDatePattern. The constructor
	 * starts with DEFAULT_DATE_FORMAT_PATTERN.
	 */
	public static final String RUSSION_DATE_FORMAT_PATTERN = "dd-MM-yyyy HH:mm:ss";
	
	public static final String LOCATIONS_FILE_NAME = "locations.";
	
	public static String APP_MODE_PREMIUM = "premium";
	
	private static ApplicationCommonConfiguration instance;

	/**
	 * Gates isRestricted. While this is false, the time check there is never evaluated.
	 */
	private static final Boolean PROMO_VERSION = false;
	
	private boolean keepScreenEnabled;
	
	private boolean isAdvancedVersion;
	
	private String datePattern;
	
	private SimpleDateFormat dateFormat;
	
	private boolean coordinatesInDegrees;
	
	private boolean metricUnits;
	
	private boolean saveEnergy;
	
	private boolean stopVoiceOnExit;
	
	private String externalFolder;
	
	private MapViewMode defaultMapMode;
	
	private MapAPI defaultMapApi;
	
	private int voiceMinDelayMillis;
	
	private boolean nyTree;
	
	private LocationFileInfo sightseeingRoot;

	private WeatherManager weatherManager;
	
	private AdChangedListener advertisementListener;
	
	private boolean exitFlag;
	
	/**
	 * Fields not set here keep Java defaults: keepScreenEnabled, coordinatesInDegrees, nyTree and
	 * exitFlag start false, and sightseeingRoot and advertisementListener start null. The voice
	 * delay of 16000 is 16 seconds.
	 */
	public ApplicationCommonConfiguration() {
		super();
		
		isAdvancedVersion = false;
		metricUnits = true;
		datePattern = DEFAULT_DATE_FORMAT_PATTERN;
		// Locale.US keeps formatted digits and separators the same whatever the device locale is.
		dateFormat = new SimpleDateFormat( DEFAULT_DATE_FORMAT_PATTERN, Locale.US );
		saveEnergy = true;
		defaultMapMode = MapViewMode.TRAFFIC;
		defaultMapApi = MapAPI.GOOGLE;	
		voiceMinDelayMillis = 16000;
		stopVoiceOnExit = true;
		externalFolder = "SaveAndNavigate";
		weatherManager = new WeatherManager();
	}

	/**
	 * The method is static synchronized, so concurrent first calls lock the class and only one
	 * instance is stored in the shared field.
	 */
	public synchronized static ApplicationCommonConfiguration getInstance() {
		if( instance == null ){
			instance = new ApplicationCommonConfiguration();
		}
		
		return instance;
	}

	public WeatherManager getWeatherManager() {
		return weatherManager;
	}
	
	public String getYandexMapkitKey() {
		return isAdvancedVersion() ? YANDEX_MAP_KIT_ADVANCED_KEY : YANDEX_MAP_KIT_KEY;
	}
	
	public boolean isAdvancedVersion() {
		return isAdvancedVersion;
	}

	public void setAdvancedVersion(boolean isAdvancedVersion) {
		this.isAdvancedVersion = isAdvancedVersion;
	}

	public boolean getMetricUnits() {
		return metricUnits;
	}

	public void setMetricUnits(boolean metricUnits) {
		this.metricUnits = metricUnits;
	}

	public boolean getKeepScreenEnabled()  {
		return keepScreenEnabled;
	}
	
	public void setKeepScreenEnabled( boolean keepScreenEnabled ) {
		this.keepScreenEnabled = keepScreenEnabled;
	}

	public boolean isSaveEnergy() {
		return saveEnergy;
	}

	public void setSaveEnergy(boolean saveEnergy) {
		this.saveEnergy = saveEnergy;
	}

	public boolean isStopVoiceOnExit() {
		return stopVoiceOnExit;
	}

	public void setStopVoiceOnExit(boolean stopVoiceOnExit) {
		this.stopVoiceOnExit = stopVoiceOnExit;
	}

	public String getDatePattern() {
		return datePattern;
	}

	/**
	 * Replaces the pattern and rebuilds dateFormat in the same step, so getDateFormat matches
	 * getDatePattern afterwards. An invalid pattern makes SimpleDateFormat throw
	 * IllegalArgumentException.
	 */
	public void setDatePattern( String datePattern ) {
		synchronized( this.datePattern ) {
			this.datePattern = datePattern;		
			this.dateFormat = new SimpleDateFormat( this.datePattern, Locale.US );
		}
	}

	
	
	public SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	public String getExternalFolder() {
		return externalFolder;
	}

	/**
	 * Returns true only when PROMO_VERSION is true and the current time is past
	 * getValidUntilDate(). With PROMO_VERSION false, the && short-circuits and the cutoff is never
	 * computed.
	 */
	public synchronized boolean isRestricted() {
		return  PROMO_VERSION && System.currentTimeMillis() > getValidUntilDate();
	}

	public boolean isCoordinatesInDegrees() {
		return coordinatesInDegrees;
	}

	public void setCoordinatesInDegrees( boolean coordinatesInDegrees ) {
		this.coordinatesInDegrees = coordinatesInDegrees;
	}	

	public MapViewMode getDefaultMapMode() {
		return defaultMapMode;
	}

	public void setDefaultMapMode( MapViewMode defautMapMode ) {
		// The lock is taken on the current value, so defaultMapMode must not be null when this
		// runs, or a NullPointerException is thrown. The same holds for setDefaultMapApi.
		synchronized( this.defaultMapMode ) {
			this.defaultMapMode = defautMapMode;				
		}
	}

	public MapAPI getDefaultMapApi() {
		return defaultMapApi;
	}

	public void setDefaultMapApi( MapAPI defaultMapApi ) {
		synchronized( this.defaultMapApi ) {
			this.defaultMapApi = defaultMapApi;				
		}
	}
	
	/**
	 * Calendar.set with year, zero-based month and day leaves the current time-of-day fields in
	 * place. So the returned millis depend on the hour at which it is called.
	 */
	private long getValidUntilDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.set( 2014, 5, 1 );
		return calendar.getTimeInMillis();
	}

	public int getVoiceMinDelayMillis() {
		return voiceMinDelayMillis;
	}

	public void setVoiceMinDelayMillis(int voiceMinDelayMillis) {
		this.voiceMinDelayMillis = voiceMinDelayMillis;
	}

	public boolean isNyTree() {
		return nyTree;
	}

	public void setNyTree(boolean isNyTree) {
		this.nyTree = isNyTree;
	}

	public LocationFileInfo getSightseeingRoot() {
		return sightseeingRoot;
	}

	public void setSightseeingRoot(LocationFileInfo sightseeingRoot) {
		this.sightseeingRoot = sightseeingRoot;
	}

	public synchronized AdChangedListener getAdvertisementListener() {
		return advertisementListener;
	}

	public synchronized void setAdvertisementListener( AdChangedListener advertisementListener ) {
		this.advertisementListener = advertisementListener;
	}

	/**
	 * Builds a new entity on each call from the current getters. The coordinates format is set to
	 * DECIMAL_COORDINATES here and does not read coordinatesInDegrees.
	 */
	public AppCommonConfigEntity getConfiguration(){
		AppCommonConfigEntity appCommonConfig = new AppCommonConfigEntity();
		// metricUnits true maps to METRICS_MEASUREMENTS, and false maps to FOOTS_MEASUREMENTS.
		appCommonConfig.setMeasurementFormat( getMetricUnits() 
				                               ? AppCommonConfigEntity.METRICS_MEASUREMENTS 
				                              : AppCommonConfigEntity.FOOTS_MEASUREMENTS );
		appCommonConfig.setDateFormat( getDatePattern() );
		appCommonConfig.setCoordinatesFormat( AppCommonConfigEntity.DECIMAL_COORDINATES );
		appCommonConfig.setKeepScreenOn( getKeepScreenEnabled() );
		appCommonConfig.setVoiceDelayMillis( getVoiceMinDelayMillis() );
		appCommonConfig.setSaveEnergy( isSaveEnergy() );
		appCommonConfig.setStopVoiceOnExit( isStopVoiceOnExit() );
		// The app mode is APP_MODE_PREMIUM for the advanced version and an empty string otherwise.
		appCommonConfig.setAppMode( isAdvancedVersion() ? APP_MODE_PREMIUM : "" );
		
		return appCommonConfig;
	}

	public boolean isExitFlag() {
		return exitFlag;
	}

	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}
}
