/*
 * Opens the system chooser with an email draft that requests sightseeing for the given location.
 * execute() builds a mailto ACTION_SENDTO intent with a fixed recipient and subject. It puts the
 * location's toString() into the claimSightText resource as the body and starts the chooser from
 * the stored context.
 */
package com.rennozo.saveandnavigate.lib.commands;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;

public class RequestLocationSightseeing implements Command{

	private LocationInfo locationInfo;

	private Context context;
	
	public RequestLocationSightseeing( Context context, LocationInfo locationInfo ) {
		super();
		this.context = context;
		this.locationInfo = locationInfo;
	}

	@Override
	public void execute() {
		String emailaddress = "contact@mail.example";
		String emailsubject = "Sightseeing request";
		
		Intent emailIntent = new Intent( Intent.ACTION_SENDTO, 
										 Uri.fromParts( "mailto", 
							                            emailaddress, 
							                            null ) );
		
		emailIntent.putExtra( Intent.EXTRA_SUBJECT, emailsubject );
		
		emailIntent.putExtra( Intent.EXTRA_TEXT, context.getString( R.string.claimSightText, locationInfo.toString() ) );
		
		String[] emailaddresses = { emailaddress }; 
		
		// The recipient is also passed as an EXTRA_EMAIL array, because some mail apps read that
		// extra rather than the mailto URI.
		emailIntent.putExtra( Intent.EXTRA_EMAIL, emailaddresses );

		context.startActivity( Intent.createChooser( emailIntent, "Sightseeing request" ) );
	}

	
}
