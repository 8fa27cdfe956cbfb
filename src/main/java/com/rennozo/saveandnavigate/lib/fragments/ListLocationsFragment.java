/*
 * Shows every stored location in a list and turns a tap on a row into a menu of actions on that
 * location. The data access object is created once the activity is ready, opened in onStart and
 * closed in onStop. Each reload in between builds a fresh adapter from a full query. While
 * started, the fragment is subscribed to location-change notifications, and each notification
 * triggers that reload. Menu actions either change the record here and reload, hand the location
 * to another tab through ActionBarTabManager before a tab switch, or delegate to a command from
 * LibCommandFactory.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.adapters.LocationArrayAdapter;
import com.rennozo.saveandnavigate.lib.commands.LibCommandFactory;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.listeners.AdChangedListener;
import com.rennozo.saveandnavigate.lib.listeners.CommonPublisher;
import com.rennozo.saveandnavigate.lib.listeners.LocationsChangedListener;
import com.rennozo.saveandnavigate.lib.listeners.TrackPathUpdater;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;

import java.util.List;

/**
 * Fragment with all locations list in table view.
 */
public class ListLocationsFragment extends Fragment implements LocationsChangedListener,
        AdChangedListener {

    /**
     * Each reload replaces this adapter rather than refilling it. The delete confirmation reads
     * the field when its button is pressed, so it gets whichever adapter is current at that
     * moment.
     */
    protected ArrayAdapter<LocationInfo> adapter;

    /**
     * Created in init, so it is null until onActivityCreated has run; onStart and onStop rely on
     * that having happened first.
     */
    protected LocationInfoDAO locationInfoDAO;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_location_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init looks views up through the activity, so it runs here, after onCreateView has
        // produced the layout.
        init();
    }

    @Override
    public void onStart() {
        // The DAO must be open before updateLocationsList queries it. The change subscription
        // comes after the first load.
        locationInfoDAO.open();
        updateLocationsList();
        ApplicationCommonConfiguration.getInstance().setAdvertisementListener(this);
        // Applies the current banner flag now instead of waiting for a callback through the
        // listener registered just above.
        onShowBanner();
        CommonPublisher.getInstance().addLocationsChangedListener(this);
        super.onStart();
    }

    @Override
    public void onShowBanner() {
        // A missing or false BANNER_AVAILABLE flag, or a layout without the ad view, leaves the
        // view as it is. This method only ever makes the banner visible and never hides it.
        Boolean value = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
        if (value != null && value && getAdView() != null) {
            getAdView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        // Pairs with onStart. onLocationListChanged reloads through the DAO, which is closed from
        // here on, so the subscription is dropped as well.
        locationInfoDAO.close();
        CommonPublisher.getInstance().removeLocationsChangedListener(this);
        super.onStop();
    }

    /**
     * Runs a full query and wraps the result in a new adapter each time, so after the call the
     * list matches what the DAO returns. Callers are onStart, the favourite actions and change
     * notifications.
     */
    protected void updateLocationsList() {
        final List<LocationInfo> allLocations = locationInfoDAO.getAllLocations();
        this.adapter = new LocationArrayAdapter(getActivity(), allLocations);

        getLocationsListView().setAdapter(adapter);
    }

    protected ListView getLocationsListView() {
        // Looked up through the activity, so it returns null when the fragment's layout is not in
        // the activity's view hierarchy.
        return (ListView) getActivity().findViewById(R.id.locationsList);
    }

    protected TextView getAdView() {
        return (TextView) getActivity().findViewById(R.id.adSpaceLocations);
    }

    private void init() {
        locationInfoDAO = new LocationInfoDAO(getActivity());
        // Each tap builds the menu afresh. The first entry therefore reflects the location's
        // favourite state at the moment of the tap: the remove-favourite label for a favourite,
        // the add label otherwise.
        getLocationsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long lid) {
                final Context context = getActivity();
                // position is also handed to the delete command, so it must be the row's index in
                // the adapter that is current when deletion runs.
                final LocationInfo locationInfo = (LocationInfo) parent.getItemAtPosition(position);
                final CharSequence[] items = new CharSequence[]{locationInfo.isFavorite() ? getString(R.string.dialogOperationFavoriteRemove) : getString(R.string.dialogOperationFavoriteAdd),
                        getString(R.string.dialogOperationModify),getString(R.string.dialogOperationShowOnMap),
                        getString(R.string.dialogOperationNavigate), getString(R.string.dialogOperationSend),
                        getString(R.string.dialogOperationRequestSightseeing),
                        getString(R.string.dialogOperationRemove)};

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.dialogChooseOperationHeader));

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // Actions are chosen by comparing the tapped label with each resource
                        // string rather than by index. The items array can be reordered freely,
                        // but every label must be distinct; with equal texts the first matching
                        // branch would win.
                        if (getString(R.string.dialogOperationRemove).equals(items[item])) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // The location's name is substituted through String.format, so this
                            // resource must contain a matching format specifier.
                            String warningMessage = String.format(getString(R.string.messageConfirmDeleteLocation), locationInfo.getName());
                            builder.setMessage(warningMessage)
                                    .setCancelable(false)
                                    .setPositiveButton(context.getString(R.string.dialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Deletion is left to the command, which receives the
                                            // DAO, the adapter current at confirmation and the
                                            // originally tapped position.
                                            LibCommandFactory.createDeleteLocationCommand(getActivity(), locationInfo, locationInfoDAO, adapter, position).execute();
                                        }
                                    })
                                    .setNegativeButton(context.getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else if (getString(R.string.dialogOperationModify).equals(items[item])) {
                            // The location is stored for ModifyLocationFragment before the tab
                            // switch, so it is in place when that tab reads it.
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, locationInfo, ModifyLocationFragment.class);
                            LibCommandFactory.createGotoTabCommand(R.string.gotoModify).execute();
                        } else if (getString(R.string.dialogOperationSend).equals(items[item])) {
                            LibCommandFactory.createShareLocationInfo(getActivity(),locationInfo).execute();
                        } else if (getString(R.string.dialogOperationRequestSightseeing).equals(items[item])) {
                            LibCommandFactory.createClaimSights(getActivity(),locationInfo).execute();
                        } else if (getString(R.string.dialogOperationShowOnMap).equals(items[item])) {
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, locationInfo, ShowOnMapFragment.class);
                            // The other map keys are reset so that values left by an earlier
                            // request, such as a track stored by the tracks list, do not carry
                            // into this one.
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.MAP_STATE, null, ShowOnMapFragment.class);
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.ALL_LOCATIONS, null, ShowOnMapFragment.class);
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.READ_ONLY, false, ShowOnMapFragment.class);
                            ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_TRACK, null, ShowOnMapFragment.class);
                            LibCommandFactory.createGotoTabCommand( R.string.gotoMap).execute();
                        } else if (getString(R.string.dialogOperationNavigate).equals(items[item])) {
                            // The route is set before switching tabs so the navigation tab can
                            // find it. Unlike the tracks list, only the location is passed and the
                            // track argument is null.
                            TrackPathUpdater.getInstance().setRoute(locationInfo, null, true);
                            LibCommandFactory.createGotoTabCommand( R.string.gotoNavigation).execute();
                        } else if (getString(R.string.dialogOperationFavoriteAdd).equals(items[item])) {
                            // Changing the favourite flag is limited to the advanced version;
                            // otherwise the upgrade command runs and nothing is stored. After an
                            // update the list is reloaded so the row and the next menu show the
                            // new state.
                            if (ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
                                locationInfo.setFavorite(true);
                                locationInfoDAO.updateLocation(locationInfo);
                                updateLocationsList();
                            } else {
                                LibCommandFactory.createUpgradeCommand(getActivity(),true).execute();
                            }
                        } else if (getString(R.string.dialogOperationFavoriteRemove).equals(items[item])) {
                            if (ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
                                locationInfo.setFavorite(false);
                                locationInfoDAO.updateLocation(locationInfo);
                                updateLocationsList();
                            } else {
                                LibCommandFactory.createUpgradeCommand(getActivity(),true).execute();
                            }
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    public void onLocationListChanged() {
        // Reloads from the DAO, so it only works between onStart and onStop, which is exactly when
        // the fragment is subscribed.
        this.updateLocationsList();
    }
}
