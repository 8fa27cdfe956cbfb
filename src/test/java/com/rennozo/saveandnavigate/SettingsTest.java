/*
 * Robolectric tests that change settings through the controls of the settings tab and check three
 * things: ApplicationCommonConfiguration returns the new value at once, the value is still there
 * after restart(), and other tabs format their data with it. Each test starts the app, opens the
 * tab and clicks or drags a control. It then restarts and reads the singleton, the tab manager's
 * map data or a row of the locations list again.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.fragments.ShowOnMapFragment;
import com.rennozo.saveandnavigate.lib.map.MapManager.MapAPI;
import com.rennozo.saveandnavigate.lib.map.MapManager.MapViewMode;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.vo.SharedMapStateVO;

import org.junit.Test;

public class SettingsTest extends AppTestBase {

    private ApplicationCommonConfiguration conf() {
        return ApplicationCommonConfiguration.getInstance();
    }

    private void openSettings() {
        selectTab(R.string.gotoConfig);
    }

    /**
     * Typed as CompoundButton so one helper serves both check boxes and radio buttons for
     * performClick and isChecked; a view of another type fails with ClassCastException.
     */
    private CompoundButton control(int id) {
        return activity.findViewById(id);
    }

    /** The text of a view in the first row of the locations list. */
    private String rowText(int id) {
        // Selects the locations tab first so the list is on screen whatever tab was open, for
        // instance right after openSettings or restart.
        selectTab(R.string.gotoLocationList);
        return rowText(0, id);
    }

    @Test
    public void settingIsStoredAndRestoredAtNextStart() throws Exception {
        // A location with 100 m accuracy gives the list row a distance to convert: 100 m is 100 /
        // 0.3048 = 328.08 ft, shown as 328 ft once metric units are off.
        store("Home", "45.5", "9.25", 100f, false);
        startApp();
        assertEquals("100 m", rowText(R.id.accuracyFieldViewItem));
        openSettings();
        control(R.id.metricsCheckBox).performClick();
        assertFalse(conf().getMetricUnits());
        restart();
        assertFalse(conf().getMetricUnits());
        assertEquals("328 ft", rowText(R.id.accuracyFieldViewItem));
    }

    @Test
    public void mapProviderAndModeDefaultsAndChoices() throws Exception {
        startApp();
        selectTab(R.string.gotoMap);
        // Before any choice the map tab gets Google and traffic mode, read back from what the tab
        // manager holds for ShowOnMapFragment.
        assertEquals(MapAPI.GOOGLE, data(ActionBarTabManager.MAP_MANAGER, MapAPI.class));
        assertEquals(MapViewMode.TRAFFIC, data(ActionBarTabManager.MAP_STATE, SharedMapStateVO.class).getViewMode());

        openSettings();
        control(R.id.mapYandex).performClick();
        assertEquals(MapAPI.YANDEX, conf().getDefaultMapApi());
        restart();
        // Picking Yandex leaves the stored map mode at traffic.
        assertEquals(MapViewMode.TRAFFIC, conf().getDefaultMapMode());
        selectTab(R.string.gotoMap);
        assertEquals(MapAPI.YANDEX, data(ActionBarTabManager.MAP_MANAGER, MapAPI.class));

        openSettings();
        control(R.id.mapGoogle).performClick();
        control(R.id.mapModeSatellite).performClick();
        restart();
        selectTab(R.string.gotoMap);
        assertEquals(MapAPI.GOOGLE, data(ActionBarTabManager.MAP_MANAGER, MapAPI.class));
        assertEquals(MapViewMode.SATELLITE, data(ActionBarTabManager.MAP_STATE, SharedMapStateVO.class).getViewMode());
    }

    /**
     * Reads a value the tab manager keeps for ShowOnMapFragment under the given key, cast to the
     * given type.
     */
    private <T> T data(String key, Class<T> type) {
        return ActionBarTabManager.getInstance().getData(key, type, ShowOnMapFragment.class);
    }

    @Test
    public void sliderSetsVoiceDelay() throws Exception {
        startApp();
        openSettings();
        SeekBar slider = activity.findViewById(R.id.voiceDelaySeekBar);
        // Loops until progress reaches 50, so the test does not depend on how far one key press
        // moves the bar.
        while (slider.getProgress() < 50) {
            // The user moves it with the arrow key.
            slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        // Progress 50 is stored as 65000 ms and the label shows it in seconds.
        assertEquals(65000, conf().getVoiceMinDelayMillis());
        assertEquals("Voice message every 65 s", text(R.id.configVoiceDelayLabel));
        restart();
        assertEquals(65000, conf().getVoiceMinDelayMillis());
        openSettings();
        // After restart the slider is set back from the stored delay, giving the same progress 50.
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.voiceDelaySeekBar)).getProgress());
    }

    @Test
    public void coordinatesFormatAndDatePatternInLabels() throws Exception {
        grantLocation();
        store("Home", "45.5", "9.25", 100f, false);
        startApp();
        assertEquals("45.5", rowText(R.id.latitudeFieldViewItem));
        // With the first date pattern the creation date starts with a four-digit year; the second
        // pattern, checked after the restart, puts the year last.
        assertTrue(rowText(R.id.creationDateFieldViewItem).matches("\\d{4}-\\d\\d-\\d\\d .*"));
        openSettings();
        control(R.id.coordinatePattern2).performClick();
        control(R.id.datePattern2).performClick();
        assertTrue(conf().isCoordinatesInDegrees());
        restart();
        // In degrees, 45.5 becomes 45 degrees and 0.5 × 60 = 30 minutes with no seconds left.
        assertEquals("45°30′0″", rowText(R.id.latitudeFieldViewItem));
        assertTrue(rowText(R.id.creationDateFieldViewItem).matches("\\d\\d-\\d\\d-\\d{4} .*"));
        selectTab(R.string.gotoDetectorScreen);
        giveFix(45.25, 9.5, 5);
        // The live fix on the detector screen uses the same format: 0.25 × 60 = 15 minutes.
        assertEquals("45°15′0″", text(R.id.latitudeFieldMain));
        selectTab(R.string.goto_add_location);
        // On the add tab the decimal latitude input is hidden and the degree, minute and second
        // inputs are shown instead.
        assertEquals(View.GONE, activity.findViewById(R.id.latitudeAreaModify).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.latitudeDegMinSecAreaModify).getVisibility());

        openSettings();
        control(R.id.coordinatePattern1).performClick();
        assertFalse(conf().isCoordinatesInDegrees());
        restart();
        assertEquals("45.5", rowText(R.id.latitudeFieldViewItem));
    }

    @Test
    public void controlsShowStoredValuesWhenTabOpensAgain() throws Exception {
        startApp();
        // Keep-screen-on is off by default, which matches the unchecked screenOnCheckBox below.
        assertEquals(0, keepScreenFlag());
        openSettings();
        assertTrue(control(R.id.saveEnergyCheckBox).isChecked());
        assertTrue(control(R.id.stopVoiceOnTabLeave).isChecked());
        assertTrue(control(R.id.metricsCheckBox).isChecked());
        assertFalse(control(R.id.screenOnCheckBox).isChecked());
        assertTrue(control(R.id.datePattern1).isChecked());
        assertTrue(control(R.id.coordinatePattern1).isChecked());
        // Clicking each control once flips every check box and moves each radio group off its
        // default option.
        int[] ids = {R.id.saveEnergyCheckBox, R.id.stopVoiceOnTabLeave, R.id.metricsCheckBox, R.id.screenOnCheckBox,
                R.id.mapYandex, R.id.mapModeSatellite, R.id.datePattern2, R.id.coordinatePattern2};
        for (int id : ids) {
            control(id).performClick();
        }
        selectTab(R.string.gotoHelp);
        restart();
        assertFalse(conf().isSaveEnergy());
        assertFalse(conf().isStopVoiceOnExit());
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, keepScreenFlag());
        openSettings();
        assertFalse(control(R.id.saveEnergyCheckBox).isChecked());
        assertFalse(control(R.id.stopVoiceOnTabLeave).isChecked());
        assertFalse(control(R.id.metricsCheckBox).isChecked());
        for (int id : new int[]{R.id.screenOnCheckBox, R.id.mapYandex, R.id.mapModeSatellite, R.id.datePattern2, R.id.coordinatePattern2}) {
            assertTrue(control(id).isChecked());
        }
    }

    /**
     * Masks the window flags down to one bit, so the result is either 0 or FLAG_KEEP_SCREEN_ON.
     */
    private int keepScreenFlag() {
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    @Test
    public void gpsSettingsButtonOpensLocationSettings() {
        startApp();
        openSettings();
        // Drops activities started earlier so getNextStartedActivity returns the one the button
        // starts.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.gpsSettings).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
