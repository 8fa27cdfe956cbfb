/*
 * Renders weather entries. The entry equal to the description's current weather gets a detailed
 * layout, and the others get a compact forecast layout. Each row is inflated fresh on every call.
 * Its icon is fetched by a DownloadImageTask, which loads the bitmap in the background, stores it
 * per URL in imagesCache and sets it on the row's ImageView when done.
 */
package com.rennozo.saveandnavigate.lib.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.weather.dto.WeatherData;
import com.rennozo.saveandnavigate.lib.weather.dto.WeatherDescription;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherItemAdapter extends ArrayAdapter<WeatherData> {

    private List<WeatherData> allWeatherItems;
    private WeatherDescription weatherDescription;

    private Activity activity;
    /**
     * Maps each icon URL to its bitmap and is shared by every DownloadImageTask. A failed download
     * stores null under its URL, so later requests for that URL return null from the cache without
     * trying the network again.
     */
    private Map<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

    public WeatherItemAdapter(Activity activity, WeatherDescription weatherDescription, List<WeatherData> allWeatherItems) {
        super(activity, R.layout.future_weather_view_item, allWeatherItems);
        this.allWeatherItems = allWeatherItems;
        this.activity = activity;
        this.weatherDescription = weatherDescription;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WeatherData weatherData = allWeatherItems.get(position);
        LayoutInflater inflater = activity.getLayoutInflater();

        View rowView;

        // equals against getCurrentWeather decides the layout: a match gets the current layout
        // with humidity, pressure and cloud cover, and any other entry gets the forecast layout.
        if (weatherData.equals(weatherDescription.getCurrentWeather())) {
            rowView = inflater.inflate(R.layout.current_weather_view_item, parent, false);

            // Without an icon URL no task starts, and the image view keeps what the layout gives
            // it.
            if (weatherData.getWeatherIconUrl() != null) {
                new DownloadImageTask((ImageView) rowView.findViewById(R.id.weatherIcon))
                        .execute(weatherData.getWeatherIconUrl());
            }

            ((TextView) rowView.findViewById(R.id.dateInfo)).setText(activity.getString(R.string.current));

            ((TextView) rowView.findViewById(R.id.tempC)).setText(Integer.toString(weatherData.getTempC()));
            ((TextView) rowView.findViewById(R.id.tempF)).setText(Integer.toString(weatherData.getTempF()));

            ((TextView) rowView.findViewById(R.id.precipient)).setText(Double.toString(weatherData.getPrecipMM()) + "mm");
            ((TextView) rowView.findViewById(R.id.windDirection)).setText(weatherData.getWindDirection());
            ((TextView) rowView.findViewById(R.id.windSpeedKm)).setText(Integer.toString(weatherData.getWindspeedKmph()));
            ((TextView) rowView.findViewById(R.id.windSpeedMiles)).setText(Integer.toString(weatherData.getWindspeedMiles()));

            ((TextView) rowView.findViewById(R.id.humidity)).setText(Integer.toString(weatherData.getHumidity()) + "%");
            ((TextView) rowView.findViewById(R.id.pressure)).setText(Integer.toString(weatherData.getPressure()));
            ((TextView) rowView.findViewById(R.id.cloudCover)).setText(Integer.toString(weatherData.getCloudcover()) + "%");

        } else {
            // Forecast rows show the date and temperatures as max/min, so a maximum of 25 and a
            // minimum of 14 read "25/14".
            rowView = inflater.inflate(R.layout.future_weather_view_item, parent, false);

            // Same icon handling as the current row: one download task per inflated row.
            if (weatherData.getWeatherIconUrl() != null) {
                new DownloadImageTask((ImageView) rowView.findViewById(R.id.weatherIcon))
                        .execute(weatherData.getWeatherIconUrl());
            }

            ((TextView) rowView.findViewById(R.id.dateInfo)).setText(weatherData.getDate());

            ((TextView) rowView.findViewById(R.id.tempC)).setText(Integer.toString(weatherData.getTempMaxC()) + "/" +
                    Integer.toString(weatherData.getTempMinC()));
            ((TextView) rowView.findViewById(R.id.tempF)).setText(Integer.toString(weatherData.getTempMaxF()) + "/" +
                    Integer.toString(weatherData.getTempMinF()));

            ((TextView) rowView.findViewById(R.id.precipient)).setText(Double.toString(weatherData.getPrecipMM()) + "mm");
            ((TextView) rowView.findViewById(R.id.windDirection)).setText(weatherData.getWindDirection());
            ((TextView) rowView.findViewById(R.id.windSpeedKm)).setText(Integer.toString(weatherData.getWindspeedKmph()));
            ((TextView) rowView.findViewById(R.id.windSpeedMiles)).setText(Integer.toString(weatherData.getWindspeedMiles()));

        }

        return rowView;
    }

    /**
     * Downloads one icon in the background and sets it on the image view it was given.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only the first URL passed to execute is used.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];

            // On a cache hit the stored bitmap, which may be null, is returned without any network
            // access.
            if (imagesCache.containsKey(urldisplay)){
                return imagesCache.get(urldisplay);
            }

            Bitmap icon = null;
            // try-with-resources closes the stream whether or not decoding succeeds. Any exception
            // is printed and leaves icon null, and decodeStream itself returns null for data it
            // cannot decode.
            try (InputStream in = new URL(urldisplay).openStream()) {
                icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imagesCache.put(urldisplay, icon);
            return icon;
        }

        /**
         * Runs on the main thread after doInBackground, and a null result leaves the view with no
         * image.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
