/*
 * Shows each new fix in three text views formatted by CommonUtils and keeps the latest fix for
 * getCurrentLocation. Latitude and longitude use the degrees setting from the shared
 * configuration. Accuracy is shown with a localized not-defined text passed in as well.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import android.content.Context;
import android.location.Location;
import android.widget.TextView;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;

public class SimpleLocationUpdater extends AbstractLocationSubscriber {
	private TextView latitudeField, longitudeField, accuracyField;
	/**
	 * Null until the first fix arrives.
	 */
	private Location savedLocation;
	private Context context;

	public SimpleLocationUpdater(Context context, TextView latitudeField,
			TextView longitudeField, TextView accuracyField) {
		super();
		this.context = context;
		this.latitudeField = latitudeField;
		this.longitudeField = longitudeField;
		this.accuracyField = accuracyField;
	}
	
	/** 
     * @see com.rennozo.saveandnavigate.lib.listeners.AbstractLocationSubscriber#onLocationChanged(android.location.Location)
     */
    @Override
    public void onLocationChanged(Location location) {
    	super.onLocationChanged(location);
    	savedLocation = location;
    	// The degrees setting is read again on every fix, so a change shows at the next update.
    	latitudeField.setText(CommonUtils.getInstance().getCoordinateLabel(location.getLatitude(),ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()));
    	longitudeField.setText(CommonUtils.getInstance().getCoordinateLabel(location.getLongitude(),ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()));
    	accuracyField.setText(CommonUtils.getInstance().getAccuracyLabel(location.getAccuracy(),context.getString(R.string.notDefined)));
    }
    
    /**
     * Returns the fix last shown, or null if none has arrived yet.
     */
    public Location getCurrentLocation(){
    	return savedLocation;
    }

   
}
