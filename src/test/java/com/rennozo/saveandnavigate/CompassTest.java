/*
 * Checks the compass tab. With sensors added, the image rotates opposite to the reported heading.
 * The tip shows at low accuracy and hides at high accuracy, and once closed it stays hidden.
 * Without sensors, both the tip text and a toast report that sensors are missing. The sensor
 * helpers come from NavigationTest.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;

public class CompassTest extends AppTestBase {

    @Before
    public void resetSensors() {
        // The NavigationTest helpers keep sensor storage between tests, so it is reset before each
        // one.
        NavigationTest.resetSensorStorage();
    }

    private int tipVisibility() {
        return activity.findViewById(R.id.tipLayoutCompass).getVisibility();
    }

    @Test
    public void compassTurnsAgainstHeadingAndHidesTipAtHighAccuracy() {
        startApp();
        // Added after start but before the tab opens, so the compass finds the sensors when it is
        // shown.
        SensorManager sensors = NavigationTest.addSensors();
        selectTab(R.string.gotoCompass);
        assertEquals(activity.getString(R.string.rotatePhoneInfo), text(R.id.tipTextCompass));

        NavigationTest.turnPhone(sensors, 30, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(View.VISIBLE, tipVisibility());
        float[] m = new float[9];
        ((ImageView) activity.findViewById(R.id.compassImageView)).getImageMatrix().getValues(m);
        // A rotation matrix holds the cosine in MSCALE_X and the sine in MSKEW_Y, so atan2 gives
        // the angle; a heading of 30 must give -30 within half a degree.
        assertEquals(-30.0, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5);

        NavigationTest.turnPhone(sensors, 30, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals(View.GONE, tipVisibility());
        NavigationTest.turnPhone(sensors, 30, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(View.VISIBLE, tipVisibility());
        // After the close button, low accuracy no longer brings the tip back.
        activity.findViewById(R.id.closeTipButtonCompass).performClick();
        NavigationTest.turnPhone(sensors, 30, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(View.GONE, tipVisibility());
    }

    @Test
    public void compassWithoutSensorsSaysSo() {
        startApp();
        selectTab(R.string.gotoCompass);
        assertEquals(activity.getString(R.string.missingSensors), text(R.id.tipTextCompass));
        assertEquals(activity.getString(R.string.missingSensors), latestToast());
    }
}
