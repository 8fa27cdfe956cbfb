package com.rennozo.saveandnavigate;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.android.billingclient.api.BillingClient;
import com.rennozo.saveandnavigate.activity.MainActivity;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;

import java.lang.reflect.Field;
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
 * host's part (permissions, GPS fixes, taps on dialogs).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    private static final String[] SINGLETONS = {
            "ApplicationConfiguration", "InAppMessageBuilder", "lib.utils.ActionBarTabManager",
            "lib.utils.ActivitiesManager", "lib.utils.BillingManager", "lib.utils.CommonUtils",
            "lib.config.ApplicationCommonConfiguration", "lib.listeners.CommonPublisher",
            "lib.listeners.LocationPublisher", "lib.listeners.TrackPathUpdater",
            "lib.listeners.VoiceNavigationListener"};

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field timer = LocationPublisher.class.getDeclaredField("availabilityChecker");
        timer.setAccessible(true);
        ((Timer) timer.get(LocationPublisher.getInstance())).cancel();
        for (String name : SINGLETONS) {
            Field instance = Class.forName("com.rennozo.saveandnavigate." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BillingClient.ownedPurchases.clear();
        System.clearProperty("firebase.data");
        // A device's clock, far from 0 (robolectric.properties lets the app's time rules follow it).
        SystemClock.setCurrentTimeMillis(1_700_000_000_000L);
    }

    @After
    public void stopPublisherTimer() throws Exception {
        resetApp();
    }

    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void idle() {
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
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        return location;
    }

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

    protected String tabLabels() {
        ActionBar bar = activity.getActionBar();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < bar.getTabCount(); i++) {
            labels.append(i == 0 ? "" : ",").append(bar.getTabAt(i).getText());
        }
        return labels.toString();
    }

    protected AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Picks the item with this label in the latest list dialog. */
    protected void chooseItem(int labelId) {
        AlertDialog dialog = latestDialog();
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
        latestDialog().getButton(whichButton).performClick();
        idle();
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
