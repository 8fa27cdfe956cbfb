/*
 * Loads the location stored in ActionBarTabManager under SELECTED_LOCATION into an editable form
 * and writes the edited name and coordinates back. updateFields runs from init and again on every
 * onStart, choosing decimal or degree/minute/second inputs from the configuration and hiding the
 * other set. The save button's listener parses whichever inputs apply and checks that latitude
 * lies in [-90, 90] and longitude in [-180, 180]. On success it runs a save or a modify command
 * depending on useSaving, passing the DAO that onStart opens and onStop closes.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.commands.LibCommandFactory;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.listeners.AdChangedListener;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;

/**
 * Fragment in charge of showing the modify information of a selected location. 
 *
 */
public class ModifyLocationFragment extends Fragment implements AdChangedListener {
    
    // Basic Fields
    protected EditText nameField;
    /**
     * Decimal-degree inputs, filled and read only when the configuration is not in degrees format.
     */
    protected EditText latitudeField;
    protected EditText longitudeField;
    
    // Fields for degrees / minutes / seconds selection
    protected EditText latitudeDegField;
    /**
     * Degree/minute/second inputs, filled and read only in degrees format.
     */
    protected EditText latitudeMinField;
    protected EditText latitudeSecField;
    
    protected EditText longitudeDegField;
    protected EditText longitudeMinField;
    protected EditText longitudeSecField;
    

    /**
     * Reloaded by locationInit on every updateFields call; null when no location was selected.
     */
    protected LocationInfo locationInfo;
    protected LocationInfoDAO locationInfoDAO;
    
