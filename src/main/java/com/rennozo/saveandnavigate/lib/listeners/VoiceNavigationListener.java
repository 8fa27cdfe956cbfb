/*
 * Speaks navigation hints toward a target LocationInfo while the user moves. onLocationChanged
 * keeps a short list of recent fixes. Once the configured minimum delay since the last speech has
 * passed, it may warn about low battery or poor GPS accuracy and, given at least three stored
 * fixes, speak the distance and turn direction before clearing the list. startNavigation must run
 * first: it subscribes this object and TrackPathUpdater to LocationPublisher, subscribes to
 * TrackPathUpdater's path events and creates the TextToSpeech engine; stopNavigation and destroy
 * undo these steps. One shared instance is kept per Context.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.config.LibApplicationConfiguration;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.geo.GeoCalculatorFactory;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VoiceNavigationListener extends AbstractLocationSubscriber implements TrackPathSubscriber {
    /**
     * Cap on stored fixes; adding a sixth drops the oldest.
     */
    private static final int MAX_PATH_LOCATIONS_SIZE = 5;
    private static final byte BATTERY_WARN_LEVEL = 10;
    /**
     * Below this percentage the low battery warning repeats on every cycle that passes the delay
     * check, not just on new lows.
     */
    private static final byte BATTERY_CRITICAL_LEVEL = 4;
    /**
     * Turns whose computed value is at most this many degrees are spoken as straight ahead.
     */
    private static final byte STRAIGHT_FORWARD_DEGREES = 5;
    private IntentFilter batteryFilter;
    /**
     * Lowest battery percentage already warned about, reset to BATTERY_WARN_LEVEL while the
     * battery is above it; for example with 10 stored, a reading of 9 warns and stores 9, a second
     * 9 stays silent, and 8 warns again.
     */
    private byte batteryLevel;
    private TextToSpeech textToSpeech;
    private Context context;
    private LocationInfo locationInfo = null;
    /**
     * Recent fixes, oldest first; cleared after each navigation phrase and on stopNavigation.
     */
    private List<Location> pathLocations = new ArrayList<>();
    private static VoiceNavigationListener instance = null;
    /**
     * Time of the last spoken cycle in milliseconds; onLocationChanged says nothing until the
     * configured minimum delay has passed since then.
     */
    private long lastSpeechTime;
    /**
     * Set only by a successful TextToSpeech init; the speak and stop calls outside onInit check it
     * so nothing reaches an engine that is still initializing.
     */
    private boolean speechInitialized;

    private VoiceNavigationListener(Context context) {
        this.context = context;
        this.batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.batteryLevel = BATTERY_WARN_LEVEL;
    }

    /**
     * Replaces the shared instance when a different non-null Context is given, destroying the old
     * one first so its subscriptions and speech engine are released; a null context returns
     * whatever instance exists, which may be null.
     */
    public synchronized static VoiceNavigationListener getInstance(Context context) {
        if (context != null && (instance == null || context != instance.getContext())) {
            if (instance != null) instance.destroy();

            instance = new VoiceNavigationListener(context);
        }
        return instance;
    }


    public synchronized Context getContext() {
        return context;
    }


    public synchronized void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        // Nothing is recorded or spoken until a target is set, or once TrackPathUpdater reports
        // arrival.
        if(locationInfo==null||TrackPathUpdater.getInstance().isArrived())return;

        //add the location if it moved farther than its accuracy,
        //or if the previous location has the poor accuracy
        //and current has accuracy better than minimum
        if(!pathLocations.isEmpty()) {
            Location previousLocation = pathLocations.get(pathLocations.size()-1);
            double distance = GeoCalculatorFactory.getDefaultCalculator().getDistance(location.getLatitude(), location.getLongitude(),
                    previousLocation.getLatitude(), previousLocation.getLongitude());


            // For example, a fix 8 m from the last one with accuracy 10 m is dropped as noise.
            if(distance>location.getAccuracy()||(previousLocation.getAccuracy() > LibApplicationConfiguration.GPS_MAX_ACCURACY && location.getAccuracy() < LibApplicationConfiguration.GPS_MAX_ACCURACY)) {
                this.pathLocations.add(location);
                if (pathLocations.size() > MAX_PATH_LOCATIONS_SIZE) pathLocations.remove(0);
            }
        }else{
            this.pathLocations.add(location);
        }

        // Battery and accuracy warnings and the navigation phrase all share one minimum delay
        // since the last speech.
        if (System.currentTimeMillis() - this.lastSpeechTime > ApplicationCommonConfiguration.getInstance().getVoiceMinDelayMillis()) {
            Location fromLoc = null;
            boolean speech = false;
            byte batteryLevel = getBatteryPercentage();
            if(batteryLevel>BATTERY_WARN_LEVEL){
                this.batteryLevel = BATTERY_WARN_LEVEL;
            }else {
                batteryWarning(batteryLevel);
                // The delay restarts whenever the battery is at or below the warn level, even when
                // batteryWarning stays silent.
                this.lastSpeechTime = System.currentTimeMillis();
            }
            if (location.getAccuracy() > LibApplicationConfiguration.GPS_MAX_ACCURACY) {
                accuracyWarning();
                this.lastSpeechTime = System.currentTimeMillis();
            }
            // A direction needs at least three stored fixes: one to stand at and earlier ones to
            // show where the user came from.
            if (this.pathLocations.size() > 2) {
                int index = this.pathLocations.size() - 1;
                fromLoc = this.pathLocations.get(index);
                index--;
                // With a full list, an inaccurate newest fix preceded by an accurate one is
                // swapped for it; with p0..p4, fromLoc moves from p4 to p3 and the trailing point
                // is sought from p2.
                if(pathLocations.size()>MAX_PATH_LOCATIONS_SIZE-1&& fromLoc.getAccuracy()>LibApplicationConfiguration.GPS_MAX_ACCURACY&& this.pathLocations.get(index).getAccuracy()<LibApplicationConfiguration.GPS_MAX_ACCURACY){
                    fromLoc = this.pathLocations.get(index);
                    index--;
                }

                Location toLocation = this.pathLocations.get(index);

                // Steps back one more fix if it is at least as accurate, giving a longer baseline
                // for the travel direction.
                if(index>0 && this.pathLocations.get(index-1).getAccuracy()<=toLocation.getAccuracy()){
                    index--;
                    toLocation = this.pathLocations.get(index);
                }

                // An inaccurate trailing fix is replaced by the nearest earlier accurate one; if
                // none exists it is kept.
                if(toLocation.getAccuracy()>LibApplicationConfiguration.GPS_MAX_ACCURACY) {
                    while (index>0){
                        index--;
                        if(this.pathLocations.get(index).getAccuracy()<LibApplicationConfiguration.GPS_MAX_ACCURACY) {
                            toLocation = this.pathLocations.get(index);
                            break;
                        }
                    }
                }

                speakNavigationInfo(fromLoc, toLocation);
                this.lastSpeechTime = System.currentTimeMillis();
                speech = true;
            }
            if (speech) {
                // The next phrase therefore waits for three fresh fixes.
                this.pathLocations.clear();
            }
        }
    }

    public synchronized void startNavigation() {

        // Stopping first drops subscriptions from an earlier call and empties the stored path.
        stopNavigation();
        // The target starts as TrackPathUpdater's current location; onTargetLocationChanged
        // replaces it later.
        this.locationInfo = TrackPathUpdater.getInstance().getCurrentLocation();
        LocationPublisher.getInstance().addLocationSubscriber(this);
        // TrackPathUpdater needs fixes too, as onLocationChanged reads its arrival state.
        LocationPublisher.getInstance().addLocationSubscriber(TrackPathUpdater.getInstance());

        TrackPathUpdater.getInstance().addSubscriber(this);

        // The engine is created once and reused; init runs asynchronously, and on failure the
        // field is nulled so the next startNavigation tries again.
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        speechInitialized = true;
                        textToSpeech.setLanguage(Locale.getDefault());
                        textToSpeech.speak(getContext().getString(R.string.voiceTurnOn), TextToSpeech.QUEUE_FLUSH, null);
                    } else {
                        textToSpeech = null;
                    }
                }
            });
        } else {
            if(speechInitialized){
                textToSpeech.speak(getContext().getString(R.string.voiceTurnOn), TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    public synchronized void stopNavigation() {
        try {
            LocationPublisher.getInstance().removeLocationSubscriber(this);
            TrackPathUpdater.getInstance().removeSubscriber(this);
            // TrackPathUpdater stays on the publisher while other subscribers still depend on it.
            if(!TrackPathUpdater.getInstance().hasSubscribers()){
                LocationPublisher.getInstance().removeLocationSubscriber(TrackPathUpdater.getInstance());
            }
            this.pathLocations.clear();
            if (speechInitialized) {
                textToSpeech.stop();
            }
        }catch (Exception e){
            // Failures are printed and swallowed, so destroy still goes on to shut the engine
            // down.
            e.printStackTrace();
        }
    }

    public synchronized void destroy(){
        try {
            stopNavigation();


            // Shutting down and resetting the flag makes the next startNavigation build a fresh
            // engine.
            if (textToSpeech != null) {
                textToSpeech.shutdown();
                textToSpeech = null;
                this.speechInitialized = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLeavePoint() {
    }


    private void speakNavigationInfo(final Location fromLocation, final Location toLocation) {
        if (speechInitialized) {
            // Distance is measured from the chosen standing point to the target, not from the
            // newest fix.
            double distance = GeoCalculatorFactory.getDefaultCalculator().getDistance(fromLocation.getLatitude(), fromLocation.getLongitude(), this.locationInfo.getLatitudeNumValue(), this.locationInfo.getLongitudeNumValue());
            StringBuilder sb = new StringBuilder(getContext().getString(R.string.voiceGeneralInfo, CommonUtils.getInstance().getDistanceLabel(distance),this.locationInfo.getName()));
            // The result is the target bearing minus the bearing back to the earlier fix, so a
            // target straight ahead yields about 180 or -180 once normalized.
            double degrees = angleBetween(this.locationInfo, fromLocation, toLocation);
            while (degrees > 180) {
                degrees -= 360.0f;
            }
            while (degrees < -180) {
                degrees += 360.0f;
            }
            // Negative means the target lies clockwise of the heading; heading north (bearing back
            // 180) with target east (90) gives -90, right, value 90; target west gives -270,
            // normalized to 90, left, value 180-90 = 90; straight ahead gives 180 and value 0.
            boolean right = degrees < 0;

            int value = (int) degrees;
            if (right) {
                value += 180;
            } else {
                value = 180 - value;
            }

            if (Math.abs(value) <= STRAIGHT_FORWARD_DEGREES) {
                sb.append(getContext().getString(R.string.voiceStraightForward));
            } else if (right) {
                sb.append(getContext().getString(R.string.voiceTurnRight, String.valueOf(value)));
            } else {
                sb.append(getContext().getString(R.string.voiceTurnLeft, String.valueOf(value)));
            }

            // QUEUE_ADD lets the phrase follow any battery or accuracy warning queued in the same
            // cycle.
            textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, null);

        }else{
            // The caller still records the speech time and clears the path after this toast.
            Toast.makeText(getContext(),"Voice engine is not initialized!",Toast.LENGTH_SHORT).show();
        }
    }

    private void speakArrivedInfo() {
        if (speechInitialized) {
            textToSpeech.speak(getContext().getString(R.string.voiceArrived), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    private void batteryWarning(byte batteryLevel) {
        if (this.batteryLevel > batteryLevel || batteryLevel < BATTERY_CRITICAL_LEVEL) {
            this.batteryLevel = batteryLevel;
            if (speechInitialized) {
                textToSpeech.speak(getContext().getString(R.string.voiceLowBattery), TextToSpeech.QUEUE_ADD, null);
            }
        }
    }

    private void accuracyWarning() {
        if (speechInitialized) {
            textToSpeech.speak(getContext().getString(R.string.voiceLowAccuracy), TextToSpeech.QUEUE_ADD, null);
        }
    }

    private byte getBatteryPercentage() {
        // Registering a null receiver just returns the sticky battery broadcast, so nothing has to
        // be unregistered.
        Intent batteryStatus = getContext().registerReceiver(null, batteryFilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example level 45 on scale 50 gives 90.0, cast to 90.
        float batteryPct = level / (float) scale * 100;
        return (byte) batteryPct;
    }

    private double angleBetween(LocationInfo toLocationInfo, Location fromLocation, Location pathLocation) {
        // Bearings come from atan2(dLon, dLat) on degree differences, measured from north toward
        // east. dLon is scaled by cos(latitude), as a degree of longitude shrinks with latitude.
        double lonScale = Math.cos(Math.toRadians(fromLocation.getLatitude()));
        double angle1 = Math.atan2((toLocationInfo.getLongitudeNumValue() - fromLocation.getLongitude()) * lonScale, toLocationInfo.getLatitudeNumValue() - fromLocation.getLatitude());
        double angle2 = Math.atan2((pathLocation.getLongitude() - fromLocation.getLongitude()) * lonScale, pathLocation.getLatitude() - fromLocation.getLatitude());
        return Math.toDegrees(angle1 - angle2);

    }


    @Override
    public void onTargetLocationChanged(LocationInfo locationInfo) {
        setLocationInfo(locationInfo);
    }

    @Override
    public void onArrive() {
        // Restarting the timer holds back any other phrase for the minimum delay after the arrival
        // message.
        this.lastSpeechTime = System.currentTimeMillis();
        speakArrivedInfo();
    }

}
