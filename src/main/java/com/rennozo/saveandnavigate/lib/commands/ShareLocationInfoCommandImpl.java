/*
 * Shares a location as plain text through the system chooser. execute() fills the smsTemplate
 * resource with the name and both coordinates. Each coordinate is formatted by CommonUtils using
 * the global degrees-or-decimal setting from ApplicationCommonConfiguration. The text is sent as
 * EXTRA_TEXT of an ACTION_SEND intent, with shareSubject as both the subject and the chooser
 * title.
 */
package com.rennozo.saveandnavigate.lib.commands;

import android.content.Context;
import android.content.Intent;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;

public class ShareLocationInfoCommandImpl implements Command {

	private LocationInfo locationInfo;

	private Context context;
	
	public ShareLocationInfoCommandImpl( Context context, LocationInfo locationInfo ) {
		super();
		this.context = context;
		this.locationInfo = locationInfo;		
	}

	@Override
	public void execute() {
		// The template's placeholders are filled in the order name, latitude, longitude. Any
		// reordering in the string resource must match this argument order.
		final String locationText = context.getString( R.string.smsTemplate, 
				                                      locationInfo.getName(), 
				                                      CommonUtils.getInstance().getCoordinateLabel( locationInfo.getLatitudeNumValue(),
				                                    		                                        ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees() ),
				                                      CommonUtils.getInstance().getCoordinateLabel( locationInfo.getLongitudeNumValue(),
                                                                                                ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees() ) );
		
		Intent share = new Intent( android.content.Intent.ACTION_SEND );
		
		// The text/plain type decides which apps the chooser offers for the share.
		share.setType( "text/plain" );
		
		share.putExtra( android.content.Intent.EXTRA_SUBJECT, context.getString( R.string.shareSubject ) );
		     
		share.putExtra( android.content.Intent.EXTRA_TEXT, locationText );     

		context.startActivity( Intent.createChooser( share, context.getString( R.string.shareSubject ) ) );
	}
}
