/*
 * Builds the common settings screen and keeps it in sync with storage. Each checkbox, radio button
 * and the seek bar takes its starting state from a stored configuration entity. When one changes,
 * the new value goes to the ApplicationCommonConfiguration singleton, to that entity, and through
 * AppCommonConfigDAO to storage. init runs from onActivityCreated to load the entity and wire
 * every widget; onStart reopens the DAO and reloads the entity, and onStop saves it and closes the
 * DAO. Listeners read the entity field rather than a captured copy, so they write whichever entity
 * the last reload produced.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.dao.AppCommonConfigDAO;
import com.rennozo.saveandnavigate.lib.entity.AppCommonConfigEntity;
import com.rennozo.saveandnavigate.lib.listeners.AdChangedListener;
import com.rennozo.saveandnavigate.lib.map.MapManager.MapAPI;
import com.rennozo.saveandnavigate.lib.map.MapManager.MapViewMode;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppConfigurationFragment extends Fragment implements AdChangedListener {

    /**
     * Bounds of the voice delay in milliseconds; through getDelayMillis and getSeekProgress,
     * progress 0 maps to the first and progress 100 to the second.
     */
    private final int MINIMUM_VOICE_DELAY_MILLIS = 10000;
    private final int MAXIMUM_VOICE_DELAY_MILLIS = 120000;

    private CheckBox stopVoiceOnLeaveCheckBox;

    private CheckBox metricsCheckBox;

    private CheckBox screenOnCheckBox;

    private CheckBox saveEnergyCheckBox;

    private RadioButton mapGoogle;

    private RadioButton mapYandex;

    private RadioButton mapRoads;

    private RadioButton mapSatellite;

    private RadioButton datePattern1;

    private RadioButton datePattern2;

    private RadioButton coordinatePattern1;

    private RadioButton coordinatePattern2;

    private Button gpsSettingsButton;

    private TextView configVoiceDelayLabel;

    private SeekBar voiceDelaySeekBar;

    /**
     * Working copy of the stored settings; each listener changes one field and passes the whole
     * entity to updateConfiguration, so every write carries all fields.
     */
    private AppCommonConfigEntity appCommonConfigEntity;

    /**
     * Opened in init and again in onStart, closed in onStop; every listener writes through it.
     */
    private AppCommonConfigDAO configDAO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_conf, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        // Widgets are looked up in the activity's view tree rather than the fragment's root view,
        // so this must run after the inflated layout is attached, as it is by onActivityCreated.
        configDAO = new AppCommonConfigDAO(getActivity());
        configDAO.open();
        appCommonConfigEntity = getCongiguration();

        saveEnergyCheckBox = (CheckBox) getActivity().findViewById(R.id.saveEnergyCheckBox);
        // Each widget gets its stored state through setChecked before its listener is attached, so
        // filling the screen does not trigger a write.
        saveEnergyCheckBox.setChecked(appCommonConfigEntity.isSaveEnergy());
        saveEnergyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationCommonConfiguration.getInstance().setSaveEnergy(isChecked);

                appCommonConfigEntity.setSaveEnergy(isChecked);
                configDAO.updateConfiguration(appCommonConfigEntity);
            }
        });

        stopVoiceOnLeaveCheckBox = (CheckBox) getActivity().findViewById(R.id.stopVoiceOnTabLeave);
        stopVoiceOnLeaveCheckBox.setChecked(appCommonConfigEntity.isStopVoiceOnExit());
        stopVoiceOnLeaveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationCommonConfiguration.getInstance().setStopVoiceOnExit(isChecked);
                appCommonConfigEntity.setStopVoiceOnExit(isChecked);
                configDAO.updateConfiguration(appCommonConfigEntity);
            }
        });

        metricsCheckBox = (CheckBox) getActivity().findViewById(R.id.metricsCheckBox);
        // Checked only when the stored format equals the metric constant; any other value, null
        // included, shows unchecked, and unchecking stores the feet constant.
        metricsCheckBox.setChecked(AppCommonConfigEntity.METRICS_MEASUREMENTS.equals(appCommonConfigEntity.getMeasurementFormat()));
        metricsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationCommonConfiguration.getInstance().setMetricUnits(isChecked);

                appCommonConfigEntity.setMeasurementFormat(isChecked ? AppCommonConfigEntity.METRICS_MEASUREMENTS
                        : AppCommonConfigEntity.FOOTS_MEASUREMENTS);
                configDAO.updateConfiguration(appCommonConfigEntity);
            }
        });

        mapGoogle = (RadioButton) getActivity().findViewById(R.id.mapGoogle);
        // A null map API counts as Google, so a configuration with no API set shows Google
        // selected; Yandex is checked only on an exact match.
        mapGoogle.setChecked(appCommonConfigEntity.getMapApi() == null
                || MapAPI.GOOGLE.toString().equals(appCommonConfigEntity.getMapApi()));
        mapGoogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked state acts, so a callback with false, such as for a button
                // being cleared, writes nothing.
                if (isChecked) {
                    ApplicationCommonConfiguration.getInstance().setDefaultMapApi(MapAPI.GOOGLE);

                    appCommonConfigEntity.setMapApi(MapAPI.GOOGLE.toString());
                    configDAO.updateConfiguration(appCommonConfigEntity);
                }
            }
        });

        mapYandex = (RadioButton) getActivity().findViewById(R.id.mapYandex);
        mapYandex.setChecked(MapAPI.YANDEX.toString().equals(appCommonConfigEntity.getMapApi()));
        mapYandex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ApplicationCommonConfiguration.getInstance().setDefaultMapApi(MapAPI.YANDEX);

                    appCommonConfigEntity.setMapApi(MapAPI.YANDEX.toString());
                    configDAO.updateConfiguration(appCommonConfigEntity);
                }
            }
        });

        mapRoads = (RadioButton) getActivity().findViewById(R.id.mapModeRoads);
        // As with the map API, a null mode shows TRAFFIC selected.
        mapRoads.setChecked(appCommonConfigEntity.getMapMode() == null
                || MapViewMode.TRAFFIC.toString().equals(appCommonConfigEntity.getMapMode()));
        mapRoads.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ApplicationCommonConfiguration.getInstance().setDefaultMapMode(MapViewMode.TRAFFIC);

                    appCommonConfigEntity.setMapMode(MapViewMode.TRAFFIC.toString());
                    configDAO.updateConfiguration(appCommonConfigEntity);
                }
            }
        });

        mapSatellite = (RadioButton) getActivity().findViewById(R.id.mapModeSatellite);
        mapSatellite.setChecked(MapViewMode.SATELLITE.toString().equals(appCommonConfigEntity.getMapMode()));
        mapSatellite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ApplicationCommonConfiguration.getInstance().setDefaultMapMode(MapViewMode.SATELLITE);

                    appCommonConfigEntity.setMapMode(MapViewMode.SATELLITE.toString());
                    configDAO.updateConfiguration(appCommonConfigEntity);
                }
            }
        });

        // Each date button previews the current time in its own pattern, formatted with Locale.US
        // so the preview does not vary with the device locale; the pattern string itself is what
        // gets stored.
        final String patternWithHours = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdfIn = new SimpleDateFormat(patternWithHours, Locale.US);
        Date date = new Date();
        datePattern1 = (RadioButton) getActivity().findViewById(R.id.datePattern1);
        datePattern1.setText(sdfIn.format(date));
        // If the stored format matches neither pattern, both date buttons start unchecked.
        datePattern1.setChecked(patternWithHours.equals(appCommonConfigEntity.getDateFormat()));
        datePattern1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ApplicationCommonConfiguration.getInstance().setDatePattern(patternWithHours);

                    appCommonConfigEntity.setDateFormat(patternWithHours);
                    configDAO.updateConfiguration(appCommonConfigEntity);
                }
            }
        });

        final String patternDayFirst = "dd-MM-yyyy HH:mm:ss";
        // A new formatter for the second pattern formats the same Date, so both previews show the
        // same instant.
        sdfIn = new SimpleDateFormat(patternDayFirst, Locale.US);
        datePattern2 = (RadioButton) getActivity().findViewById(R.id.datePattern2);
        datePattern2.setText(sdfIn.format(date));
        datePattern2.setChecked(patternDayFirst.equals(appCommonConfigEntity.getDateFormat()));
        datePattern2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ApplicationCommonConfiguration.getInstance().setDatePattern(patternDayFirst);

                    appCommonConfigEntity.setDateFormat(patternDayFirst);
                    configDAO.updateConfiguration(appCommonConfigEntity);
                }
            }
        });

        coordinatePattern1 = (RadioButton) getActivity().findViewById(R.id.coordinatePattern1);
        // CommonUtils renders the sample value 12.12345 in each coordinate style to label the two
        // buttons.
        coordinatePattern1.setText(CommonUtils.getInstance().getCoordinateLabel(12.12345, false));
        coordinatePattern1.setChecked(AppCommonConfigEntity.DECIMAL_COORDINATES.equals(appCommonConfigEntity
                .getCoordinatesFormat()));
        coordinatePattern1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Inside this branch isChecked is true, so this passes false: choosing decimal
                    // turns degrees off, mirroring the true passed by the degrees button.
                    ApplicationCommonConfiguration.getInstance().setCoordinatesInDegrees(!isChecked);

                    appCommonConfigEntity.setCoordinatesFormat(AppCommonConfigEntity.DECIMAL_COORDINATES);
                    configDAO.updateConfiguration(appCommonConfigEntity);
                }
            }
        });

        coordinatePattern2 = (RadioButton) getActivity().findViewById(R.id.coordinatePattern2);
        coordinatePattern2.setText(CommonUtils.getInstance().getCoordinateLabel(12.12345, true));
        coordinatePattern2.setChecked(AppCommonConfigEntity.DEGREES_COORDINATES.equals(appCommonConfigEntity
                .getCoordinatesFormat()));
        coordinatePattern2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ApplicationCommonConfiguration.getInstance().setCoordinatesInDegrees(isChecked);

                    appCommonConfigEntity.setCoordinatesFormat(AppCommonConfigEntity.DEGREES_COORDINATES);
                    configDAO.updateConfiguration(appCommonConfigEntity);
                }
            }
        });

        gpsSettingsButton = (Button) getActivity().findViewById(R.id.gpsSettings);
        gpsSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system location source settings screen; no result is read back.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        screenOnCheckBox = (CheckBox) getActivity().findViewById(R.id.screenOnCheckBox);
        screenOnCheckBox.setChecked(appCommonConfigEntity.isKeepScreenOn());
        screenOnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationCommonConfiguration.getInstance().setKeepScreenEnabled(isChecked);

                appCommonConfigEntity.setKeepScreenOn(isChecked);
                configDAO.updateConfiguration(appCommonConfigEntity);
            }
        });

        configVoiceDelayLabel = (TextView) getActivity().findViewById(R.id.configVoiceDelayLabel);
        voiceDelaySeekBar = (SeekBar) getActivity().findViewById(R.id.voiceDelaySeekBar);
        // The listener is attached before setProgress below, so it saves only the user's moves: a
        // stored delay off the 1100 ms steps, e.g. 10500 ms, is shown at progress 0 and kept.
        voiceDelaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips programmatic changes, including the setProgress call at the end of init.
                if(!fromUser) {
                    return;
                }
                // For example, progress 50 gives 50 * 110000 / 100 + 10000 = 65000 ms.
                ApplicationCommonConfiguration.getInstance().setVoiceMinDelayMillis(getDelayMillis(seekBar.getProgress()));

                // The entity takes its value back from the singleton, so both hold the same delay.
                appCommonConfigEntity.setVoiceDelayMillis(ApplicationCommonConfiguration.getInstance().getVoiceMinDelayMillis());
                configDAO.updateConfiguration(appCommonConfigEntity);

                // Integer division shows whole seconds: 65000 ms reads as 65, and 29800 ms as 29.
                configVoiceDelayLabel.setText(getString(R.string.configVoiceDelayLabel,
                        ApplicationCommonConfiguration.getInstance().getVoiceMinDelayMillis() / 1000));
            }
        });
        // The label and the starting position come from the singleton's delay, not from the loaded
        // entity.
        configVoiceDelayLabel.setText(getString(R.string.configVoiceDelayLabel,
                ApplicationCommonConfiguration.getInstance().getVoiceMinDelayMillis() / 1000));
        // getSeekProgress truncates: 30000 ms gives 20000 * 100 / 110000 = 18, which would map
        // back to 29800 ms only if the user moves the bar.
        voiceDelaySeekBar.setProgress(getSeekProgress(ApplicationCommonConfiguration.getInstance().getVoiceMinDelayMillis()));
    }

    @Override
    public void onStart() {
        // Reopens the DAO closed by onStop and replaces the entity that the listeners write to.
        configDAO.open();

        appCommonConfigEntity = getCongiguration();

        // Registers for banner callbacks, then checks the current flag at once so the slot is
        // right without waiting for one.
        ApplicationCommonConfiguration.getInstance().setAdvertisementListener(this);
        onShowBanner();
        super.onStart();
    }

    /**
     * Shows the ad space when the BANNER_AVAILABLE flag is true and the view exists; a false or
     * missing flag leaves visibility unchanged, since nothing here hides it.
     */
    public void onShowBanner() {
        Boolean bannerAvailable = ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class,
                null);

        if (bannerAvailable != null && bannerAvailable && getActivity().findViewById(R.id.adSpaceConfiguration) != null) {
            getActivity().findViewById(R.id.adSpaceConfiguration).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        // Saves the current entity before closing, so its state is persisted even if no listener
        // fired since onStart.
        configDAO.updateConfiguration(appCommonConfigEntity);
        configDAO.close();
        super.onStop();
    }

    /**
     * Prefers the stored configuration and falls back to the singleton's in-memory one when the
     * DAO returns null.
     */
    private AppCommonConfigEntity getCongiguration() {
        AppCommonConfigEntity committed = configDAO.getConfiguration();
        return committed == null ? ApplicationCommonConfiguration.getInstance().getConfiguration() : committed;
    }

    private int getSeekProgress(int millis) {
        // Linear inverse of getDelayMillis; a delay below the minimum would give a negative
        // progress.
        return (millis - MINIMUM_VOICE_DELAY_MILLIS) * 100 / (MAXIMUM_VOICE_DELAY_MILLIS - MINIMUM_VOICE_DELAY_MILLIS);
    }

    private int getDelayMillis(int progress) {
        // Progress 0 gives 10000 ms and 100 gives 120000 ms; the product stays well inside int
        // range for that span.
        return progress * (MAXIMUM_VOICE_DELAY_MILLIS - MINIMUM_VOICE_DELAY_MILLIS) / 100 + MINIMUM_VOICE_DELAY_MILLIS;
    }
}
