/*
 * Tests the track list tab. Tracks and their points are written straight through TracksDAO. Row
 * clicks then open the operation dialog to show a track on the map, rename or remove it, or
 * navigate along it, and the basic version dims rows from the sixth on. Rows are read from the
 * ListView's child views, so every row checked must be laid out; the h1000dp qualifier gives room
 * for six.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.entity.TrackLocation;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class TrackListTest extends AppTestBase {
    private static final String DATE = "2024-05-01 10:30:00";

    /**
     * Saves the track, reloads it by name to learn its generated id, then adds one point per
     * latitude at longitude 9.0, named P1, P2 and so on with order starting at 1; no latitudes
     * gives a track with no points.
     */
    private void store(String name, Track.TrackingState state, double... latitudes) throws Exception {
        TracksDAO dao = new TracksDAO(app);
        dao.open();
        Track track = new Track();
        track.setName(name);
        track.setState(state);
        // A fixed creation date lets the row's date text be compared with DATE exactly.
        track.setCreationDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(DATE));
        dao.saveTrack(track);
        track = dao.findTrackByName(name);
        for (int i = 0; i < latitudes.length; i++) {
            TrackLocation point = new TrackLocation();
            point.setLatitude(Double.toString(latitudes[i]));
            point.setLongitude("9.0");
            point.setName("P" + (i + 1));
            point.setAccuracy(5f);
            point.setTrackId(track.getId());
            point.setOrderInQueue(i + 1);
            dao.saveLocation(point);
        }
        dao.close();
    }

    private ListView list() {
        return activity.findViewById(R.id.trackList);
    }

    /**
     * getChildAt counts visible rows, so position matches the adapter position only while the list
     * is scrolled to the top.
     */
    private String row(int position, int field) {
        return ((TextView) list().getChildAt(position).findViewById(field)).getText().toString();
    }

    private void clickRow(int position) {
        list().performItemClick(list().getChildAt(position), position, position);
        idle();
    }

    @Test
    public void listsFinishedTracksAndShowsOneOnTheMap() throws Exception {
        store("Walk", Track.TrackingState.FINISHED, 45.0, 45.001, 45.002);
        store("Bike", Track.TrackingState.FINISHED, 46.0);
        startApp();
        // Stored after start, since the start removes unfinished tracks; the list must still leave
        // it out.
        store("Open", Track.TrackingState.TRACKING);
        selectTab(R.string.gotoTrackList);

        assertEquals(2, list().getCount());
        assertEquals("Bike", row(0, R.id.trackNameFieldViewItem));
        assertEquals("Walk", row(1, R.id.trackNameFieldViewItem));
        assertEquals(DATE, row(1, R.id.trackCreationDateFieldViewItem));

        clickRow(1);
        chooseItem(R.string.dialogOperationShowOnMap);
        assertEquals("Map", selectedTab());
        GoogleMap map = googleMap();
        assertEquals(1, map.getPolylines().size());
        // The third polyline point is P3 of Walk, at 45.002.
        assertEquals(45.002, map.getPolylines().get(0).getPoints().get(2).latitude, 1e-9);
    }

    @Test
    public void renamesRefusingAnEmptyNameAndRemovesAfterAsking() throws Exception {
        store("Walk", Track.TrackingState.FINISHED, 45.0);
        store("Zoo", Track.TrackingState.FINISHED, 45.0);
        startApp();
        selectTab(R.string.gotoTrackList);

        clickRow(0);
        chooseItem(R.string.dialogOperationModify);
        // Confirming with the name field left empty shows a hint and keeps the old name.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please enter a name", latestToast());
        assertEquals("Walk", row(0, R.id.trackNameFieldViewItem));

        clickRow(0);
        chooseItem(R.string.dialogOperationModify);
        ((TextView) shadowOf(latestDialog()).getView()).setText("Run");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Updated", latestToast());
        assertEquals("Run", row(0, R.id.trackNameFieldViewItem));

        // Zoo is still in row 1 after the rename.
        clickRow(1);
        chooseItem(R.string.dialogOperationRemove);
        assertEquals("Remove Zoo?", shadowOf(latestDialog()).getMessage().toString());
        // Cancelling keeps both tracks.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list().getCount());
        clickRow(1);
        chooseItem(R.string.dialogOperationRemove);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Track Zoo removed", latestToast());
        assertEquals(1, list().getCount());
        // Checks storage as well as the list: Zoo is gone and Run is saved under its new name.
        TracksDAO dao = new TracksDAO(app);
        dao.open();
        assertNull(dao.findTrackByName("Zoo"));
        assertEquals("Run", dao.findTrackByName("Run").getName());
    }

    /**
     * Opens the operation dialog on the first track and returns the name of the point the
     * Navigation tab then heads for.
     */
    private String navigate(int operation) {
        selectTab(R.string.gotoTrackList);
        clickRow(0);
        chooseItem(operation);
        assertEquals("Navigation", selectedTab());
        return text(R.id.nameFieldNavigation);
    }

    @Test
    public void navigatesForwardAndBackwardFromTheChosenPoint() throws Exception {
        store("Walk", Track.TrackingState.FINISHED, 45.0, 45.001, 45.002);
        grantLocation();
        startApp();
        // No fix yet: forward starts at the first point, backward at the last.
        assertEquals("P1", navigate(R.string.dialogOperationNavigateForward));
        assertEquals("P3", navigate(R.string.dialogOperationNavigateBackward));
        // Just north of P2: forward goes on to P3, backward stays at P2 (P1 lies behind).
        giveFix(45.0012, 9.0, 5);
        assertEquals("P3", navigate(R.string.dialogOperationNavigateForward));
        assertEquals("P2", navigate(R.string.dialogOperationNavigateBackward));
    }

    @Test
    public void emptyTrackSaysSo() throws Exception {
        store("Empty", Track.TrackingState.FINISHED);
        startApp();
        selectTab(R.string.gotoTrackList);
        // Each operation on a track with no points shows the same message and leaves the Tracks
        // tab selected.
        for (int operation : new int[]{R.string.dialogOperationShowOnMap, R.string.dialogOperationNavigateForward,
                R.string.dialogOperationNavigateBackward}) {
            clickRow(0);
            chooseItem(operation);
            assertEquals("This track has no points", latestToast());
            assertEquals("Tracks", selectedTab());
        }
    }

    private void sixTracks() throws Exception {
        for (int i = 1; i <= 6; i++) {
            store("T" + i, Track.TrackingState.FINISHED, 45.0);
        }
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void basicVersionDimsRowsFromTheSixthAndOffersTheUpgrade() throws Exception {
        sixTracks();
        startApp();
        selectTab(R.string.gotoTrackList);
        // Row index 4, the fifth track, is shown fully; index 5, the sixth, is drawn at half alpha
        // in both its fields.
        assertEquals(1f, list().getChildAt(4).findViewById(R.id.trackNameFieldViewItem).getAlpha(), 0);
        assertEquals(0.5f, list().getChildAt(5).findViewById(R.id.trackNameFieldViewItem).getAlpha(), 0);
        assertEquals(0.5f, list().getChildAt(5).findViewById(R.id.trackCreationDateFieldViewItem).getAlpha(), 0);
        // A dimmed row asks for the upgrade instead of offering operations.
        clickRow(5);
        assertEquals(activity.getString(R.string.messageUpgradeRequired), shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void premiumVersionOpensEveryRow() throws Exception {
        // Paid before start, so all six rows are shown fully and the sixth opens the operation
        // list.
        payPremium();
        sixTracks();
        startApp();
        selectTab(R.string.gotoTrackList);
        assertEquals(1f, list().getChildAt(5).findViewById(R.id.trackNameFieldViewItem).getAlpha(), 0);
        clickRow(5);
        chooseItem(R.string.dialogOperationNavigateForward);
        assertEquals("Navigation", selectedTab());
    }
}
