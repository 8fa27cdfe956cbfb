/*
 * Checks the navigation tab and the route logic behind it: the target's name, distance and
 * accuracy, the arrow turned by compass heading, the tips that list what is still missing, and
 * when a single target or a track point counts as reached. Sensor events come from the platform
 * test shadows through addSensors and turnPhone. Location fixes come either from giveFix or go
 * straight to TrackPathUpdater.onLocationChanged. The compass storage is static, so it is reset
 * before each test.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;

import com.rennozo.saveandnavigate.lib.commands.LibCommandFactory;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.entity.TrackLocation;
import com.rennozo.saveandnavigate.lib.geo.NorthDirectionPublisherFactory;
import com.rennozo.saveandnavigate.lib.listeners.TrackPathUpdater;
import com.rennozo.saveandnavigate.lib.vo.SensorsStorage;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

public class NavigationTest extends AppTestBase {

    /** The compass accuracies are kept in a static storage shared by all publishers. */
    @Before
    public void resetSensors() {
        // Without this reset, accuracies reported in an earlier test could carry over in the
        // static storage and change the calibration tip.
        resetSensorStorage();
    }

    static void resetSensorStorage() {
        // Replaces the private static field by reflection with a fresh, empty storage.
        ReflectionHelpers.setStaticField(NorthDirectionPublisherFactory.class, "storage", new SensorsStorage());
    }

    static LocationInfo place(String name, double latitude, double longitude, float accuracy) {
        // Built as a TrackLocation, so the same helper makes both single targets and track points;
        // the coordinates are stored as strings.
        LocationInfo location = new TrackLocation();
        location.setName(name);
        location.setLatitude(String.valueOf(latitude));
        location.setLongitude(String.valueOf(longitude));
        location.setAccuracy(accuracy);
        return location;
    }

    static SensorManager addSensors() {
        // Registers an accelerometer and a magnetometer on the shadow sensor manager; the tips
        // test, which skips this, reports missing sensors.
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        return manager;
    }

    /** The phone lies flat, its top turned by heading degrees east of north; accuracy as the magnetometer reports it. */
    static void turnPhone(SensorManager manager, float heading, int accuracy) {
        // Gravity along +z puts the screen face up. The field's horizontal part (-30 sin r, 30 cos
        // r) lies along the phone's top at heading 0, as (0, 30); at 30 degrees it is about (-15,
        // 26), so north lies 30 degrees counterclockwise of the top. The -40 z part is a downward
        // dip.
        double r = Math.toRadians(heading);
        for (Sensor sensor : manager.getSensorList(Sensor.TYPE_ALL)) {
            boolean gravity = sensor.getType() == Sensor.TYPE_ACCELEROMETER;
            float[] values = gravity ? new float[]{0, 0, 9.81f} : new float[]{(float) (-30 * Math.sin(r)), (float) (30 * Math.cos(r)), -40};
            for (SensorEventListener listener : shadowOf(manager).getListeners()) {
                // For the magnetometer, accuracy reaches every listener before its reading, so the
                // reading arrives with that calibration already known.
                if (!gravity) listener.onAccuracyChanged(sensor, accuracy);
            }
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
        }
    }

    private void navigateTo(LocationInfo start, Track track, boolean forward) {
        // The route is set before the tab opens; with no route set the tab shows an error instead.
        TrackPathUpdater.getInstance().setRoute(start, track, forward);
        LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();
        idle();
    }

    @Test
    public void navigationTabShowsTargetDistanceAndArrow() {
        grantLocation();
        startApp();
        SensorManager sensors = addSensors();
        navigateTo(place("Home", 50.0, 14.001, 5f), null, true);
        assertEquals("Navigation", selectedTab());
        assertEquals("Home", text(R.id.nameFieldNavigation));
        assertEquals("5 m", text(R.id.locationAccuracyNavigation));
        // Before any fix, distance and current accuracy read Unknown.
        assertEquals("Unknown", text(R.id.distanceFieldNavigation));
        assertEquals("Unknown", text(R.id.currentAccuracyNavigation));

        giveFix(50.0, 14.0, 8f);
        // 0.001 degrees of longitude at latitude 50 is about 111 320 × cos 50° × 0.001 ≈ 71.6 m,
        // shown rounded as 72 m.
        assertEquals("72 m", text(R.id.distanceFieldNavigation));
        assertEquals("8 m", text(R.id.currentAccuracyNavigation));
        turnPhone(sensors, 30, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        // The arrow is the first child of the layout; its rotation is read from the view's private
        // field.
        View arrow = ((LinearLayout) activity.findViewById(R.id.navigationArrowLayoutNavigation)).getChildAt(0);
        // bearing east (90) less heading 30
        assertEquals(60f, ReflectionHelpers.<Float>getField(arrow, "rotation"), 0.5f);
    }

    @Test
    public void tipsSayWhatIsMissingAndCloseButtonHidesThem() {
        startApp();
        navigateTo(place("Home", 50.0, 14.001, 5f), null, true);
        // Without the sensors and without location permission both tips show, each prefixed with "
        // * " and separated by a blank line.
        assertEquals(" * " + activity.getString(R.string.missingSensors) + "\n\n * " + activity.getString(R.string.mainTipPermissions),
                text(R.id.tipTextNavigation));
        activity.findViewById(R.id.closeTipButtonNavigation).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tipLayoutNavigation).getVisibility());
    }

    @Test
    public void tipAsksForCalibrationAndFixUntilBothAreThere() {
        grantLocation();
        startApp();
        SensorManager sensors = addSensors();
        navigateTo(place("Home", 50.0, 14.001, 5f), null, true);
        assertEquals(" * " + activity.getString(R.string.rotatePhoneInfo) + "\n\n * " + activity.getString(R.string.messageWaitUntilDetectection),
                text(R.id.tipTextNavigation));
        turnPhone(sensors, 0, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        // The calibration part empties but its separator stays, so the text starts with the blank
        // line.
        assertEquals("\n\n * " + activity.getString(R.string.messageWaitUntilDetectection), text(R.id.tipTextNavigation));
        giveFix(50.0, 14.0, 8f);
        // With calibration and a fix, nothing is left and the whole tip layout hides.
        assertEquals("", text(R.id.tipTextNavigation));
        assertEquals(View.GONE, activity.findViewById(R.id.tipLayoutNavigation).getVisibility());
    }

    @Test
    public void withoutTargetTheTabShowsAnError() {
        startApp();
        LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();
        idle();
        // With no route the error toast shows and the app stays usable, as the compass tab still
        // opens.
        assertEquals(activity.getString(R.string.errorHappend), latestToast());
        selectTab(R.string.gotoCompass);
        assertEquals("Compass", selectedTab());
    }

    @Test
    public void trackRouteStepsToNextPointAndArrivesAtItsEnd() {
        grantLocation();
        startApp();
        Track track = new Track();
        track.setPoints(Arrays.asList((TrackLocation) place("P0", 50.0, 14.0, 5f),
                (TrackLocation) place("P1", 50.001, 14.0, 5f), (TrackLocation) place("P2", 50.002, 14.0, 5f)));
        navigateTo(track.getPoints().get(0), track, true);
        // This fix is about 7 m east of P0, within 8 + 5 m, so P0 counts as reached and the target
        // moves on to P1.
        giveFix(50.0, 14.0001, 8f);
        assertEquals("P1", text(R.id.nameFieldNavigation));
        TrackPathUpdater path = TrackPathUpdater.getInstance();
        path.onLocationChanged(fix(50.00111, 14.0, 8f)); // 12 m off P1: within 8 + 5 m
        assertEquals("P2", path.getCurrentLocation().getName());
        path.onLocationChanged(fix(50.00214, 14.0, 8f)); // 15.6 m off P2: too far
        assertEquals("P2", path.getCurrentLocation().getName());
        assertFalse(path.isArrived());
        path.onLocationChanged(fix(50.002, 14.0, 8f));
        // P2 is the last point, so reaching it sets arrived and keeps P2 as the target.
        assertTrue(path.isArrived());
        assertEquals("P2", path.getCurrentLocation().getName());
        path.onLocationChanged(fix(50.0025, 14.0, 8f));
        // Moving about 56 m away clears arrived again.
        assertFalse(path.isArrived());

        // Going backward from P1, a fix on P1 moves the target to the previous point, P0.
        path.setRoute(track.getPoints().get(1), track, false);
        path.onLocationChanged(fix(50.001, 14.0, 8f));
        assertEquals("P0", path.getCurrentLocation().getName());
    }

    @Test
    public void singleTargetIsReachedWithinFixAccuracyAndTwentyMetres() {
        TrackPathUpdater path = TrackPathUpdater.getInstance();
        path.setRoute(place("Home", 50.0, 14.0, 5f), null, true);
        // A single target's limit is the fix accuracy capped at 20 m, without the target's own 5 m
        // accuracy.
        path.onLocationChanged(fix(50.0002, 14.0, 30f)); // 22 m: within the accuracy, over 20 m
        assertFalse(path.isArrived());
        // A track point would pass here, since 11 m is within 10 + 5 m; the single target fails.
        path.onLocationChanged(fix(50.0001, 14.0, 10f)); // 11 m: over the accuracy
        assertFalse(path.isArrived());
        path.onLocationChanged(fix(50.0001, 14.0, 12f));
        assertTrue(path.isArrived());
        // About 33 m away clears arrived.
        path.onLocationChanged(fix(50.0003, 14.0, 12f));
        assertFalse(path.isArrived());
    }

    private static Location fix(double latitude, double longitude, float accuracy) {
        // A bare platform Location, handed straight to the updater in the route tests.
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        return location;
    }
}
