/*
 * Shows a modal dialog listing a location's latitude, longitude and name. execute() joins label
 * resources and CommonUtils-formatted coordinates into one message, using the degrees setting from
 * ApplicationCommonConfiguration. A single neutral button closes the dialog.
 */
package com.rennozo.saveandnavigate.lib.commands;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;

public class ShowLocationInfoDialogCommandImpl implements Command {

	private LocationInfo locationInfo;

	private Context context;
	
	public ShowLocationInfoDialogCommandImpl( Context context, LocationInfo locationInfo ) {
		super();
		this.context = context;
		this.locationInfo = locationInfo;		
	}

	@Override
	public void execute() {
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		
		// Each label is appended directly before its value with no separator, so any spacing or
		// line breaks must come from the label strings themselves.
		final StringBuffer buff = new StringBuffer( context.getString( R.string.latitudeLabel ) )
					.append( CommonUtils.getInstance().getCoordinateLabel( locationInfo.getLatitudeNumValue(),
																			ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees() ) )
					.append( context.getString( R.string.longitudeLabel ) )
					.append( CommonUtils.getInstance().getCoordinateLabel( locationInfo.getLongitudeNumValue(),
																		ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees() ) )
					.append( context.getString( R.string.nameLabel ) )
					.append( locationInfo.getName() );
		
		// setCancelable(false) stops back presses and outside taps from dismissing the dialog. The
		// OK button, which cancels it, is the only way out.
		builder.setMessage( buff.toString() )
				.setCancelable( false )
				.setNeutralButton( context.getString( R.string.dialogOkButtonLabel ), 
					new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int id ) {
							dialog.cancel();
						}
					 } );

		AlertDialog alert = builder.create();
		
		alert.show();
	}
}
