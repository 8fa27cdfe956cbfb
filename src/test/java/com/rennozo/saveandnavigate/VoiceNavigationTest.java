/*
 * Robolectric tests of spoken navigation. startVoice must run first: it opens navigation with a
 * route to Home and presses the voice toggle. It then builds the ForegroundNavigationService from
 * the intent that press started, finishes its TextToSpeech setup and fills the tts and service
 * fields. Fixes then arrive through walk, one per simulated second, and each test checks what was
 * said through the shadow of that TextToSpeech.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ToggleButton;

import com.rennozo.saveandnavigate.lib.commands.LibCommandFactory;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.converters.GPXConverterImpl;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.listeners.TrackPathUpdater;
import com.rennozo.saveandnavigate.lib.service.ForegroundNavigationService;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

public class VoiceNavigationTest extends AppTestBase {
    private TextToSpeech tts;
    private ServiceController<ForegroundNavigationService> service;

    private void battery(int percent) {
        // The broadcast is sent sticky, so a receiver registered later still gets the last level.
        // With a scale of 100, percent is the level as it stands, so 80 means 80%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private Intent stoppedService() {
        // Robolectric gives null when no service was stopped, which
        // leavingNavigationStopsVoiceWhenSoConfigured checks with assertNull.
        Intent stopped = shadowOf(app).getNextStoppedService();
        clearStoppedServices();
        return stopped;
    }

    /** Opens navigation to Home (0, 0.01), switches voice on and lets the host run the service. */
    private void startVoice() {
        grantLocation();
        startApp();
        battery(80);
        TrackPathUpdater.getInstance().setRoute(NavigationTest.place("Home", 0.0, 0.01, 10f), null, true);
        LibCommandFactory.createGotoTabCommand(R.string.gotoNavigation).execute();
        idle();
        clearStoppedServices();
        ((ToggleButton) activity.findViewById(R.id.useVoiceButtonNavigation)).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundNavigationService.class.getName(), started.getComponent().getClassName());
        servicesRunning(ForegroundNavigationService.class);
        // Robolectric only records a started service, so the test creates it and delivers the
        // start command itself, with flags 0 and start id 1.
        service = Robolectric.buildService(ForegroundNavigationService.class, started).create().startCommand(0, 1);
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric never finishes engine setup, so onInit is called by hand with SUCCESS before
        // anything can be spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** A fix a second after the last one (the host hands on at most one fix per 500 ms). */
    private void walk(double latitude, double longitude, float accuracy) {
        wait(1);
        giveFix(latitude, longitude, accuracy);
    }

    private List<String> spoken() {
        return shadowOf(tts).getSpokenTextList();
    }

    private String last() {
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void voiceToggleRunsServiceThatSpeaksDirections() {
        startVoice();
        assertEquals("Voice navigation turned on.", last());
        walk(0, 0, 5);
        walk(0.001, 0, 5);
        walk(0.002, 0, 5);
        // After heading north along longitude 0 to (0.002, 0), Home at (0, 0.01) lies east and a
        // little south, about 1.1 km off. That puts it just over 90 degrees to the right.
        assertEquals("Home is 1135 m away. Turn right 102 degrees.", last());
        TrackPathUpdater.getInstance().setRoute(NavigationTest.place("Park", 51.012, 0.0158, 10f), null, true);
        wait(16);
        walk(51, 0, 5);
        walk(51.001, 0, 5);
        walk(51.002, 0, 5); // north at 51 degrees; Park lies north-east (bearing 45)
        assertEquals("Park is 1571 m away. Turn right 45 degrees.", last());

        ((ToggleButton) activity.findViewById(R.id.useVoiceButtonNavigation)).performClick();
        // The toggle only records a stop request; destroy runs the service's teardown, after which
        // its speech engine is expected to be stopped.
        assertEquals(ForegroundNavigationService.class.getName(), stoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void speaksAtMinimumDelayWarnsAndAnnouncesArrival() {
        ApplicationCommonConfiguration.getInstance().setVoiceMinDelayMillis(10000);
        startVoice();
        walk(0, 0.001, 5);
        walk(0, 0.002, 5);
        walk(0, 0.003, 5); // east, straight to Home
        assertEquals("Home is 779 m away. Go straight ahead.", last());
        walk(0, 0.004, 5);
        walk(0, 0.005, 5);
        walk(0, 0.006, 5);
        // Two phrases so far: the turn-on message and the first direction. The 10 s minimum holds
        // back speech for the next three fixes, which come 1 s apart.
        assertEquals(2, spoken().size());
        wait(7);
        // The direction at 0.003 was spoken at time t. Three walks and wait(7) reach t+10, and
        // this walk's own second makes t+11, past the 10 s minimum.
        walk(0, 0.0065, 5);
        // Home is now 0.0035 degrees of longitude away at the equator, about 390 m, half the 779 m
        // that 0.007 degrees gave earlier.
        assertEquals("Home is 390 m away. Go straight ahead.", last());

        wait(10);
        walk(0, 0.0066, 30);
        assertEquals("Low GPS accuracy.", last());
        battery(9);
        // The fixes fall at longitudes 0.0067, 0.0068 and 0.0069, each 11 s after the last, yet
        // the 9% warning is expected only once.
        for (int i = 7; i < 10; i++) {
            wait(10);
            walk(0, i / 10000.0 + 0.006, 5);
        }
        assertEquals(1, Collections.frequency(spoken(), "Battery is low."));
        battery(3);
        wait(10);
        walk(0, 0.0071, 5);
        assertEquals(2, Collections.frequency(spoken(), "Battery is low."));

        // This fix is 0.00005 degrees, about 5.6 m, short of Home, with an accuracy of 15 m.
        walk(0, 0.00995, 15);
        assertEquals("You have arrived.", last());
    }

    @Test
    public void gpxTrackWithoutAccuracyIsSteppedToItsEndAndArrivalSpoken() throws Exception {
        startVoice();
        Track track = new GPXConverterImpl().parseData(("<gpx><trk><name>Walk</name><trkseg><trkpt lat=\"0\" lon=\"0.02\"/>"
                + "<trkpt lat=\"0\" lon=\"0.021\"/><trkpt lat=\"0\" lon=\"0.022\"/></trkseg></trk></gpx>").getBytes()).getTracks().get(0);
        TrackPathUpdater.getInstance().setRoute(track.getPoints().get(0), track, true);
        walk(0, 0.02003, 5); // 3.3 m off #1, which has no accuracy: within 5 + 0 m
        assertEquals("#2", text(R.id.nameFieldNavigation));
        walk(0, 0.02106, 5); // 6.7 m off #2: too far
        assertEquals("#2", text(R.id.nameFieldNavigation));
        // Standing on #2 and then on #3, the last point, steps the target through to the end of
        // the track.
        walk(0, 0.021, 5);
        walk(0, 0.022, 5);
        assertEquals("#3", text(R.id.nameFieldNavigation));
        assertTrue(TrackPathUpdater.getInstance().isArrived());
        assertEquals("You have arrived.", last());
    }

    /**
     * Advances the main looper's fake clock by whole seconds and runs each task that falls due;
     * this is how time passes between fixes.
     */
    private void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void leavingNavigationStopsVoiceWhenSoConfigured() {
        startVoice();
        selectTab(R.string.gotoNavigation);
        // Selecting the tab already shown stops nothing, while leaving for the compass stops the
        // service.
        assertNull(stoppedService());
        selectTab(R.string.gotoCompass);
        assertEquals(ForegroundNavigationService.class.getName(), stoppedService().getComponent().getClassName());

        // With stopping turned off, returning to navigation and leaving again for help stops
        // nothing.
        ApplicationCommonConfiguration.getInstance().setStopVoiceOnExit(false);
        selectTab(R.string.gotoNavigation);
        selectTab(R.string.gotoHelp);
        assertNull(stoppedService());
    }
}
