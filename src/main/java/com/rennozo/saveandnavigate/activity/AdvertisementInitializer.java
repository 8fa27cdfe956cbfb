/*
 * Loads a banner ad into the activity's adView and reports the result to shared singletons. A
 * failed load sets ActionBarTabManager's BANNER_AVAILABLE flag to false. A successful load sets it
 * to true and calls onShowBanner on the advertisement listener, if ApplicationCommonConfiguration
 * holds one. Call init only after the activity's layout with R.id.adView is set, or findViewById
 * returns null.
 */
package com.rennozo.saveandnavigate.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;

public class AdvertisementInitializer {
    /**
     * Activity whose content view must already contain R.id.adView when init runs.
     */
    private Activity context;

    public AdvertisementInitializer(Activity context){
        this.context = context;
    }

    public void init(){
        loadAdMob();
    }

    private void loadAdMob(){
        AdView mAdView = context.findViewById(R.id.adView);
        // The listener is attached before loadAd, so callbacks for this request are not missed.
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ActionBarTabManager.getInstance().setData(ActionBarTabManager.BANNER_AVAILABLE, false, null);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                ActionBarTabManager.getInstance().setData(ActionBarTabManager.BANNER_AVAILABLE, true, null);
                if(ApplicationCommonConfiguration.getInstance().getAdvertisementListener() != null){
                    ApplicationCommonConfiguration.getInstance().getAdvertisementListener().onShowBanner();
                }
                super.onAdLoaded();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
    }
}
