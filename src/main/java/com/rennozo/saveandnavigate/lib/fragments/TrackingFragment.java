/*
 * Lets the user start and stop recording of a named track by ForegroundTrackingService, with a
 * seek bar setting the interval passed to it. init runs from onActivityCreated; it wires the views
 * and picks the button label and editable state from whether the service is running. onStart opens
 * the TracksDAO and onStop closes it, so the click handler's lookups and saves happen while it is
 * open. Starting stores a Track under a new, non-empty name, then sends it and the period to the
 * service in an Intent.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.listeners.AdChangedListener;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.service.ForegroundTrackingService;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;
import com.rennozo.saveandnavigate.lib.utils.StringUtils;

public class TrackingFragment extends Fragment implements AdChangedListener{

	private TracksDAO tracksDAO;
	private EditText nameField; 
	private Button trackingButton;
	private SeekBar trackingPeriodSeekBar;
	private TextView trackingPeriodLabel;
	private Activity activity;
	
	private final int MINIMUM_PERIOD_MILLIS = 10000;
	private final int MAXIMUM_PERIOD_MILLIS = 120000;
	/**
	 * Initial period in milliseconds. It is turned into seek bar progress at startup, and the
	 * listener rewrites it from the progress on every change.
	 */
	private int trackingPeriod = 16000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tracking, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		init();
	}

	private void init() {
		LocationPublisher.getInstance().requestPermissions();
		activity = getActivity();
		tracksDAO = new TracksDAO(activity);

		trackingPeriodLabel = ((TextView) getActivity().findViewById(R.id.trackingPeriodLabel));
		trackingPeriodSeekBar = ((SeekBar) getActivity().findViewById(R.id.trackingPeriodSeekBar));

		trackingPeriodSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				trackingPeriod = getDelayMillis(seekBar.getProgress());
				trackingPeriodLabel.setText(getString(R.string.trackingPeriodLabel, String.valueOf(trackingPeriod / 1000)));
			}
		});
		
		// getSeekProgress(16000) is (6000 * 100) / 110000 = 5 after integer division. If this
		// changes the progress, the listener sets trackingPeriod to getDelayMillis(5) = 15500, so
		// the label then shows 15 seconds.
		trackingPeriodSeekBar.setProgress(getSeekProgress(trackingPeriod));
		trackingPeriodLabel.setText(getString(R.string.trackingPeriodLabel, String.valueOf(trackingPeriod / 1000)));
		nameField = (EditText) activity.findViewById(R.id.nameFieldTracking);
		trackingButton = (Button) activity.findViewById(R.id.startTrackingButton);
		// The service is looked up by class name, so reopening the fragment while tracking shows
		// the stop label and locks the name and period fields.
		if (CommonUtils.isServiceRunning(getActivity(), ForegroundTrackingService.class.getName())) {
			trackingButton.setText(R.string.stopTracking);
			updateEditableFields(false);
		} else {
			trackingButton.setText(R.string.startTracking);
			updateEditableFields(true);			
		}
		
		trackingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The running check is repeated on each click rather than read from the label,
				// which the start and stop helpers change only when no exception occurs.
				if (CommonUtils.isServiceRunning(getActivity(), ForegroundTrackingService.class.getName())) {
					stopTrackingService();
					updateEditableFields(true);
				} else {
					String name = nameField.getText().toString();
					// An existing track with this name is refused before the emptiness check, so a
					// new track is only created under a name not found in the DAO.
					Track track = tracksDAO.findTrackByName(name);
					if (track == null) {
						if (!StringUtils.isEmpty(name)) {
							track = new Track();
							track.setName(name);
							track.setState(Track.TrackingState.INITIALIZED);
							tracksDAO.saveTrack(track);
							// The track is read back by name after saving, so the service receives
							// the record as the DAO returns it rather than the unsaved object.
							track = tracksDAO.findTrackByName(name);
							startTrackingService(track);
							nameField.setEnabled(false);
							updateEditableFields(false);
						} else {
							Toast.makeText(getActivity(), getString(R.string.messageEmptyName), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), getString(R.string.messageTrackExist, name), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onStart() {
		tracksDAO.open();
		ApplicationCommonConfiguration.getInstance().setAdvertisementListener(this);
		onShowBanner();
		super.onStart();
	}
	
	@Override
	public void onShowBanner() {
		Boolean visible = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
		if (visible != null && visible) {
			View adView = getActivity().findViewById(R.id.adSpaceTracking); 
			if(adView != null){
				getActivity().findViewById(R.id.adSpaceTracking).setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onStop() {
		tracksDAO.close();
		super.onStop();
	}

	private void startTrackingService(Track track) {
		try {
			Intent i = new Intent(getActivity(), ForegroundTrackingService.class);
			i.putExtra(ActionBarTabManager.SELECTED_TRACK, track);
			i.putExtra(ActionBarTabManager.TRACKING_PERIOD, trackingPeriod);
			getActivity().startService(i);
			trackingButton.setText(R.string.stopTracking);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopTrackingService() {
		try {
			Intent i = new Intent(getActivity(), ForegroundTrackingService.class);
			getActivity().stopService(i);
			trackingButton.setText(R.string.startTracking);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Maps seek bar progress 0..100 linearly onto the allowed tracking period range
	private int getDelayMillis(int progress) {
		// Example: progress 50 gives 10000 + 110000 * 50 / 100 = 65000 ms. Multiplying before
		// dividing keeps precision, and the product stays well inside int range.
		return (MINIMUM_PERIOD_MILLIS + (MAXIMUM_PERIOD_MILLIS - MINIMUM_PERIOD_MILLIS) * progress / 100);
	}

	private int getSeekProgress(int periodMillisec) {
		// Inverse of getDelayMillis, truncated by integer division, so a round trip can land below
		// the starting period.
		return ((periodMillisec - MINIMUM_PERIOD_MILLIS) * 100) / (MAXIMUM_PERIOD_MILLIS - MINIMUM_PERIOD_MILLIS);
	}
	
	private void updateEditableFields(boolean enabled){
		nameField.setEnabled(enabled);
		trackingPeriodSeekBar.setEnabled(enabled);
	}

}
