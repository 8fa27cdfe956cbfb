/*
 * Records a track's GPS points in the background as a foreground service subscribed to
 * LocationPublisher. onStartCommand posts the notification, finishes any track already being
 * recorded, and reads the track and sampling period from the intent extras. It then either marks
 * the track TRACKING and subscribes, or stops itself when no track arrived. Each fix is filtered
 * by elapsed time and by distance against accuracy, and accepted fixes are saved through TracksDAO
 * as numbered TrackLocation rows. stopTracking runs on every start and on destroy; it marks the
 * track FINISHED, closes the DAO and unsubscribes, so tracksDAO is non-null only while tracking.
 */
package com.rennozo.saveandnavigate.lib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.activity.MainActivity;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.entity.Track.TrackingState;
import com.rennozo.saveandnavigate.lib.entity.TrackLocation;
import com.rennozo.saveandnavigate.lib.geo.GeoCalculatorFactory;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.listeners.LocationSubscriber;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;

public class ForegroundTrackingService extends Service implements LocationSubscriber {
	public static String CHANNEL_NAME = "ForegroundTrackingService";
    private TracksDAO tracksDAO;

    private Track track;
    /**
     * The last accepted fix, which is the reference for the distance and accuracy filter; null
     * right after a start, so the first fix is never filtered by distance.
     */
    private Location previousPoint;
    /**
     * Time in milliseconds of the last saved fix; it starts at 0, so the first fix always passes
     * the period check.
     */
    private long lastUpdate;

    /**
     * Row id of the last saved point, set to -1 at start; only a positive id allows that point to
     * be replaced by a more accurate nearby fix.
     */
    private long lastSavedLocationId;
 
    /**
     * Used both as the point's order and in its name; onStartCommand does not reset it, so
     * numbering continues across starts of the same service instance.
     */
    private int pointCounter;
    /**
     * Minimum gap in milliseconds between saved fixes, taken from the start intent.
     */
    private int trackingPeriod;
    
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Intent notificationIntent = new Intent(this, MainActivity.class);

        PendingIntent pendingIntent =
        		PendingIntent.getActivity(this, 317, notificationIntent, 0);

        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      	  NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
      	  int importance = NotificationManager.IMPORTANCE_DEFAULT;
      	  NotificationChannel channel = new NotificationChannel(CHANNEL_NAME,
      			    getString(R.string.gotoTracking), importance);

      	  channel.setDescription(getString(R.string.gotoTracking));

      	  manager.createNotificationChannel(channel);
      	  builder = new NotificationCompat.Builder(this, CHANNEL_NAME);
        } else {
      	  builder = new NotificationCompat.Builder(this);
        }
        Notification notification = builder.setContentIntent(pendingIntent)
                .setContentText(getString(R.string.gotoTracking))
                .setSmallIcon(R.drawable.ic_flag)
                .build();


        startForeground(19739, notification);

        
        // A second start finishes the track being recorded and closes its DAO first.
        stopTracking();
        try {
        	// These are reset before the extras are read, so a new track never compares against,
        	// or deletes, a point from the previous one.
        	lastSavedLocationId = -1;
            previousPoint = null;
            // Any failure here, such as a null intent or a missing extra, is only logged, and
            // track keeps whatever value it had before.
            track = (Track)intent.getSerializableExtra(ActionBarTabManager.SELECTED_TRACK);
            trackingPeriod = (int)intent.getSerializableExtra(ActionBarTabManager.TRACKING_PERIOD);
        } catch(Exception e) {
        	e.printStackTrace();
        }

        // Tracking only begins when a track arrived; otherwise the service stops itself instead of
        // staying in the foreground with nothing to record.
        if(track != null) {
        	startTracking();        	
        } else {
        	this.stopSelf();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
    	stopTracking();
        super.onDestroy();
    }
    
    private void startTracking() {
    	tracksDAO = new TracksDAO(this.getApplicationContext());
    	tracksDAO.open();
    	track.setState(TrackingState.TRACKING);
    	tracksDAO.updateTrack(track);
    	LocationPublisher.getInstance().addLocationSubscriber(this);
    }
    
    
    private void stopTracking() {
    	if(tracksDAO != null) {
    		if(track != null) {
    			track.setState(TrackingState.FINISHED);
        		tracksDAO.updateTrack(track);    			
    		}
    		tracksDAO.close();
    		tracksDAO = null;
    	}

    	LocationPublisher.getInstance().removeLocationSubscriber(this);
    }

    @Override
	public void onLocationChanged(Location location) {
		// For example, with trackingPeriod 5000 and the last save at 10000 ms, a fix at 14000 ms
		// is ignored and one at 15001 ms is examined.
		if(System.currentTimeMillis() - lastUpdate > this.trackingPeriod) {
			boolean shouldSkip = false;
			
			if(previousPoint != null) {
                double distance = GeoCalculatorFactory.getDefaultCalculator().
                		getDistance(location.getLatitude(), location.getLongitude(),
                				previousPoint.getLatitude(), previousPoint.getLongitude());
                
                // The two fixes lie within one another's accuracy radius, so they count as the
                // same spot. If the new fix is more accurate and a saved row exists, that row is
                // deleted and the counter stepped back so the new fix takes its number. For
                // example, distance 8 m with accuracy 5 m against 20 m replaces the old point.
                if(distance < location.getAccuracy() || distance < previousPoint.getAccuracy()) {
                	if(location.getAccuracy() < previousPoint.getAccuracy() && lastSavedLocationId > 0) {
                		try {
                			tracksDAO.deleteTrackLocation(lastSavedLocationId);
                			pointCounter--;
                		} catch(Exception e) {
                			e.printStackTrace();
                		}
                	} else {  
        				shouldSkip = true;
        			}
				} else if(distance < location.getAccuracy() + previousPoint.getAccuracy()) {
					shouldSkip = true;
				}
			}
			
			if(!shouldSkip) {
				// lastUpdate changes only when a point is saved, so after a skipped fix the very
				// next fix is examined again at once.
				previousPoint = location;
	            lastUpdate = System.currentTimeMillis();
	            pointCounter++;
	            
	            TrackLocation trackLocation = new TrackLocation();
	            trackLocation.setLatitude(Double.toString(location.getLatitude()));
	            trackLocation.setLongitude(Double.toString(location.getLongitude()));
	            trackLocation.setAccuracy(location.getAccuracy());
	            // The name is the checkpoint label followed by the counter, so the third saved
	            // point gets the label with 3 appended.
	            trackLocation.setName(getString(R.string.checkPointLabel) + pointCounter);
	            trackLocation.setTrackId(track.getId());
	            trackLocation.setOrderInQueue(pointCounter);
	            
	            // The returned row id is kept so that this point can be replaced by a more
	            // accurate fix close to it.
	            lastSavedLocationId = tracksDAO.saveLocation(trackLocation);	
			}
		}
	}

	/**
	 * GPS availability changes do not affect recording.
	 */
	@Override
	public void onGPSAvailable() {
	}

	@Override
	public void onGPSUnavailable() {
	}
}
