/*
 * Tests the tracking tab. Typing a name and pressing the button asks the app to start
 * ForegroundTrackingService. The test then runs that service itself from the started intent, feeds
 * it fixes while moving the clock forward, and stops it with the same button. Finally it checks
 * through TracksDAO which points and states were saved. openTrackingTab sets the dao and button
 * fields, so each test calls it before using them.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.entity.TrackLocation;
import com.rennozo.saveandnavigate.lib.service.ForegroundTrackingService;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

public class TrackingTest extends AppTestBase {
    private TracksDAO dao;
    private Button button;

    private void openTrackingTab() {
        grantLocation();
        startApp();
        selectTab(R.string.gotoTracking);
        clearStoppedServices(); // tab changes stop the voice service
        dao = new TracksDAO(app);
        dao.open();
        button = activity.findViewById(R.id.startTrackingButton);
    }

    private void typeAndPress(String name) {
        ((EditText) activity.findViewById(R.id.nameFieldTracking)).setText(name);
        button.performClick();
        idle();
    }

    /** The host's part of startService: runs the service and lists it as running. */
    private ServiceController<ForegroundTrackingService> runStartedService() {
        // The intent is taken from the app's last startService call, and the command is sent with
        // flags 0 and start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<ForegroundTrackingService> service =
                Robolectric.buildService(ForegroundTrackingService.class, intent).create().startCommand(0, 1);
        servicesRunning(ForegroundTrackingService.class);
        return service;
    }

    private List<TrackLocation> points(String name) {
        Track track = dao.findTrackByName(name);
        // Loads the stored points into the track before they are read.
        dao.loadTrackLocations(track);
        return track.getPoints();
    }

    @Test
    public void recordsATrackFromStartToStop() {
        openTrackingTab();
        assertEquals("Start tracking", button.getText().toString());
        typeAndPress("Walk");
        ServiceController<ForegroundTrackingService> service = runStartedService();
        assertEquals(Track.TrackingState.TRACKING, dao.findTrackByName("Walk").getState());
        assertEquals("Stop tracking", button.getText().toString());
        assertFalse(activity.findViewById(R.id.nameFieldTracking).isEnabled());

        giveFix(45.0, 9.0, 5);
        // With the clock moved 20 s, the second fix is stored as the track's second point.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        giveFix(45.001, 9.0, 5);

        button.performClick();
        // The stop press asks to stop the service; the test destroys it itself, after which the
        // track is FINISHED.
        assertEquals(ForegroundTrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(Track.TrackingState.FINISHED, dao.findTrackByName("Walk").getState());
        List<TrackLocation> points = points("Walk");
        assertEquals(2, points.size());
        assertEquals("45.001", points.get(1).getLatitude());
        assertEquals("Start tracking", button.getText().toString());
        assertTrue(activity.findViewById(R.id.nameFieldTracking).isEnabled());
    }

    /**
     * Moves the clock by the given seconds, gives a fix at that latitude and longitude 9.0, and
     * returns how many points Walk now has.
     */
    private int fixAfter(int seconds, double latitude, float accuracy) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        giveFix(latitude, 9.0, accuracy);
        return points("Walk").size();
    }

    @Test
    public void savesOnePointPerPeriodByDistanceAndAccuracy() {
        openTrackingTab();
        ((SeekBar) activity.findViewById(R.id.trackingPeriodSeekBar)).setProgress(0);
        assertEquals("Record a point every 10 s", text(R.id.trackingPeriodLabel));
        typeAndPress("Walk");
        runStartedService();
        assertEquals(1, fixAfter(0, 45.0, 10));
        assertEquals("within the 10 s period", 1, fixAfter(5, 45.01, 5));
        assertEquals("after the period", 2, fixAfter(6, 45.01, 5));
        // 11 s later, 45.01007 is about 7.8 m from the stored 45.01, within this fix's 20 m
        // accuracy and less accurate than 5 m, so nothing changes.
        assertEquals("nearer than its accuracy, less accurate", 2, fixAfter(11, 45.01007, 20));
        // 45.01003 is about 3.3 m away, within the stored point's 5 m, and at 4 m it is more
        // accurate, so it replaces point 2 even 1 s later.
        assertEquals("nearer than the last accuracy, more accurate", 2, fixAfter(1, 45.01003, 4));
        assertEquals("45.01003", points("Walk").get(1).getLatitude());
        assertEquals("Point 2", points("Walk").get(1).getName());
        // 45.01012 is 0.00009 degrees, about 10 m, from 45.01003, under 4 + 8 = 12 m, so it is not
        // stored.
        assertEquals("nearer than both accuracies together", 2, fixAfter(11, 45.01012, 8));
        // 45.02 lies about 1.1 km from point 2 and becomes the third point.
        assertEquals(3, fixAfter(1, 45.02, 5));
    }

    @Test
    public void refusesAnEmptyOrExistingName() {
        openTrackingTab();
        typeAndPress("");
        assertEquals("Please enter a name", latestToast());
        Track walk = new Track();
        walk.setName("Walk");
        dao.saveTrack(walk);
        // Lower-case walk is refused because Walk exists, so the name check ignores case.
        typeAndPress("walk");
        assertEquals("A track named walk already exists", latestToast());
        // Neither refusal asks for the service.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, dao.getAllTracks(false).size());
        assertEquals("Start tracking", button.getText().toString());
    }

    @Test
    public void buttonStopsAServiceAlreadyRunning() {
        // Open is saved without a state before start while the tracking service counts as running,
        // so the start keeps it and the tab opens in its stop state with the name field locked.
        TracksDAO before = new TracksDAO(app);
        before.open();
        Track open = new Track();
        open.setName("Open");
        before.saveTrack(open);
        before.close();
        servicesRunning(ForegroundTrackingService.class);
        openTrackingTab();
        assertEquals("the start keeps a track being recorded", Track.TrackingState.INITIALIZED, dao.findTrackByName("Open").getState());
        assertEquals("Stop tracking", button.getText().toString());
        assertFalse(activity.findViewById(R.id.nameFieldTracking).isEnabled());
        button.performClick();
        // Pressing the button stops the running service even though this test never started it.
        assertEquals(ForegroundTrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Start tracking", button.getText().toString());
    }
}
