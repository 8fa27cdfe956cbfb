/*
 * Lists recorded tracks and turns a tap on a row into a menu for showing a track on the map,
 * navigating along it in either direction, renaming it or deleting it. The data access object is
 * created when the activity is ready, opened in onStart and closed in onStop. Each reload builds a
 * fresh adapter from a full query, and change notifications trigger the same reload. Track points
 * are loaded only when an action needs them. For navigation, getClosestLocation picks the point to
 * head for from the last known position and the direction of travel, using angleBetween to step
 * past a nearest point the user has already left behind.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.adapters.TracksArrayAdapter;
import com.rennozo.saveandnavigate.lib.commands.LibCommandFactory;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.geo.GeoCalculatorFactory;
import com.rennozo.saveandnavigate.lib.listeners.AdChangedListener;
import com.rennozo.saveandnavigate.lib.listeners.CommonPublisher;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.listeners.LocationsChangedListener;
import com.rennozo.saveandnavigate.lib.listeners.TrackPathUpdater;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.utils.StringUtils;

import java.util.List;

/**
 * Fragment with all tracks list in table view
 */
public class ListTracksFragment extends Fragment implements AdChangedListener, LocationsChangedListener {

    /**
     * Each reload replaces this adapter. The delete confirmation reads the field when its button
     * is pressed, so it always gets the current adapter.
     */
    protected ArrayAdapter<Track> adapter;

