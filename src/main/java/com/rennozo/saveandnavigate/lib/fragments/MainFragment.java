/*
 * Shows the device's current position on the main screen and lets the user save it under a name or
 * share it. init runs once from onActivityCreated and wires the button and checkbox listeners.
 * onStart and onStop then open or close the DAO and register or unregister both this fragment and
 * a lazily built SimpleLocationUpdater with the LocationPublisher singleton. Each location update
 * starts a GetLocationNameTask that reverse-geocodes the position off the UI thread; in the
 * advanced version, ticking or unticking the detected-name box starts one too. The resulting place
 * name goes into the checkbox label and, while the box is checked, into the name field. The shared
 * flags taskPending and isPaused keep lookups from running, and labels from being written, while a
 * lookup is running or the fragment is stopped.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.commands.LibCommandFactory;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.listeners.AdChangedListener;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.listeners.LocationSubscriber;
import com.rennozo.saveandnavigate.lib.listeners.SimpleLocationUpdater;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;
import com.rennozo.saveandnavigate.lib.utils.StringUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainFragment extends Fragment implements LocationSubscriber, AdChangedListener {
    
    /**
     * Host activity, read again in onStart; every view lookup and the background task's string
     * lookup go through it.
     */
    private Activity activity;
    /**
     * Built on first use by getSimpleLocationUpdater and dropped in onDestroyView, so the next
     * call rebuilds it against the newly inflated views.
     */
    private SimpleLocationUpdater simpleLocationUpdater;
    /**
     * Opened in init and again on each onStart, closed in onStop; the save command receives this
     * instance.
     */
    private LocationInfoDAO locationInfoDAO;
    private Geocoder geocoder;
    /**
     * Set while a GetLocationNameTask is resolving an address; a task that finds it set returns
     * null at once, so its onPostExecute changes nothing.
     */
    private boolean taskPending;
    /**
     * True between onStop and the next onStart; blocks new lookups and label updates while the
     * fragment is stopped.
     */
    private boolean isPaused;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_main, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
       init();
    }

    @Override
    public void onDestroyView() {
        simpleLocationUpdater = null;
        super.onDestroyView();
    }
    
    private void init() {
        // Permissions are requested first, and the tip text chosen below depends on whether they
        // are already granted.
        LocationPublisher.getInstance().requestPermissions();
        activity = getActivity();
        
        locationInfoDAO = new LocationInfoDAO(activity);
        locationInfoDAO.open();

        ImageView closeTipButton = (ImageView) activity.findViewById(R.id.closeTipButtonMain);
        closeTipButton.setVisibility(View.GONE);
        
        TextView tipTextMain = (TextView) activity.findViewById(R.id.tipTextMain);
        if(LocationPublisher.getInstance().hasLocationsPermissions()) {
        	tipTextMain.setText(getString(R.string.mainTip));
        } else {
        	tipTextMain.setText(getString(R.string.mainTipPermissions));
        }

        Button saveCoordinate = (Button) activity.findViewById(R.id.saveCoordinateButton);
        Button shareCoordinate = (Button) activity.findViewById(R.id.shareCoordinateButton);

        final CheckBox detectedNameCheckbox = (CheckBox) activity.findViewById(R.id.detectedNameCB);
        
        geocoder = new Geocoder(activity, Locale.getDefault());
		// The Geocoder is always constructed, but the detected-name option is offered only when
		// the platform has a geocoding backend.
		if(Geocoder.isPresent()) {
			detectedNameCheckbox.setVisibility(View.VISIBLE);
			detectedNameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Outside the advanced version the box is forced back to unchecked and the
					// upgrade command runs instead, once: unchecking calls this listener again.
					if(!ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
						if(isChecked) {
							detectedNameCheckbox.setChecked(false);
							LibCommandFactory.createUpgradeCommand(activity, true).execute();
						}
					} else {
						// The name field is locked while the detected name is in use, because
						// updateDetectedLocationName writes into it.
						activity.findViewById(R.id.nameFieldMain).setEnabled(!detectedNameCheckbox.isChecked());
						// The label is reset to the not-defined text before a fresh lookup, so a
						// name from an earlier position is not shown meanwhile.
						updateDetectedLocationName(activity.getString(R.string.notDefined));
						new GetLocationNameTask().execute(getSimpleLocationUpdater().getCurrentLocation());
					}
				}

				
			});
			
			updateDetectedLocationName(activity.getString(R.string.notDefined));
			// First lookup at startup; if there is no fix yet the task receives null and yields
			// the not-defined text.
			new GetLocationNameTask().execute(getSimpleLocationUpdater().getCurrentLocation());
		} else {
			detectedNameCheckbox.setVisibility(View.GONE);
		}
		
		final CheckBox autoNameCheckbox = (CheckBox) activity.findViewById(R.id.autoName);
		autoNameCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Auto-naming is an advanced feature, handled with the same
				// revert-and-offer-upgrade pattern as the detected-name box.
				if(isChecked && !ApplicationCommonConfiguration.getInstance().isAdvancedVersion()) {
					autoNameCheckbox.setChecked(false);
					LibCommandFactory.createUpgradeCommand(activity, true).execute();
				}
			}

			
		});
        
        
        saveCoordinate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retrieving user-inputed coordinates name
                String nameInserted = ((EditText) activity.findViewById(R.id.nameFieldMain)).getText().toString();

                LocationInfo location = new LocationInfo();
                Location currentLocation = getSimpleLocationUpdater().getCurrentLocation();

                // Without a fix, latitude, longitude and accuracy are stored as null and the save
                // command still runs.
                location.setLatitude(currentLocation != null ? 
                        Double.toString(currentLocation.getLatitude()) : null);
                location.setLongitude(currentLocation != null ?
                        Double.toString(currentLocation.getLongitude()) : null);
                location.setAccuracy(currentLocation != null ?
                		Float.valueOf(currentLocation.getAccuracy()) : null);
                // With auto-naming, a typed "Car" becomes "Car_" followed by the formatted current
                // date; an empty field yields just the date.
                if(ApplicationCommonConfiguration.getInstance().isAdvancedVersion()
                           && autoNameCheckbox.isChecked()) {
                	location.setName(StringUtils.isEmpty(nameInserted) ?
                                CommonUtils.getInstance().formatDate(new Date()) :
                                    nameInserted + "_" + CommonUtils.getInstance().formatDate(new Date()));
                } else {
                	location.setName(nameInserted);
                }
                
                LibCommandFactory.createSaveLocationCommand(activity, location, locationInfoDAO, true).execute();
            }
        });
        
        shareCoordinate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Location currentLocation = getSimpleLocationUpdater().getCurrentLocation();
                
                // Sharing needs a fix; without one the user is asked to wait instead.
                if(currentLocation != null) {
	                LocationInfo location = new LocationInfo();
	                
	                location.setName(getString(R.string.myCurrentLocation));
	
	                location.setLatitude(Double.toString(currentLocation.getLatitude()));
	                location.setLongitude(Double.toString(currentLocation.getLongitude()));
	
	                location.setAccuracy(currentLocation.getAccuracy());
	
	                LibCommandFactory.createShareLocationInfo(activity, location).execute();
                } else {
                	Toast.makeText(activity, activity.getString(R.string.messageWaitUntilDetectection), Toast.LENGTH_SHORT).show();
                }
			}
		});
    }
    
    @Override
    public void onStart() {
        isPaused = false;
        activity = getActivity();
        locationInfoDAO.open();
        // Both subscribers are added again on every start because onStop removes them.
        LocationPublisher.getInstance().addLocationSubscriber(getSimpleLocationUpdater());
        LocationPublisher.getInstance().addLocationSubscriber(this);
        
        ApplicationCommonConfiguration.getInstance().setAdvertisementListener(this);
        // Banner availability is checked right away as well as through the listener callback.
        this.onShowBanner();
        updateDetectedLocationName(activity.getString(R.string.notDefined));
        super.onStart();
    }
    
    @Override
    public void onShowBanner() {
    	// The ad space appears only when the shared flag is explicitly true and the layout
    	// contains that view; nothing here hides it again.
    	Boolean bannerAvailable = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
    	if(bannerAvailable != null && bannerAvailable && getActivity().findViewById(R.id.adSpaceMain) != null) {
				getActivity().findViewById(R.id.adSpaceMain).setVisibility(View.VISIBLE);
		}
    }
    
    @Override
    public void onStop() {
    	isPaused = true;
        locationInfoDAO.close();
        LocationPublisher.getInstance().removeLocationSubscriber(getSimpleLocationUpdater());
        LocationPublisher.getInstance().removeLocationSubscriber(this);
        
        super.onStop();
    }
    
    /**
     * Must be called after init has set activity and the layout is inflated, since it looks up the
     * three coordinate text views.
     */
    private SimpleLocationUpdater getSimpleLocationUpdater() {
        if(simpleLocationUpdater == null) {
            simpleLocationUpdater = new SimpleLocationUpdater(activity,
                    (TextView) activity.findViewById(R.id.latitudeFieldMain),
                    (TextView) activity.findViewById(R.id.longitudeFieldMain),
                    (TextView) activity.findViewById(R.id.accuracyFieldMain));
        }
        return simpleLocationUpdater;
    }

    @Override
    public void onLocationChanged(Location location) {
    	
        String latitude = ((TextView) activity.findViewById(R.id.latitudeFieldMain)).getText().toString();
        RelativeLayout tipLayout = (RelativeLayout) activity.findViewById(R.id.tipLayoutMain);
        // The tip is hidden once the latitude text view holds text, that is, after a position has
        // been written into it.
        if(!StringUtils.isEmpty(latitude)) {
            if(tipLayout.getVisibility() != View.GONE) {
                tipLayout.setVisibility(View.GONE);
            }
        }
        // Every update starts a lookup; one that starts while another is pending returns null and
        // leaves the label alone.
        new GetLocationNameTask().execute(getSimpleLocationUpdater().getCurrentLocation());
    }

    @Override
    public void onGPSAvailable() {
    	
    }

    @Override
    public void onGPSUnavailable() {
        
    }
    
