/*
 * Renders saved locations as list rows showing name, coordinates, creation date, accuracy and
 * distance from the device's latest position. A subscriber on the shared LocationPublisher stores
 * each new fix in currentLocation and calls notifyDataSetChanged. The list then asks for its rows
 * again, and getView recomputes every distance through getDistanceToPoint. Recycled row views
 * carry their text fields in a LocationHolder tag, so lookups happen only when a row is first
 * inflated.
 */
package com.rennozo.saveandnavigate.lib.adapters;

import android.app.Activity;
import android.database.DataSetObserver;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.geo.GeoCalculatorFactory;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.listeners.LocationSubscriber;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;

import java.util.List;

public class LocationArrayAdapter extends ArrayAdapter<LocationInfo> {
    /**
     * getView reads rows from this list directly by position rather than through getItem.
     */
    private List<LocationInfo> locations;
    private Activity activity;
    /**
     * Holds the latest fix from the publisher. It is null before the first fix and after GPS is
     * lost, and while it is null every row's distance reads as not defined.
     */
    private Location currentLocation;
    /**
     * Kept in a field so that one subscriber instance can be added and removed again as observers
     * come and go.
     */
    private LocationSubscriber locationSubscriber;

    public LocationArrayAdapter(Activity activity, List<LocationInfo> locations) {
        super(activity, R.layout.location_view_item, locations);
        this.locations = locations;
        this.activity = activity;
        // Subscribes here, and again whenever a list takes the adapter; a list that lets it go
        // (another adapter, or the list leaves the window) unsubscribes it. Every fix or loss of
        // GPS redraws all rows so their distances follow the device.
        LocationPublisher.getInstance().addLocationSubscriber(locationSubscriber = new LocationSubscriber() {

            @Override
            public void onLocationChanged(Location location) {
                currentLocation = location;
                notifyDataSetChanged();
            }

            @Override
            public void onGPSUnavailable() {
                currentLocation = null;
                notifyDataSetChanged();
            }

            // A regained signal needs no redraw, because rows change only once the next fix
            // arrives through onLocationChanged.
            @Override
            public void onGPSAvailable() {

            }

        });
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        LocationPublisher.getInstance().addLocationSubscriber(locationSubscriber);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        LocationPublisher.getInstance().removeLocationSubscriber(locationSubscriber);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationHolder holder;
        // A null convertView means there is no recycled row. A row is inflated, and its six text
        // fields are looked up once and stored in the tag, so reused rows skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // attachToRoot is false because the list adds the row itself; parent only supplies the
            // layout params.
            convertView = inflater.inflate(R.layout.location_view_item, parent, false);
            holder = new LocationHolder();
            holder.latitudeField = (TextView) convertView.findViewById(R.id.latitudeFieldViewItem);
            holder.longitudeField = (TextView) convertView.findViewById(R.id.longitudeFieldViewItem);
            holder.nameField = (TextView) convertView.findViewById(R.id.nameFieldViewItem);
            holder.createdField = (TextView) convertView.findViewById(R.id.creationDateFieldViewItem);
            holder.distanceField = (TextView) convertView.findViewById(R.id.distanceFieldViewItem);
            holder.accuracyField = (TextView) convertView.findViewById(R.id.accuracyFieldViewItem);
            convertView.setTag(holder);
        } else {
            holder = (LocationHolder) convertView.getTag();
        }
        // position must be below locations.size().
        LocationInfo currentLocationInfo = locations.get(position);
        holder.nameField.setText(currentLocationInfo.getName());
        // The degrees setting is read on each bind, so a change to it shows on the next redraw.
        holder.latitudeField.setText(CommonUtils.getInstance().getCoordinateLabel(currentLocationInfo.getLatitudeNumValue().doubleValue(),
                ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()));
        holder.longitudeField.setText(CommonUtils.getInstance().getCoordinateLabel(currentLocationInfo.getLongitudeNumValue().doubleValue(),
                ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()));
        // A missing creation date shows the not-defined string instead of a formatted date.
        holder.createdField.setText(currentLocationInfo.getCreationDate() == null ? activity.getString(R.string.notDefined)
                : CommonUtils.getInstance().formatDate(currentLocationInfo.getCreationDate()));
        holder.distanceField.setText(getDistanceToPoint(currentLocationInfo.getLatitudeNumValue().doubleValue(), currentLocationInfo.getLongitudeNumValue().doubleValue()));
        holder.accuracyField.setText(CommonUtils.getInstance().getAccuracyLabel(currentLocationInfo.getAccuracy(), activity.getString(R.string.notDefined)));
        return convertView;
    }

    /**
     * The saved point and the device fix go to the default geo calculator, and getDistanceLabel
     * formats the result. With no fix, the not-defined string is returned and no calculation runs.
     */
    private String getDistanceToPoint(double latitudeNumValue, double longitudeNumValue) {
        if (currentLocation == null) {
            return activity.getString(R.string.notDefined);
        }
        Double distance = GeoCalculatorFactory.getDefaultCalculator()
                .getDistance(latitudeNumValue, longitudeNumValue,
                        currentLocation.getLatitude(), currentLocation.getLongitude());
        return CommonUtils.getInstance().getDistanceLabel(distance);
    }

    /**
     * Holds the text fields of one inflated row, found once and reused each time that row is
     * recycled.
     */
    static class LocationHolder {
        TextView nameField;
        TextView latitudeField;
        TextView longitudeField;
        TextView createdField;
        TextView distanceField;
        TextView accuracyField;
    }
}
