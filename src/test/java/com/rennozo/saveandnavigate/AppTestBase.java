/*
 * Base for the Robolectric tests. resetApp runs before and after every test: it cancels the
 * location publisher's timer, nulls the static instance field of each listed class, empties the
 * owned purchases and sets the clock. Tests call startApp, drive the UI with the tab, dialog and
 * list helpers, and use stopApp or restart to get a fresh process state while the stored data
 * stays. The data helpers open and close their own DAO on every call.
 */
package com.rennozo.saveandnavigate;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.rennozo.saveandnavigate.activity.MainActivity;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.dao.AppCommonConfigDAO;
import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.AppCommonConfigEntity;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.entity.TrackLocation;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared test set-up: the app's singletons start afresh for every test, and these helpers do the
 * host's part (permissions, GPS fixes, taps on dialogs, running services), read what is shown and
 * store data through the app's DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Class names relative to the app package; each one must declare a static field named
     * instance, or resetApp throws NoSuchFieldException.
     */
    private static final String[] SINGLETONS = {
            "ApplicationConfiguration", "InAppMessageBuilder", "lib.utils.ActionBarTabManager",
            "lib.utils.ActivitiesManager", "lib.utils.BillingManager", "lib.utils.CommonUtils",
            "lib.config.ApplicationCommonConfiguration", "lib.listeners.CommonPublisher",
            "lib.listeners.LocationPublisher", "lib.listeners.TrackPathUpdater",
            "lib.listeners.VoiceNavigationListener"};

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This runs before the loop below nulls the instance fields, so the timer cancelled
        // belongs to the publisher the last test used.
        Field timer = LocationPublisher.class.getDeclaredField("availabilityChecker");
        timer.setAccessible(true);
        ((Timer) timer.get(LocationPublisher.getInstance())).cancel();
        for (String name : SINGLETONS) {
            Field instance = Class.forName("com.rennozo.saveandnavigate." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            // The field is static, so the target object is null; clearing it leaves the class as
            // it is at the start of a fresh process.
            instance.set(null, null);
        }
        // ownedPurchases is static on BillingClient, so a purchase added by payPremium would
        // otherwise carry over into the next test.
        BillingClient.ownedPurchases.clear();
        System.clearProperty("firebase.data");
        // A device's clock, far from 0 (robolectric.properties lets the app's time rules follow it).
        SystemClock.setCurrentTimeMillis(1_700_000_000_000L);
    }

    /**
     * The same reset after each test keeps the finished test's timer and singletons out of later
     * test classes.
     */
    @After
    public void stopPublisherTimer() throws Exception {
        resetApp();
    }

    /**
     * setup takes the activity through create, start and resume and makes it visible; idle then
     * runs what those steps posted.
     */
    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Ends the activity and starts the singletons afresh, as a new process has them; stored data stays. */
    protected void stopApp() throws Exception {
        // Lifecycle in the order a real activity goes through; resetApp does not touch the
        // database, so stored rows survive a restart.
        controller.pause().stop().destroy();
        resetApp();
    }

    protected void restart() throws Exception {
        stopApp();
        startApp();
    }

    protected void idle() {
        // Runs the tasks queued on the main looper, so UI changes are in place for the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A GPS fix given by the host; it reaches the app through the fused-location stand-in. */
    protected Location giveFix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Both timestamps come from the clocks the app reads, so the fix is stamped as taken now.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivered through the shadow LocationManager, then idle lets the app handle it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        return location;
    }

    /**
     * Matches the resource string of labelId; selecting through the ActionBar runs the tab
     * listener, and an unknown label fails the test.
     */
    protected void selectTab(int labelId) {
        ActionBar bar = activity.getActionBar();
        String label = activity.getString(labelId);
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (label.contentEquals(bar.getTabAt(i).getText())) {
                bar.getTabAt(i).select();
                idle();
                return;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    protected String selectedTab() {
        return activity.getActionBar().getSelectedTab().getText().toString();
    }

    protected String tabLabels() {
        ActionBar bar = activity.getActionBar();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // Comma-joined without spaces; for example, three tabs give "A,B,C".
            labels.append(i == 0 ? "" : ",").append(bar.getTabAt(i).getText());
        }
        return labels.toString();
    }

    protected AlertDialog latestDialog() {
        // The last dialog Robolectric saw shown, or null if none was shown.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Picks the item with this label in the latest list dialog. */
    protected void chooseItem(int labelId) {
        AlertDialog dialog = latestDialog();
        // Items are the texts the list dialog was built with, matched against the localized
        // string.
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (activity.getString(labelId).contentEquals(items[i])) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + activity.getString(labelId));
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the latest dialog. */
    protected void press(int whichButton) {
        // getButton returns null for a button the dialog does not have, so pressing one fails with
        // a NullPointerException.
        latestDialog().getButton(whichButton).performClick();
        idle();
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of a TextView (or EditText). */
    protected String text(int id) {
        // Searches the activity's view tree, so the view must belong to the fragment that is
        // attached now.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view in a row of the locations list. */
    protected String rowText(int row, int id) {
        ListView list = activity.findViewById(R.id.locationsList);
        // Builds a fresh row view from the adapter instead of reading a shown child, so rows off
        // screen can be read too.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a row of a list and chooses an action in its dialog. */
    protected void rowAction(int listId, int row, int action) {
        // The item click opens the row's action dialog, which chooseItem then answers.
        shadowOf((ListView) activity.findViewById(listId)).performItemClick(row);
        idle();
        chooseItem(action);
    }

    /** The map shown on the map tab (the Google Maps stand-in's). */
    protected GoogleMap googleMap() {
        // A one-element array, because the anonymous callback can only write through an
        // effectively final variable. If the callback never runs during idle, null is returned.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapsContainer)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    /** The host reports these services as running. */
    protected void servicesRunning(Class<?>... services) {
        // Replaces the whole list the ActivityManager reports; calling with no classes reports
        // none running.
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Forgets the services stopped so far. */
    protected void clearStoppedServices() {
        // Each call removes one recorded stop, so looping until null empties the record and the
        // loop needs no body.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
    }

    protected void store(String name, String latitude, String longitude, Float accuracy, boolean favorite) {
        // The id and creation date stay unset; the DAO stores the row.
        LocationInfo location = new LocationInfo();
        location.setName(name);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setFavorite(favorite);
        LocationInfoDAO dao = new LocationInfoDAO(app);
        dao.open();
        dao.saveLocation(location);
        dao.close();
    }

    protected List<LocationInfo> stored() {
        LocationInfoDAO dao = new LocationInfoDAO(app);
        dao.open();
        List<LocationInfo> all = dao.getAllLocations();
        dao.close();
        return all;
    }

    /** A finished track named Walk; its points "Point 1", "Point 2", ... stand at these latitude, longitude pairs. */
    protected void storeWalk(String... coordinates) {
        TracksDAO dao = new TracksDAO(app);
        dao.open();
        Track walk = new Track();
        walk.setName("Walk");
        walk.setState(Track.TrackingState.FINISHED);
        // The returned row id ties each point below to the track.
        long id = dao.saveTrack(walk);
        // For example, storeWalk("1","2","3","4") reads indices 0,1 when i is 1 and indices 2,3
        // when i is 2, giving Point 1 at (1,2) and Point 2 at (3,4) with orders 1 and 2. An odd
        // trailing value is dropped by the integer division.
        for (int i = 1; i <= coordinates.length / 2; i++) {
            TrackLocation point = new TrackLocation();
            point.setName("Point " + i);
            point.setLatitude(coordinates[2 * i - 2]);
            point.setLongitude(coordinates[2 * i - 1]);
            point.setTrackId(id);
            point.setOrderInQueue(i);
            dao.saveLocation(point);
        }
        dao.close();
    }

    protected void storeAppMode(String appMode) {
        AppCommonConfigDAO dao = new AppCommonConfigDAO(app);
        dao.open();
        // Starts from the configuration the singleton holds, so only the app mode changes in the
        // stored row.
        AppCommonConfigEntity config = ApplicationCommonConfiguration.getInstance().getConfiguration();
        config.setAppMode(appMode);
        dao.updateConfiguration(config);
        dao.close();
    }

    /** The premium purchase, paid (set so by test code only). */
    protected void payPremium() {
        BillingClient.ownedPurchases.add(new Purchase("premium_upgrade", Purchase.PurchaseState.PURCHASED, true, "t"));
    }

    /** The premium version: paid, and its app mode stored. */
    protected void makePremium() {
        payPremium();
        // Both steps are needed: paying alone leaves the stored mode unchanged, and storing the
        // mode alone leaves no purchase.
        storeAppMode(ApplicationCommonConfiguration.APP_MODE_PREMIUM);
    }
}