/**
 * Reverse-geocodes the first Location passed to it in the background and returns a short place
 * name for the label.
 */
private class GetLocationNameTask extends AsyncTask<Location, Void, String> {

		
		@Override
		protected String doInBackground(Location... params) {
			// Skip when another lookup is running or the fragment is stopped
			if(taskPending || activity == null || isPaused) {
				return null;
			}
			String result = null;
			taskPending = true;
			Location actualLocation = params[0];
			if(actualLocation != null && geocoder != null && Geocoder.isPresent()) {
				
				List<Address> addresses = null;
				try {
					// At most one address is requested; an IOException is printed and the task
					// falls through to the not-defined text.
					addresses = geocoder.getFromLocation(actualLocation.getLatitude(), actualLocation.getLongitude(), 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					
					// The name is chosen by precedence: locality, else sublocality, with the
					// street appended only to one of those; otherwise sub-admin area, admin area
					// or country. For example, locality "Springfield" with street "Main St" gives
					// "Springfield, Main St", and an address with only a country gives the country
					// name.
					result = address.getLocality();
					
					if(result == null && address.getSubLocality() != null) {
						result = address.getSubLocality();
					}
					
					if(result != null && address.getThoroughfare() != null) {
						result += ", " + address.getThoroughfare();
					}
					
					if(result == null && address.getSubAdminArea() != null) {
						result = address.getSubAdminArea();
					}
					
					if(result == null && address.getAdminArea() != null) {
						result = address.getAdminArea();
					}
					
					if(result == null && address.getCountryName() != null) {
						result = address.getCountryName();
					}
				}
			}
			
			taskPending = false;
			
			// After a lookup the result is never null, so a null result marks a skipped task.
			if(result == null) {
				result = activity.getString(R.string.notDefined);
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A skipped task returns null and leaves the current label untouched.
			if(result != null) {
				updateDetectedLocationName(result);
			}
		}
		
	}
	
	/**
	 * The label is built from a format string around the name; the name field is overwritten only
	 * while the box is checked, and nothing changes while stopped.
	 */
	private synchronized void updateDetectedLocationName(String result) {
		if(!isPaused) {
			CheckBox detectedNameCheckbox = (CheckBox) activity.findViewById(R.id.detectedNameCB);
			detectedNameCheckbox.setText(activity.getString(R.string.detectedName, result));
			if(detectedNameCheckbox.isChecked()) {
				EditText nameField = (EditText) activity.findViewById(R.id.nameFieldMain);
				nameField.setText(result);
			}
		}
	}
    
}