    /**
     * Created in init and therefore null until onActivityCreated has run; onStart and onStop
     * depend on that order.
     */
    protected TracksDAO tracksDAO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_track_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init finds the list through the activity, so it runs after onCreateView has produced the
        // layout.
        init();
    }

    @Override
    public void onStart() {
        // The DAO must be open before updateTrackList runs its query.
        tracksDAO.open();
        updateTrackList();
        ApplicationCommonConfiguration.getInstance().setAdvertisementListener(this);
        CommonPublisher.getInstance().addLocationsChangedListener(this);
        onShowBanner();
        super.onStart();
    }

    @Override
    public void onShowBanner() {
        // A missing or false BANNER_AVAILABLE flag, or a layout without the ad view, leaves the
        // view unchanged. This method only ever shows the banner and never hides it.
        Boolean value = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
        if (value != null && value && getAdView() != null) {
            getAdView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        // Pairs with onStart. Change notifications reload through the DAO, which is closed from
        // here on, so the subscription is dropped too.
        tracksDAO.close();
        CommonPublisher.getInstance().removeLocationsChangedListener(this);
        super.onStop();
    }

    protected void updateTrackList() {
        // The true argument is passed to the DAO as it stands. Every call builds a new adapter
        // from the full result rather than updating the old one.
        final List<Track> allTracks = tracksDAO.getAllTracks(true);
        this.adapter = new TracksArrayAdapter(getActivity(), allTracks);
        getTrackListView().setAdapter(adapter);
    }

    private void init() {
        tracksDAO = new TracksDAO(getActivity());

        // Looked up through the activity like getTrackListView, so the fragment's layout must
        // already be in place. That holds once onActivityCreated runs.
        ListView trackList = (ListView) getActivity().findViewById(R.id.trackList);

        trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                final Context context = getActivity();

                // Rows 0 to 4 open the menu in any version; later rows need the advanced version,
                // otherwise the upgrade command runs. For example, position 4 always opens the
                // menu, while position 5 opens it only in the advanced version.
                if (position < 5 || ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
                    final Track track = (Track) parent.getItemAtPosition(position);
                    final CharSequence[] items = new CharSequence[]{
                            getString(R.string.dialogOperationShowOnMap),
                            getString(R.string.dialogOperationNavigateForward),
                            getString(R.string.dialogOperationNavigateBackward),
                            getString(R.string.dialogOperationModify), getString(R.string.dialogOperationRemove)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.dialogChooseOperationHeader));

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            // Actions are chosen by matching the tapped label text against each
                            // resource string, so the five labels must be distinct for each branch
                            // to be reachable.
                            if (getString(R.string.dialogOperationModify).equals(items[item])) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                                alert.setTitle(getString(R.string.nameLabel));

                                // The input field starts empty; it is not prefilled with the
                                // track's current name.
                                final EditText input = new EditText(context);
                                alert.setView(input);

                                alert.setPositiveButton(context.getString(R.string.dialogOkButtonLabel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String value = input.getEditableText().toString();
                                        // An empty name is rejected with a toast and nothing is
                                        // saved.
                                        if (StringUtils.isEmpty(value)) {
                                            Toast.makeText(context, context.getString(R.string.messageEmptyName), Toast.LENGTH_SHORT).show();
                                        } else {
                                            track.setName(value);
                                            // The row count returned by updateTrack decides the
                                            // message: more than zero counts as success. The list
                                            // is reloaded either way, through the same method
                                            // change notifications use.
                                            int updated = tracksDAO.updateTrack(track);
                                            Toast.makeText(context, updated > 0 ? context.getString(R.string.messageUpdateSuccess) : context.getString(R.string.messageUpdateFailed), Toast.LENGTH_SHORT).show();
                                            onLocationListChanged();
                                        }
                                    }
                                });

                                alert.setNegativeButton(context.getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog = alert.create();
                                alertDialog.show();
                            } else if (getString(R.string.dialogOperationRemove).equals(items[item])) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                // The confirmation reuses the location-delete message, with the
                                // track's name substituted through String.format.
                                String warningMessage = String.format(getString(R.string.messageConfirmDeleteLocation), track.getName());
                                builder.setMessage(warningMessage)
                                        .setCancelable(false)
                                        .setPositiveButton(context.getString(R.string.dialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Deletion is delegated to the command along with
                                                // the DAO, the adapter current at confirmation and
                                                // the originally tapped position.
                                                LibCommandFactory.createDeleteTrackCommand(getActivity(), track, tracksDAO, adapter, position).execute();
                                            }
                                        })
                                        .setNegativeButton(context.getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else if (getString(R.string.dialogOperationShowOnMap).equals(items[item])) {
                                // Points are loaded into the track only on demand, so each of the
                                // three point-based actions loads them before checking for an
                                // empty track. A track without points gets a toast and no tab
                                // switch.
                                tracksDAO.loadTrackLocations(track);
                                if (track.getPoints().isEmpty()) {
                                    Toast.makeText(getActivity(), R.string.messageEmptyTrack, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Only SELECTED_TRACK carries a value. The selected location
                                    // and the other map keys are reset so nothing stored by the
                                    // locations list carries over.
                                    ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, null, ShowOnMapFragment.class);
                                    ActionBarTabManager.getInstance().setData(ActionBarTabManager.MAP_STATE, null, ShowOnMapFragment.class);
                                    ActionBarTabManager.getInstance().setData(ActionBarTabManager.ALL_LOCATIONS, null, ShowOnMapFragment.class);
                                    ActionBarTabManager.getInstance().setData(ActionBarTabManager.READ_ONLY, false, ShowOnMapFragment.class);
                                    ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_TRACK, track, ShowOnMapFragment.class);

                                    LibCommandFactory.createGotoTabCommand( R.string.gotoMap).execute();
                                }
                            } else if (getString(R.string.dialogOperationNavigateForward).equals(items[item])) {
                                tracksDAO.loadTrackLocations(track);
                                if (track.getPoints().isEmpty()) {
                                    Toast.makeText(getActivity(), R.string.messageEmptyTrack, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Forward navigation targets the point found with direction 1
                                    // and passes true, while backward uses -1 and false, so each
                                    // pair must stay matched.
                                    TrackPathUpdater.getInstance().setRoute(getClosestLocation(track, 1), track, true);
                                    LibCommandFactory.createGotoTabCommand( R.string.gotoNavigation).execute();
                                }
                            } else if (getString(R.string.dialogOperationNavigateBackward).equals(items[item])) {
                                tracksDAO.loadTrackLocations(track);
                                if (track.getPoints().isEmpty()) {
                                    Toast.makeText(getActivity(), R.string.messageEmptyTrack, Toast.LENGTH_SHORT).show();
                                } else {
                                    TrackPathUpdater.getInstance().setRoute(getClosestLocation(track, -1), track, false);
                                    LibCommandFactory.createGotoTabCommand( R.string.gotoNavigation).execute();
                                }
                            }
                        }
                    });

                    AlertDialog alert = builder.create();

                    alert.show();
                } else {
                    LibCommandFactory.createUpgradeCommand(getActivity(),true).execute();
                }
            }
        });
    }

    protected ListView getTrackListView() {
        return (ListView) getActivity().findViewById(R.id.trackList);
    }

    protected TextView getAdView() {
        return (TextView) getActivity().findViewById(R.id.adSpaceTracks);
    }

    /**
     * Picks the track point to head for. Without a last known position it falls back to the first
     * point for a positive direction and to the last point otherwise. That fallback, like the
     * search, needs a non-empty point list; every caller here checks for an empty track first.
     */
    protected LocationInfo getClosestLocation(Track track, int direction) {

        Location myLocation = LocationPublisher.getInstance().getLastKnownLocation();

        LocationInfo closest = null;
        if (myLocation != null) {
            // minDistance starts at -1 to mark that no point has been measured yet. The strict
            // comparison keeps the earlier point when two are equally far away.
            double minDistance = -1;
            for (LocationInfo info : track.getPoints()) {
                double distance = GeoCalculatorFactory.getDefaultCalculator().getDistance(myLocation.getLatitude(), myLocation.getLongitude(), info.getLatitudeNumValue(), info.getLongitudeNumValue());
                if (minDistance < 0 || distance < minDistance) {
                    minDistance = distance;
                    closest = info;
                }
            }
        }
        if (closest != null) {
            // indexOf yields the first position equal to closest, and direction steps to the
            // neighbour ahead (1) or behind (-1). For points P0, P1, P2 with P1 nearest, forward
            // checks P2 and backward checks P0. With P2 nearest, forward gives index 3, which is
            // out of range, so P2 stays the target.
            int index = track.getPoints().indexOf(closest) + direction;
            if (index >= 0 && index < track.getPoints().size()) {
                LocationInfo other = track.getPoints().get(index);
                double angle = this.angleBetween(other, closest, myLocation);
                // An angle under 90 degrees means the user lies on the neighbour's side of the
                // nearest point, already past it in the travel direction, so the neighbour becomes
                // the target. Otherwise the nearest point is kept.
                if (Math.abs(angle) < 90.0) {
                    closest = other;
                }
            }
        } else {
            // Without a position there is nothing to measure, so forward starts at the track's
            // first point and backward at its last.
            if (direction > 0) {
                closest = track.getPoints().get(0);
            } else {
                closest = track.getPoints().get(track.getPoints().size() - 1);
            }
        }
        return closest;
    }

    /**
     * Returns the difference, in degrees, between the direction from closest to other and the
     * direction from closest to the user. atan2(dLon, dLat) measures from north towards east on
     * degree differences, dLon scaled by cos(latitude) as a degree of longitude shrinks with
     * latitude, so each angle is in (-180, 180] and the difference is folded back into (-180,
     * 180]. For example, other due north (0) and a user due north-east (45) give -45, so the
     * neighbour is taken; a user due east (90) gives -90, which is not below 90; other at 170 and
     * a user at -170 give -20.
     */
    private double angleBetween(LocationInfo other, LocationInfo closest, Location myLocation) {
        double lonScale = Math.cos(Math.toRadians(closest.getLatitudeNumValue()));
        double angle1 = Math.toDegrees(Math.atan2((other.getLongitudeNumValue() - closest.getLongitudeNumValue()) * lonScale, other.getLatitudeNumValue() - closest.getLatitudeNumValue()));
        double angle2 = Math.toDegrees(Math.atan2((myLocation.getLongitude() - closest.getLongitudeNumValue()) * lonScale, myLocation.getLatitude() - closest.getLatitudeNumValue()));
        double angle = angle1 - angle2;
        if (angle > 180) {
            angle -= 360;
        } else if (angle <= -180) {
            angle += 360;
        }
        return angle;
    }

    @Override
    public void onLocationListChanged() {
        // Reloads from the DAO, so it only works between onStart and onStop; that is also the span
        // in which the fragment is subscribed. The rename action calls it directly as well.
        this.updateTrackList();
    }
}
