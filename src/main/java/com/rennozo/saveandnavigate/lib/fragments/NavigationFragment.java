/*
 * Shows navigation toward a target location: its name, accuracy, the distance to it and a
 * direction arrow. On start it reads the target from the shared TrackPathUpdater, lazily builds a
 * DistanceUpdater and a NavigateToLocationListener seeded with that target, and registers them
 * with the shared LocationPublisher. It also subscribes itself to TrackPathUpdater so that later
 * target changes retarget both helpers, and onStop undoes these registrations. A toggle starts or
 * stops ForegroundNavigationService. Both lazy getters dereference locationInfo, so it must be set
 * before they are first called.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.listeners.AdChangedListener;
import com.rennozo.saveandnavigate.lib.listeners.DistanceUpdater;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.listeners.NavigateToLocationListener;
import com.rennozo.saveandnavigate.lib.listeners.TrackPathSubscriber;
import com.rennozo.saveandnavigate.lib.listeners.TrackPathUpdater;
import com.rennozo.saveandnavigate.lib.service.ForegroundNavigationService;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;

public class NavigationFragment extends Fragment implements AdChangedListener, TrackPathSubscriber {

    /**
     * Target whose coordinates seed both helpers; it is set by init and replaced by
     * onTargetLocationChanged.
     */
    private LocationInfo locationInfo;
    /**
     * Created lazily by getDistanceUpdater and bound to this view's text fields.
     */
    private DistanceUpdater distanceUpdater;
    private NavigateToLocationListener navigateToLocationListener;

    private ToggleButton useVoiceButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        useVoiceButton = (ToggleButton) getActivity().findViewById(R.id.useVoiceButtonNavigation);
        useVoiceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checkForVoice();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Dropping the helpers here makes the next view build new ones bound to its own widgets
        // instead of the destroyed ones.
        distanceUpdater = null;
        navigateToLocationListener = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // setChecked fires the listener only when the state changes. Its checkForVoice call then
        // finds the service already in the matching state, so this only syncs the toggle.
        boolean serviceRunning = isServiceRunning(ForegroundNavigationService.class.getName());
        useVoiceButton.setChecked(serviceRunning);
        // init loads locationInfo, which the lazy getters inside startNavigation need. When it is
        // null, no navigation is started and the ad listener is not registered.
        init();

        if (locationInfo == null) {
            Toast.makeText(getActivity(), R.string.errorHappend, Toast.LENGTH_LONG).show();
        } else {
            startNavigation();
            ApplicationCommonConfiguration.getInstance().setAdvertisementListener(this);
            // Called once right away, so a banner that is already available shows without waiting
            // for a change notification.
            onShowBanner();
        }
        super.onStart();
    }

    @Override
    public void onShowBanner() {
        // A missing entry yields null, which is treated the same as false.
        Boolean isBannerAvailable = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
        if (isBannerAvailable != null && isBannerAvailable) {
            // The ad space may be absent from the layout, so the lookup is checked before use.
            if (getActivity().findViewById(R.id.adSpaceNavigation) != null)
                getActivity().findViewById(R.id.adSpaceNavigation).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        // Uses the fields rather than the getters, so a start that never built the helpers does
        // not create them just to tear them down.
        stopNavigation();
        super.onStop();
    }

    @Override
    public void onTargetLocationChanged(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
        if (locationInfo == null) {
            Toast.makeText(getActivity(), R.string.errorHappend, Toast.LENGTH_LONG).show();
        } else {
            updateLocationInfo();
            // Retargets the existing helpers instead of rebuilding them. If a getter does build
            // one here, it reads the new locationInfo assigned above.
            getDistanceUpdater().updateTargetLocation(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());
            getNavigateToLocationListener().updateTargetLocation(locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());
        }
    }

    @Override
    public void onArrive() {

    }

    @Override
    public void onLeavePoint() {

    }

    private void startNavigation() {
        // TrackPathUpdater is shared, so it is detached again only once its last subscriber
        // leaves.
        LocationPublisher.getInstance().addLocationSubscriber(TrackPathUpdater.getInstance());
        LocationPublisher.getInstance().addLocationSubscriber(getDistanceUpdater());
        getNavigateToLocationListener().startNavigation();
        // Subscribing last means target changes arrive only after both helpers are registered.
        TrackPathUpdater.getInstance().addSubscriber(this);
    }

    private void stopNavigation() {
        LocationPublisher.getInstance().removeLocationSubscriber(distanceUpdater);
        if (navigateToLocationListener != null) navigateToLocationListener.stopNavigation();
        TrackPathUpdater.getInstance().removeSubscriber(this);
        // Another screen may still depend on track updates, so the shared updater stays attached
        // while any subscriber remains.
        if (!TrackPathUpdater.getInstance().hasSubscribers()) {
            LocationPublisher.getInstance().removeLocationSubscriber(TrackPathUpdater.getInstance());
        }
    }

    private void checkForVoice() {
        // Unchecking always requests a stop, while checking starts the service only if it is not
        // already running.
        if (useVoiceButton.isChecked()) {
            if (!isServiceRunning(ForegroundNavigationService.class.getName())) {
                startVoiceService();
            }
        } else
            stopVoiceService();
    }

    private void startVoiceService() {
        try {
            Intent startService = new Intent(getActivity(),
                    ForegroundNavigationService.class);
            getActivity().startService(startService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopVoiceService() {
        try {
            Intent stopService = new Intent(getActivity(),
                    ForegroundNavigationService.class);
            getActivity().stopService(stopService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // The target is the TrackPathUpdater's current location; null leaves the screen with only
        // an error toast.
        locationInfo = TrackPathUpdater.getInstance().getCurrentLocation();
        if (locationInfo == null) {
            Toast.makeText(getActivity(), R.string.errorHappend, Toast.LENGTH_LONG).show();
        } else {
            updateLocationInfo();
            LocationPublisher.getInstance().requestPermissions();
            // Removing first keeps the subscription from being added twice, since startNavigation
            // adds it again after this.
            TrackPathUpdater.getInstance().removeSubscriber(this);

            LinearLayout navigationArrowLayoutNavigation = (LinearLayout)getActivity().findViewById(R.id.navigationArrowLayoutNavigation);
            // Clearing before adding keeps repeated starts from stacking several arrows in the
            // layout.
            navigationArrowLayoutNavigation.removeAllViews();
            navigationArrowLayoutNavigation.addView(getNavigateToLocationListener().getArrow());
        }
    }

    private DistanceUpdater getDistanceUpdater() {
        if (distanceUpdater == null) {
            TextView distanceField = (TextView)getActivity().findViewById(R.id.distanceFieldNavigation);
            TextView currentAccuracyNavigation = (TextView)getActivity().findViewById(R.id.currentAccuracyNavigation);
            // The start coordinates are fixed at creation; later targets arrive through
            // updateTargetLocation.
            distanceUpdater = new DistanceUpdater(locationInfo.getLatitudeNumValue(),
                    locationInfo.getLongitudeNumValue(), distanceField,
                    currentAccuracyNavigation, getString(R.string.notDefined));
        }
        return distanceUpdater;
    }

    private NavigateToLocationListener getNavigateToLocationListener() {
        if (navigateToLocationListener == null) {
            LinearLayout navigationArrowLayout = (LinearLayout)getActivity().findViewById(R.id.navigationArrowLayoutNavigation);
            navigateToLocationListener = new NavigateToLocationListener(getActivity(), navigationArrowLayout, locationInfo.getLatitudeNumValue(), locationInfo.getLongitudeNumValue());
        }
        return navigateToLocationListener;
    }

    private void updateLocationInfo() {
        TextView accuracy = (TextView)getActivity().findViewById(R.id.locationAccuracyNavigation);
        // The accuracy label uses the notDefined text as its fallback.
        accuracy.setText(CommonUtils.getInstance().getAccuracyLabel(locationInfo.getAccuracy(), getString(R.string.notDefined)));
        TextView name = (TextView)getActivity().findViewById(R.id.nameFieldNavigation);
        // A null name shows the notDefined text instead.
        name.setText(locationInfo.getName() != null ? locationInfo.getName() : getString(R.string.notDefined));
    }

    /**
     * Synchronizes on the fragment instance, so concurrent checks run one at a time.
     */
    private synchronized boolean isServiceRunning(String nameService) {
        return CommonUtils.isServiceRunning(getActivity(), nameService);
    }
}