    /**
     * Not assigned in this class, so it stays false unless a subclass sets it; it selects the save
     * command over the modify command.
     */
    protected boolean useSaving;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
         View mainView = inflater.inflate(R.layout.fragment_modify_location, container, false);
        return mainView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
       init();
    }

    /**
     * The fields are filled before the save listener is attached; the listener reads the views
     * that updateFields assigns.
     */
    protected void init() {
        locationInfoDAO = new LocationInfoDAO(this.getActivity());
        locationInfoDAO.open();
        
        updateFields();
        
        saveButtonInit();
    }
    
    protected void locationInit() {
        locationInfo = ActionBarTabManager.getInstance().getData(ActionBarTabManager.SELECTED_LOCATION, LocationInfo.class, ModifyLocationFragment.class);
        if(locationInfo == null) {
        	// A missing selection is only reported; the fragment stays open with whatever the
        	// fields already hold.
        	Toast.makeText(getActivity(), getString(R.string.messageFailedActivity), Toast.LENGTH_SHORT).show();
        }
    }
    
    protected void updateFields() {
        // Loading the selected location; without one the fields are left as they are.
        locationInit();
        if(locationInfo == null) {
            return;
        }
        
        LinearLayout latitudeArea = (LinearLayout) getActivity().findViewById(R.id.latitudeDegMinSecAreaModify);
        LinearLayout longitudeArea = (LinearLayout) getActivity().findViewById(R.id.longitudeDegMinSecAreaModify);
        
        boolean isInDegreesFormat = ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees();
        
        if(isInDegreesFormat) {
            latitudeArea = (LinearLayout) getActivity().findViewById(R.id.latitudeAreaModify);
            longitudeArea = (LinearLayout) getActivity().findViewById(R.id.longitudeAreaModify);
        }
        
        // The variables start at the degree/minute/second areas and switch to the decimal areas in
        // degrees format, so the set hidden here is always the one not used.
        latitudeArea.setVisibility(View.GONE);
        longitudeArea.setVisibility(View.GONE);
        
        nameField = (EditText) getActivity().findViewById(R.id.nameFieldModify);
        latitudeDegField = (EditText) getActivity().findViewById(R.id.latitudeDegFieldModify);
        latitudeMinField = (EditText) getActivity().findViewById(R.id.latitudeMinFieldModify);
        latitudeSecField = (EditText) getActivity().findViewById(R.id.latitudeSecFieldModify);
        
        longitudeDegField = (EditText) getActivity().findViewById(R.id.longitudeDegFieldModify);
        longitudeMinField = (EditText) getActivity().findViewById(R.id.longitudeMinFieldModify);
        longitudeSecField = (EditText) getActivity().findViewById(R.id.longitudeSecFieldModify);
        
        latitudeField = (EditText) getActivity().findViewById(R.id.latitudeFieldModify);
        longitudeField = (EditText) getActivity().findViewById(R.id.longitudeFieldModify);

        // Decimal format shows the stored coordinate strings as they are.
        if(!isInDegreesFormat) {
            latitudeField.setText(locationInfo.getLatitude());
            longitudeField.setText(locationInfo.getLongitude());
        } else
        {
            // Degrees format splits each numeric coordinate into three strings, shown in order as
            // degrees, minutes and seconds.
            String[] latCoords = CommonUtils.getInstance().getCoordinateValues(locationInfo.getLatitudeNumValue(), isInDegreesFormat);
            latitudeDegField.setText(latCoords[0]);
            latitudeMinField.setText(latCoords[1]);
            latitudeSecField.setText(latCoords[2]);
            
            String[] longCoords = CommonUtils.getInstance().getCoordinateValues(locationInfo.getLongitudeNumValue(), isInDegreesFormat);
            longitudeDegField.setText(longCoords[0]);
            longitudeMinField.setText(longCoords[1]);
            longitudeSecField.setText(longCoords[2]);
        }
        
        
        nameField.setText(locationInfo.getName());
        
    }
    
    protected void saveButtonInit() {
        Button saveCoordinateButton = (Button) getActivity().findViewById(R.id.saveCoordinateButtonModify);
        
        saveCoordinateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isWrongFormat = false;
                // Updating coordinate
                double newLatitude = 0;
                double newLongitude = 0;
                // Any parse failure, such as an empty or non-numeric field, lands in the catch and
                // is reported the same way as an out-of-range value.
                try{
                    if(ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()) {
                        newLatitude = CommonUtils.getInstance().getCoordinateValue(
                                                Integer.parseInt(latitudeDegField.getText().toString()), 
                                                Integer.parseInt(latitudeMinField.getText().toString()), 
                                                Double.parseDouble(latitudeSecField.getText().toString()));
                        // "-0" parses as 0, so the sign typed in the degrees field is set here.
                        if(latitudeDegField.getText().toString().startsWith("-")) newLatitude = -Math.abs(newLatitude);
                        
                        newLongitude = CommonUtils.getInstance().getCoordinateValue(
                                                Integer.parseInt(longitudeDegField.getText().toString()), 
                                                Integer.parseInt(longitudeMinField.getText().toString()), 
                                                Double.parseDouble(longitudeSecField.getText().toString()));
                        // "-0" parses as 0, so the sign typed in the degrees field is set here.
                        if(longitudeDegField.getText().toString().startsWith("-")) newLongitude = -Math.abs(newLongitude);
                    } else {
                        newLatitude = Double.parseDouble(latitudeField.getText().toString());
                        newLongitude = Double.parseDouble(longitudeField.getText().toString());
                    }
                    
                    // The bounds themselves are accepted: latitude 90 passes, latitude 90.5 or
                    // longitude -181 is rejected.
                    if(newLatitude < -90 || newLatitude > 90 
                         || newLongitude < -180 || newLongitude > 180) {
                        isWrongFormat = true;
                    }
                } catch(Exception e) {
                    isWrongFormat = true;
                }
                
                // Rejected input leaves locationInfo unchanged.
                if(isWrongFormat) {
                    Toast.makeText(getActivity(), R.string.not_valid_values, Toast.LENGTH_SHORT).show();
                } else {
                    // Coordinates are stored as Double.toString text, so 45.5 becomes "45.5";
                    // other loaded properties such as accuracy are kept as they were.
                    locationInfo.setLatitude(Double.toString(newLatitude));
                    locationInfo.setLongitude(Double.toString(newLongitude));
                    locationInfo.setName(nameField.getText().toString());
                    
                    if (useSaving) {
                        LibCommandFactory.createSaveLocationCommand(getActivity(), locationInfo, locationInfoDAO, false).execute();
                    } else {
                        LibCommandFactory.createModifyLocationCommand(getActivity(), locationInfo, locationInfoDAO).execute();
                    }
                }
                
            }
        });
        
        
    }
    
    @Override
    public void onStart() {
        locationInfoDAO.open();
        // The fields are refilled on every start, so unsaved edits are replaced by the currently
        // selected location's values.
        updateFields();
        
        ApplicationCommonConfiguration.getInstance().setAdvertisementListener(this);
        onShowBanner();
        super.onStart();
    }
    
    @Override
    public void onShowBanner() {
    	Boolean bannerAvailable = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
    	if(bannerAvailable != null && bannerAvailable && getActivity().findViewById(R.id.adSpaceModify) != null) {
			getActivity().findViewById(R.id.adSpaceModify).setVisibility(View.VISIBLE);
		}
    }
    
    @Override
    public void onStop() {
        // Closed on stop and reopened in onStart; the save button hands this DAO to its commands.
        locationInfoDAO.close();
        
        super.onStop();
    }
    

}
