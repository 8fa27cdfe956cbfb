/*
 * Adds a location through ModifyLocationFragment with saving enabled, starting from the location
 * stored under SELECTED_LOCATION or from an empty LocationInfo if none is stored.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;

public class AddLocationFragment extends ModifyLocationFragment {

    @Override
    protected void init() {
        // Set before super.init() so the parent's setup sees saving enabled.
        useSaving = true;
        super.init();
    }

    @Override
    protected void locationInit() {
        locationInfo = ActionBarTabManager.getInstance().getData(ActionBarTabManager.SELECTED_LOCATION,
                LocationInfo.class, AddLocationFragment.class);
        if (locationInfo == null) {
            locationInfo = new LocationInfo();
        }
    }
}
