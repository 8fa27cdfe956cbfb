/*
 * Updates an existing saved location through LocationInfoDAO when execute() runs, and refuses the
 * update when the name is empty. execute() returns nothing, so callers learn the outcome only from
 * short toasts: a missing name, a successful update or a failed one.
 */
package com.rennozo.saveandnavigate.lib.commands;

import android.content.Context;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.utils.StringUtils;

public class ModifyLocationCommandImpl implements Command {

	private LocationInfo locationInfo;

	private Context context;
	
	private LocationInfoDAO locationInfoDAO;
	
	public ModifyLocationCommandImpl( Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO ) {
		super();
		this.context = context;
		this.locationInfo = locationInfo;
		this.locationInfoDAO = locationInfoDAO;
	}

	@Override
	public void execute() {
		if( StringUtils.isEmpty( locationInfo.getName() ) ){
			Toast.makeText( context, 
							context.getString( R.string.messageEmptyName ), 
							Toast.LENGTH_SHORT)
							.show();
		}
		else{
			saveLocation();
		}
	}

	private void saveLocation() {
		// updateLocation's result is treated as a count of changed rows. For example, 1 shows
		// messageUpdateSuccess, while 0 or any negative value shows messageUpdateFailed.
		int action = locationInfoDAO.updateLocation( locationInfo );
		
		Toast.makeText( context, 
						action > 0
								? context.getString( R.string.messageUpdateSuccess )
								: context.getString( R.string.messageUpdateFailed ), 
						Toast.LENGTH_SHORT )
				.show();
	}
}
