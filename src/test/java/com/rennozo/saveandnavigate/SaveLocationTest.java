/*
 * Tests the main position tab: each fix fills the latitude, longitude and accuracy fields, the GPS
 * indicator turns green only while accurate fixes keep coming in time, and the save and share
 * buttons act on the current position. Saving refuses, each with its own message, missing
 * permission, disabled GPS, no fix yet and an empty or duplicate name, and it asks before saving a
 * poor fix. Premium options add automatic and geocoded names. AsyncTasks run inline and the signal
 * timer is driven by hand, so each step's result can be asserted right after it.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.fragments.MainFragment;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Main tab: the live position, the GPS indicator, saving and sharing the position.
 */
public class SaveLocationTest extends AppTestBase {

    @Before
    public void syncTasks() {
        // AsyncTasks run on the calling thread, so their results are in place by the time the
        // click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Sets the name field, clicks save and runs the posted work, so the resulting toast or dialog
     * is ready to read.
     */
    private void save(String name) {
        ((EditText) activity.findViewById(R.id.nameFieldMain)).setText(name);
        activity.findViewById(R.id.saveCoordinateButton).performClick();
        idle();
    }

    private LocationInfo stored(String name) {
        // Opens and closes the DAO around one lookup; the tests expect null when no row has the
        // name.
        LocationInfoDAO dao = new LocationInfoDAO(activity);
        dao.open();
        LocationInfo location = dao.findLocationByName(name);
        dao.close();
        return location;
    }

    private int indicatorColor() {
        // The indicator's background is a plain color drawable, and its color carries the state.
        return ((ColorDrawable) activity.getGpsIndicator().getBackground()).getColor();
    }

    @Test
    public void savesPositionFromFix() {
        grantLocation();
        startApp();
        // With permission but no fix yet, the general tip shows.
        assertEquals(activity.getString(R.string.mainTip), text(R.id.tipTextMain));
        giveFix(45.5, 9.25, 8f);
        // The clock moves between the fixes so the second one arrives 1 s after the first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        giveFix(45.5, 9.25, 8f);
        assertEquals("45.5", text(R.id.latitudeFieldMain));
        assertEquals("9.25", text(R.id.longitudeFieldMain));
        // Accuracy is shown in whole metres.
        assertEquals("8 m", text(R.id.accuracyFieldMain));
        assertEquals(View.GONE, activity.findViewById(R.id.tipLayoutMain).getVisibility());
        save("Home");
        assertEquals("Saved", latestToast());
        LocationInfo saved = stored("Home");
        assertEquals("45.5", saved.getLatitude());
        assertEquals("9.25", saved.getLongitude());
        // The saved row keeps the coordinates as the shown strings, along with the fix's accuracy.
        assertEquals(8f, saved.getAccuracy(), 0f);
    }

    /** Two good fixes 1 s apart: the publisher counts the GPS as usable. */
    private void giveGoodFixes(double latitude, double longitude, float accuracy) {
        giveFix(latitude, longitude, accuracy);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        giveFix(latitude, longitude, accuracy);
    }

    /** What the publisher's 1 s timer does on its tick, run on the main thread. */
    private void timerTick() throws Exception {
        // checkSignalAvailability is private, so it is called by reflection with true.
        Method check = LocationPublisher.class.getDeclaredMethod("checkSignalAvailability", boolean.class);
        check.setAccessible(true);
        check.invoke(LocationPublisher.getInstance(), true);
        idle();
    }

    @Test
    public void indicatorGreenOnlyWhileGoodFixesKeepComing() throws Exception {
        grantLocation();
        startApp();
        // Red before any fix.
        assertEquals(Color.RED, indicatorColor());
        giveFix(45.5, 9.25, 30f);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        giveFix(45.5, 9.25, 30f);
        // Two 30 m fixes 1 s apart stay red for poor accuracy.
        assertEquals("poor accuracy", Color.RED, indicatorColor());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        giveFix(45.5, 9.25, 8f);
        // A good fix 6 s after the previous one is not enough, because the gap between fixes is
        // too long.
        assertEquals("6 s after the last fix", Color.RED, indicatorColor());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        giveFix(45.5, 9.25, 8f);
        // Another good fix 4 s later brings two close enough together, so the indicator turns
        // green.
        assertEquals(Color.GREEN, indicatorColor());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        timerTick();
        // A tick 4 s after the last fix keeps it green.
        assertEquals(Color.GREEN, indicatorColor());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        timerTick();
        // A tick 6 s after the last fix turns it red, so the limit lies between 4 and 6 s.
        assertEquals("fixes stopped", Color.RED, indicatorColor());
    }

    @Test
    public void noFixGivesMessagesInOrder() {
        startApp();
        // Without permission the tip asks for it, and saving shows the same text as a toast.
        assertEquals(activity.getString(R.string.mainTipPermissions), text(R.id.tipTextMain));
        save("Home");
        assertEquals(activity.getString(R.string.mainTipPermissions), latestToast());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        save("Home");
        // GPS off is reported even while permission is still missing.
        assertEquals(activity.getString(R.string.messageEmptyCoordinateWithGPSDisabled), latestToast());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        grantLocation();
        save("Home");
        // With GPS on and permission granted, the missing fix gets the wait message.
        assertEquals(activity.getString(R.string.messageWaitUntilDetectection), latestToast());
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.shareCoordinateButton).performClick();
        assertEquals(activity.getString(R.string.messageWaitUntilDetectection), latestToast());
        // Share refuses the same way and starts no activity, and none of the saves stored a row.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(stored("Home"));
    }

