/*
 * Renders entries that are either folders or locations. Folder rows show only their label, while
 * location rows show name, coordinates and distance from the device's latest fix. Updates from the
 * shared LocationPublisher set currentLocation and call notifyDataSetChanged, so each row's
 * distance is recomputed on the next getView. Entries flagged disabled are drawn at half opacity
 * unless the advanced version is on. Because rows are recycled between folders and locations,
 * every bind resets visibility and alpha on all eight cached views.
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
import com.rennozo.saveandnavigate.lib.vo.LocationFileInfo;

import java.util.List;

public class SightseeingArrayAdapter extends ArrayAdapter<LocationFileInfo> {
    /**
     * getView reads entries from this list directly by position.
     */
    private List<LocationFileInfo> locations;
    private Activity activity;
    /**
     * This is null until the first fix and again after GPS loss, and then distances show as not
     * defined.
     */
    private Location currentLocation;
    private LocationSubscriber locationSubscriber;

    public SightseeingArrayAdapter(Activity activity, List<LocationFileInfo> locations) {
        super(activity, R.layout.sightseeing_view_item, locations);
        this.locations = locations;
        this.activity = activity;
        // Same subscription as in the location list, while a list shows the adapter: each fix or GPS
        // loss refreshes every row's distance.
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

            // Nothing is redrawn here; distances return with the next fix.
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
        // A new row is inflated, and all eight views (four values and four captions) are cached in
        // its tag.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.sightseeing_view_item, parent, false);
            holder = new LocationHolder();
            holder.latitudeField = (TextView) convertView.findViewById(R.id.latitudeFieldSightseeingItem);
            holder.longitudeField = (TextView) convertView.findViewById(R.id.longitudeFieldSightseeingItem);
            holder.nameField = (TextView) convertView.findViewById(R.id.nameFieldSightseeingItem);
            holder.distanceField = (TextView) convertView.findViewById(R.id.distanceFieldSightseeingItem);
            holder.latitudeLabel = (TextView) convertView.findViewById(R.id.latitudeSightseeingLabel);
            holder.longitudeLabel = (TextView) convertView.findViewById(R.id.longitudeSightseeingLabel);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.nameSightseeingLabel);
            holder.distanceLabel = (TextView) convertView.findViewById(R.id.distanceSightseeingLabel);
            convertView.setTag(holder);
        } else {
            holder = (LocationHolder) convertView.getTag();
        }
        LocationFileInfo locationFileInfo = locations.get(position);
        // isFolder picks the row mode. A location fills in and shows all fields, while a folder
        // puts its label in nameField and hides everything else.
        if (!locationFileInfo.isFolder()) {
            LocationInfo currentLocationInfo = locationFileInfo.getLocation();
            holder.nameField.setText(currentLocationInfo.getName());
            holder.latitudeField.setText(CommonUtils.getInstance().getCoordinateLabel(currentLocationInfo.getLatitudeNumValue().doubleValue(),
                    ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()));
            holder.longitudeField.setText(CommonUtils.getInstance().getCoordinateLabel(currentLocationInfo.getLongitudeNumValue().doubleValue(),
                    ApplicationCommonConfiguration.getInstance().isCoordinatesInDegrees()));
            holder.distanceField.setText(getDistanceToPoint(currentLocationInfo.getLatitudeNumValue().doubleValue(), currentLocationInfo.getLongitudeNumValue().doubleValue()));
            // Every field is made visible again because a recycled row may last have shown a
            // folder, with these views gone.
            holder.latitudeField.setVisibility(View.VISIBLE);
            holder.longitudeField.setVisibility(View.VISIBLE);
            holder.distanceField.setVisibility(View.VISIBLE);
            holder.nameLabel.setVisibility(View.VISIBLE);
            holder.latitudeLabel.setVisibility(View.VISIBLE);
            holder.longitudeLabel.setVisibility(View.VISIBLE);
            holder.distanceLabel.setVisibility(View.VISIBLE);
        } else {
            // The coordinate and distance fields keep the text of whatever location used this row
            // before, but they are hidden below, so only the label shows.
            holder.nameField.setText(locationFileInfo.getLabel());
            holder.latitudeField.setVisibility(View.GONE);
            holder.longitudeField.setVisibility(View.GONE);
            holder.distanceField.setVisibility(View.GONE);
            holder.nameLabel.setVisibility(View.GONE);
            holder.latitudeLabel.setVisibility(View.GONE);
            holder.longitudeLabel.setVisibility(View.GONE);
            holder.distanceLabel.setVisibility(View.GONE);
        }
        // Alpha is set on all eight views on every bind, for folders and locations alike, so a
        // recycled row never keeps the previous item's dimming. For example, a disabled entry in
        // the basic version gets 0.5 on each view, while in the advanced version it gets 1
        // whatever its flag.
        holder.nameField.setAlpha(isDisabled(locationFileInfo) ? 0.5f : 1f);
        holder.latitudeField.setAlpha(isDisabled(locationFileInfo) ? 0.5f : 1f);
        holder.longitudeField.setAlpha(isDisabled(locationFileInfo) ? 0.5f : 1f);
        holder.distanceField.setAlpha(isDisabled(locationFileInfo) ? 0.5f : 1f);
        holder.nameLabel.setAlpha(isDisabled(locationFileInfo) ? 0.5f : 1f);
        holder.latitudeLabel.setAlpha(isDisabled(locationFileInfo) ? 0.5f : 1f);
        holder.longitudeLabel.setAlpha(isDisabled(locationFileInfo) ? 0.5f : 1f);
        holder.distanceLabel.setAlpha(isDisabled(locationFileInfo) ? 0.5f : 1f);
        return convertView;
    }

    /**
     * Returns true only when the advanced version is off and the entry itself is flagged disabled.
     * The configuration is read on each call, and the call is repeated for each of the eight
     * views.
     */
    private boolean isDisabled(LocationFileInfo locationFileInfo) {
        return !ApplicationCommonConfiguration.getInstance().isAdvancedVersion() && locationFileInfo.isDisabled();
    }

    /**
     * The default calculator measures from the saved point to the device fix, and getDistanceLabel
     * formats the result. With no fix, the not-defined string is returned and nothing is
     * calculated.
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
     * Holds the four value fields and their four captions for one row, so visibility and alpha can
     * be set on all of them without lookups.
     */
    static class LocationHolder {
        TextView nameField;
        TextView latitudeField;
        TextView longitudeField;
        TextView distanceField;
        TextView nameLabel;
        TextView latitudeLabel;
        TextView longitudeLabel;
        TextView distanceLabel;
    }
}
