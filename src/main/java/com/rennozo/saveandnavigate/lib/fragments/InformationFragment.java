/*
 * Shows the information screen. On each start it registers for banner callbacks, reveals the ad
 * slot if the shared banner flag is set, and writes a fixed version string into the version label.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.listeners.AdChangedListener;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;

public class InformationFragment extends Fragment implements AdChangedListener {

    public InformationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_information, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        ApplicationCommonConfiguration.getInstance().setAdvertisementListener(this);
        // Called right after registering so the banner reflects the current flag without waiting
        // for a callback.
        onShowBanner();
        TextView versionNameLabel = (TextView) getActivity().findViewById(R.id.versionNameLabel);
        // The label text is a literal set in code on every start, not read from package metadata.
        versionNameLabel.setText("Version: 3.1.6");
        super.onStart();
    }
    
    public void onShowBanner() {
        Boolean bannerAvailable = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class,
                null);
        
        // Requires the flag to be true and the slot to exist; nothing here hides the slot again.
        if (bannerAvailable != null && bannerAvailable && getActivity().findViewById(R.id.adSpaceInformation) != null) {
            getActivity().findViewById(R.id.adSpaceInformation).setVisibility(View.VISIBLE);
        }
    }
}
