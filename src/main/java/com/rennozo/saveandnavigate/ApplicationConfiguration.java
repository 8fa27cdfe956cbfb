/*
 * Keeps one process-wide ad type, starting as AdType.ADMOB, behind a lazily created singleton
 * whose accessors are all synchronized so threads see the latest value.
 */
package com.rennozo.saveandnavigate;

import com.rennozo.saveandnavigate.ad.AdType;

public class ApplicationConfiguration {
    public final static String FIREBASE_APP_CONFIG_FILE = "app_config";
    public static final String FIREBASE_SIGHTSEEING = "sightseeing_data";
    public static final String STANDARD_VERSION_URL = "market://details?id=com.rennozo.saveandnavigate";
    private static ApplicationConfiguration instance;
    private AdType adType;

    private ApplicationConfiguration() {
        this.adType = AdType.ADMOB;
    }

    /**
     * Synchronized so two threads calling at once cannot each create their own instance.
     */
    public static synchronized ApplicationConfiguration getInstance() {
        if (instance == null) {
            instance = new ApplicationConfiguration();
        }
        return (instance);
    }

    public synchronized AdType getAdType() {
        return (adType);
    }

    public synchronized void setAdType(final AdType adType) {
        this.adType = adType;
    }
}
