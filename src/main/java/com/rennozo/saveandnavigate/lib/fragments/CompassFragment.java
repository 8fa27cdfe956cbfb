/*
 * Shows a compass whose image is driven by a NorthNavigationListener. The listener is created
 * lazily with the activity and the compass ImageView, started in onStart and stopped in onStop.
 * onDestroyView drops it so a recreated view gets a listener bound to its new ImageView. The
 * fragment also registers for banner callbacks and reveals its ad slot when the shared flag is
 * true.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.listeners.AdChangedListener;
import com.rennozo.saveandnavigate.lib.listeners.NorthNavigationListener;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;

public class CompassFragment extends Fragment implements AdChangedListener {

    private NorthNavigationListener northNavigationListener;

    public CompassFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_compass, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        // The first start creates the listener, so the compass ImageView must already be in the
        // activity's views.
        getNavigateToLocationListener().startNavigation();
        ApplicationCommonConfiguration.getInstance().setAdvertisementListener(this);
        onShowBanner();
        super.onStart();
    }

    /**
     * Only ever makes the slot visible; a false or absent flag leaves it as it is.
     */
    public void onShowBanner() {
        Boolean bannerAvailable = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class,
                null);

        if (bannerAvailable != null && bannerAvailable && getActivity().findViewById(R.id.adSpaceCompass) != null) {
            getActivity().findViewById(R.id.adSpaceCompass).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        getNavigateToLocationListener().stopNavigation();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        northNavigationListener = null;
        super.onDestroyView();
    }

    /**
     * Reuses the existing listener, so start and stop act on the same instance until onDestroyView
     * clears it.
     */
    private NorthNavigationListener getNavigateToLocationListener() {
        if (northNavigationListener == null) {
            ImageView compassImageView = (ImageView) getActivity().findViewById(R.id.compassImageView);
            northNavigationListener = new NorthNavigationListener(
                    getActivity(), compassImageView);
        }
        return northNavigationListener;
    }

}
