/*
 * Shows a weather forecast for the location that ActionBarTabManager holds for this fragment.
 * Every onStart reads that location, swaps the list for a loading view and starts a
 * WeatherLoaderTask. The task queries the weather manager off the UI thread, then fills the list
 * with the current weather followed by future entries, or shows an error toast when no result came
 * back.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.adapters.WeatherItemAdapter;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.listeners.AdChangedListener;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.weather.dto.WeatherData;
import com.rennozo.saveandnavigate.lib.weather.dto.WeatherDescription;

import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends Fragment implements AdChangedListener {

	private LocationInfo locationInfo;
	private ArrayAdapter<WeatherData> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_weather_list, container,
				false);
	}

	@Override
	public void onStart() {
		// Running this in onStart rather than onActivityCreated refetches the weather each time
		// the fragment starts, picking up a newly selected location.
		init();
		ApplicationCommonConfiguration.getInstance()
				.setAdvertisementListener(this);
		onShowBanner();
		super.onStart();
	}

	@Override
	public void onShowBanner() {
		Boolean visible = ActionBarTabManager.getInstance().getData(
				ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
		if (visible != null && visible
				&& getActivity().findViewById(R.id.adSpaceWeather) != null) {
			getActivity().findViewById(R.id.adSpaceWeather).setVisibility(
					View.VISIBLE);
		}
	}

	protected void init() {
		locationInfo = ActionBarTabManager.getInstance()
				.getData(ActionBarTabManager.SELECTED_LOCATION,
						LocationInfo.class, WeatherFragment.class);
		updateWeatherList();
	}

	private void updateWeatherList() {
		getActivity().findViewById(R.id.weatherList).setVisibility(View.GONE);
		getActivity().findViewById(R.id.loadingWeatherLayout).setVisibility(
				View.VISIBLE);
		// The location may be null; the task then throws inside its try block and ends with the
		// error toast.
		new WeatherLoaderTask().execute(locationInfo);
	}

	private class WeatherLoaderTask extends
			AsyncTask<LocationInfo, Void, WeatherDescription> {
		@Override
		protected WeatherDescription doInBackground(LocationInfo... args) {
			WeatherDescription description = null;
			try {
				if (args.length > 0) {
					LocationInfo locationInfo = args[0];
					// Longitude is passed before latitude, matching the method's name.
					description = ApplicationCommonConfiguration.getInstance()
							.getWeatherManager()
							.getWeatherByLongLat(locationInfo.getLongitude(),
									locationInfo.getLatitude());
				}
			} catch (Exception e) {
				// Any exception becomes a null result, which onPostExecute reports with a toast.
				e.printStackTrace();
			}
			return description;
		}

		@Override
		protected void onPostExecute(WeatherDescription weatherDescription) {
			// The task can finish after the fragment is detached or its views are gone. In that
			// case nothing is touched, and the loading view stays as it is.
			if (getActivity() != null
					&& getActivity().findViewById(R.id.weatherList) != null
					&& getActivity().findViewById(R.id.loadingWeatherLayout) != null) {
					getActivity().findViewById(R.id.weatherList)
							.setVisibility(View.VISIBLE);
					getActivity()
							.findViewById(R.id.loadingWeatherLayout)
							.setVisibility(View.GONE);
					
					if (weatherDescription != null) {
						List<WeatherData> weather = new ArrayList<WeatherData>();
						// The current weather, if present, goes first, followed by the future
						// entries in the order given.
						if (weatherDescription.getCurrentWeather() != null) {
							weather.add(weatherDescription.getCurrentWeather());
						}
						if (weatherDescription.getFutureWeather() != null) {
							weather.addAll(weatherDescription.getFutureWeather());
						}
						adapter = new WeatherItemAdapter(getActivity(), weatherDescription, weather);
						ListView lv = (ListView) getActivity().findViewById(R.id.weatherList);
						lv.setAdapter(adapter);
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.errorHappend),
								Toast.LENGTH_LONG).show();
					}
			}
		}
	}

}
