/*
 * Validates a LocationInfo and stores it as a new named location, giving feedback through toasts
 * or a confirmation dialog. execute() checks conditions in this order. First come missing
 * coordinates, where the toast explains whether GPS is off, detection is still running or
 * permissions are missing. Next comes an empty name. Last, when checkSignal is set, it checks
 * whether GPS is unavailable or the fix is too coarse. Only when every check passes, or after the
 * user confirms the dialog, does saveLocation() run. That method refuses a name the DAO already
 * holds.
 */
package com.rennozo.saveandnavigate.lib.commands;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.LibApplicationConfiguration;
import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.utils.StringUtils;

public class SaveLocationCommandImpl implements Command {

	private LocationInfo locationInfo;

	private Context context;
	
	private LocationInfoDAO locationInfoDAO;
	
	private boolean checkSignal;
	
	public SaveLocationCommandImpl( Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO, boolean checkSignal ) {
		super();
		this.context = context;
		this.locationInfo = locationInfo;
		this.locationInfoDAO = locationInfoDAO;
		this.checkSignal = checkSignal;
	}

	@Override
	public void execute() {
		// If either coordinate is empty, no fix has arrived yet, and nothing is saved. The three
		// branches below only choose which hint to show, and the GPS-off branch also flags the
		// shared LocationPublisher as asking to enable GPS.
		if(  StringUtils.isEmpty( locationInfo.getLatitude() ) 
				|| StringUtils.isEmpty( locationInfo.getLongitude() ) ){
			
			if( !LocationPublisher.getInstance().isGPSProviderEnabled() ){
				LocationPublisher.getInstance().setAskingToEnableGPS();
				Toast.makeText( context, 
						context.getString( R.string.messageEmptyCoordinateWithGPSDisabled ), 
						Toast.LENGTH_SHORT )
						.show();
			}
			else if( LocationPublisher.getInstance().hasLocationsPermissions() ) {
				Toast.makeText( context, 
								context.getString( R.string.messageWaitUntilDetectection ), 
								Toast.LENGTH_SHORT )
								.show();
			} else {
				Toast.makeText( context, 
						 		context.getString( R.string.mainTipPermissions ), 
				 				Toast.LENGTH_SHORT )
				 				.show();
			}
		}
		else if( StringUtils.isEmpty( locationInfo.getName() )) {
			Toast.makeText( context, 
							context.getString( R.string.messageEmptyName ), 
							Toast.LENGTH_SHORT)
							.show();
		}
		else if( checkSignal
				 && (		!LocationPublisher.getInstance().getGPSAvailable() 
						 ||  locationInfo.getAccuracy() > LibApplicationConfiguration.GPS_MAX_ACCURACY ) ){
			// This dialog handles a weak or missing signal, and it cannot be dismissed by back or
			// outside taps. The positive button saves anyway, and the negative button only closes
			// the dialog. For example, an accuracy of 35 against GPS_MAX_ACCURACY 20 shows the
			// dialog, while 12 with GPS available saves directly.
			AlertDialog.Builder builder = new AlertDialog.Builder( context );
			
			builder.setMessage( context.getString( R.string.messageNoGPSSignal ) )
					.setCancelable(false)
					.setPositiveButton( context.getString( R.string.dialogPositiveButtonLabel ), 
						new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   saveLocation();
						   }

						 } )
					.setNegativeButton( context.getString( R.string.dialogNegativeButtonLabel ), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						 } );

			AlertDialog alert = builder.create();
			
			alert.show();
		} else {
			saveLocation();
		}
	}

	private void saveLocation() {
		// Names act as unique keys. A non-null lookup means a location with this name already
		// exists, so the save is skipped and messageLocationExist is shown with the name formatted
		// in.
		if( locationInfoDAO.findLocationByName( locationInfo.getName() ) == null ){
			long action = locationInfoDAO.saveLocation( locationInfo );
			
			// The DAO result is read as a row id where -1 means failure. So 0 and above report
			// success.
			Toast.makeText( context, 
							action > -1
									? context.getString( R.string.messageSaveSuccess )
									: context.getString( R.string.messageSaveFailed ), 
							Toast.LENGTH_SHORT )
					.show();
		} else {
			Toast.makeText( context, 
					String.format( context.getString( R.string.messageLocationExist ), 
							       locationInfo.getName() ), 
					Toast.LENGTH_SHORT )
			.show(); 
		}
		
	}
}
