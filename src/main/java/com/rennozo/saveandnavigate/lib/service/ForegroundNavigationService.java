/*
 * Runs voice navigation inside a foreground service. Each start builds a notification that opens
 * MainActivity, promotes the service to the foreground with it, and then tells the shared
 * VoiceNavigationListener to start navigating. Destroying the service tells the same listener to
 * stop. On Android O and later, a notification channel is created first, because the builder there
 * is keyed by channel id.
 */
package com.rennozo.saveandnavigate.lib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.activity.MainActivity;
import com.rennozo.saveandnavigate.lib.listeners.VoiceNavigationListener;

public class ForegroundNavigationService extends Service{
	public static String CHANNEL_NAME = "ForegroundNavigationService";
	@Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service only works when started, so clients cannot talk to
        // it through a binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Intent notificationIntent = new Intent(this, MainActivity.class);

        PendingIntent pendingIntent =
        		PendingIntent.getActivity(this, 315, notificationIntent, 0);

        NotificationCompat.Builder builder = null;
        // From Android O on, a notification without a registered channel is not shown, so the
        // channel is created before the builder that names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      	  NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
      	  int importance = NotificationManager.IMPORTANCE_DEFAULT;
      	  NotificationChannel channel = new NotificationChannel(CHANNEL_NAME,
      			    getString(R.string.useVoiceActive), importance);

      	  channel.setDescription(getString(R.string.useVoiceActive));

      	  manager.createNotificationChannel(channel);
      	  builder = new NotificationCompat.Builder(this, CHANNEL_NAME);
        } else {
      	  builder = new NotificationCompat.Builder(this);
        }
        Notification notification = builder.setContentIntent(pendingIntent)
                .setContentText(getString(R.string.useVoiceActive))
                .setSmallIcon(R.drawable.ic_flag)
                .build();


        // The service must be moved to the foreground with a visible notification before
        // navigation starts, so the system keeps it running while the app is in the background.
        startForeground(19737, notification);
        startNavigation();

        // START_STICKY asks the system to recreate the service after it is killed, which starts
        // navigation again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
    	// The listener is stopped before super.onDestroy so that navigation does not outlive the
    	// service.
    	VoiceNavigationListener.getInstance(getApplicationContext()).stopNavigation();
        super.onDestroy();
    }

    private void startNavigation() {
    	VoiceNavigationListener.getInstance(getApplicationContext()).startNavigation();    	
    }
}
