/*
 * Shuts the app down. It first stops both foreground services, then works through shared
 * singletons to finish the tracked activities, stop the location listeners and set the exit flag.
 * Last of all, it finishes the activity it was given. The services are stopped before the
 * activities and listeners go away.
 */
package com.rennozo.saveandnavigate.lib.commands;

import android.app.Activity;
import android.content.Intent;

import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.service.ForegroundNavigationService;
import com.rennozo.saveandnavigate.lib.service.ForegroundTrackingService;
import com.rennozo.saveandnavigate.lib.utils.ActivitiesManager;

public class ExitCommandImpl implements Command {

    private Activity activity;
    
    public ExitCommandImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        // Failures here are printed and swallowed, so the rest of the shutdown always proceeds.
        stopTrackingServices();
        LocationPublisher.getInstance().setAskingToEnableGPS();
        ActivitiesManager.getInstance().finishAllActivities();
        LocationPublisher.getInstance().stopAllListeners();
        // Set before finishing the current activity, so any code that checks the flag while the
        // activity closes already sees true.
        ApplicationCommonConfiguration.getInstance().setExitFlag(true);
        activity.finish();
    }

    private void stopTrackingServices() {
        try {
            Intent service = new Intent(activity, ForegroundTrackingService.class);
            activity.stopService(service);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
                
        // A separate try block ensures that a failure stopping the tracking service still lets the
        // navigation service be stopped.
        try {
            Intent service = new Intent(activity, ForegroundNavigationService.class);
            activity.stopService(service);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