    @Test
    public void emptyAndDuplicateNamesAreRefused() {
        grantLocation();
        startApp();
        giveGoodFixes(45.5, 9.25, 8f);
        // A name of only spaces counts as empty.
        save("   ");
        assertEquals(activity.getString(R.string.messageEmptyName), latestToast());
        save("Home");
        save("HOME");
        // Names compare case-insensitively; the message quotes the new name, and the first row
        // keeps its own spelling.
        assertEquals("A location named HOME already exists", latestToast());
        assertEquals("Home", stored("HOME").getName());
    }

    @Test
    public void poorAccuracyAsksAndSavesOnlyOnYes() {
        grantLocation();
        startApp();
        giveGoodFixes(45.5, 9.25, 35f);
        save("Far");
        // A fix with 35 m accuracy asks before saving.
        assertEquals(activity.getString(R.string.messageNoGPSSignal), shadowOf(latestDialog()).getMessage().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        // Answering no on the dialog saves nothing.
        assertNull(stored("Far"));
        save("Far");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Saved", latestToast());
        // Answering yes saves the fix with its poor accuracy unchanged.
        assertEquals(35f, stored("Far").getAccuracy(), 0f);
    }

    @Test
    public void shareOpensChooserInDegreeFormat() {
        grantLocation();
        startApp();
        ApplicationCommonConfiguration.getInstance().setCoordinatesInDegrees(true);
        giveFix(45.5, -9.25, 8f);
        // 45.5 becomes 45 degrees, 30 minutes, 0 seconds, and -9.25 becomes -9, 15, 0 with the
        // sign on the degrees; the setting already applies to the next fix.
        assertEquals("45°30′0″", text(R.id.latitudeFieldMain));
        assertEquals("-9°15′0″", text(R.id.longitudeFieldMain));
        activity.findViewById(R.id.shareCoordinateButton).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text repeats the displayed strings.
        assertEquals("My current location: latitude 45°30′0″, longitude -9°15′0″", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void permissionAnswerStartsOrStopsListener() {
        startApp();
        // The start asks for the location permission with this request code, and the listener
        // waits for the answer.
        assertEquals(LocationPublisher.PERMISSION_ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(LocationPublisher.getInstance().isRunning());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        grantLocation();
        // One granted entry out of two is enough to start the listener, even with a request code
        // other than the one asked with.
        activity.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(LocationPublisher.getInstance().isRunning());
        giveFix(45.5, 9.25, 8f);
        assertEquals("45.5", text(R.id.latitudeFieldMain));
        // When every entry is denied the listener stops, so the next fix leaves the fields as they
        // were.
        activity.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(LocationPublisher.getInstance().isRunning());
        giveFix(46.5, 9.25, 8f);
        assertEquals("45.5", text(R.id.latitudeFieldMain));
        activity.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(LocationPublisher.getInstance().isRunning());
        // An empty result, as for a cancelled request, also stops it.
        activity.onRequestPermissionsResult(123, asked, new int[0]);
        assertFalse("cancelled request", LocationPublisher.getInstance().isRunning());
    }

    @Test
    public void premiumAutoNameAndDetectedName() throws Exception {
        payPremium();
        grantLocation();
        startApp();
        assertTrue(ApplicationCommonConfiguration.getInstance().isAdvancedVersion());
        Address address = new Address(Locale.US);
        address.setLocality("Milan");
        address.setThoroughfare("Via Roma");
        // The fragment's private geocoder is reached by reflection, and its shadow is set to
        // return this one address.
        Field geocoder = MainFragment.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Object fragment = activity.getFragmentManager().findFragmentByTag("Position");
        shadowOf((Geocoder) geocoder.get(fragment)).setFromLocation(Collections.singletonList(address));
        giveGoodFixes(45.5, 9.25, 8f);

        ((CheckBox) activity.findViewById(R.id.autoName)).setChecked(true);
        save("Home");
        save("");
        List<LocationInfo> saved = stored();
        String date = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
        // With auto name and an empty name field, the name is the date and time alone; with Home
        // it is Home_ followed by the date and time.
        assertTrue(saved.get(0).getName(), saved.get(0).getName().matches(date));
        assertTrue(saved.get(1).getName(), saved.get(1).getName().matches("Home_" + date));
        ((CheckBox) activity.findViewById(R.id.autoName)).setChecked(false);

        ((CheckBox) activity.findViewById(R.id.detectedNameCB)).setChecked(true);
        idle();
        // The detected name locks the name field and fills it with the locality, then the
        // thoroughfare.
        assertFalse(activity.findViewById(R.id.nameFieldMain).isEnabled());
        assertEquals("Milan, Via Roma", text(R.id.nameFieldMain));
        assertEquals("Detected name: Milan, Via Roma", text(R.id.detectedNameCB));
        activity.findViewById(R.id.saveCoordinateButton).performClick();
        idle();
        // Saving uses the detected name.
        assertNotNull(stored("Milan, Via Roma"));
    }

    @Test
    public void basicVersionUnchecksNameBoxesAndOffersUpgrade() {
        startApp();
        for (int box : new int[]{R.id.autoName, R.id.detectedNameCB}) {
            ((CheckBox) activity.findViewById(box)).setChecked(true);
            idle();
            // In the basic edition a box is unchecked as soon as it is checked, and the upgrade
            // dialog shows.
            assertFalse(((CheckBox) activity.findViewById(box)).isChecked());
            assertEquals(activity.getString(R.string.messageUpgradeRequired), shadowOf(latestDialog()).getMessage().toString());
            // Dismissing the dialog makes the next box's dialog the latest one.
            press(AlertDialog.BUTTON_NEGATIVE);
        }
    }
}
