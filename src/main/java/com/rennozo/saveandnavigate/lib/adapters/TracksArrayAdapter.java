/*
 * Renders tracks as rows with name and creation date, reusing recycled row views through a
 * TrackHolder tag. Rows from the sixth position on are dimmed to half opacity unless the advanced
 * version is enabled.
 */
package com.rennozo.saveandnavigate.lib.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;

import java.util.List;

public class TracksArrayAdapter extends ArrayAdapter<Track> {
    private List<Track> tracks;
    private Activity activity;

    public TracksArrayAdapter(Activity activity, List<Track> tracks) {
        super(activity, R.layout.track_view_item, tracks);
        this.tracks = tracks;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackHolder holder;
        // With no recycled row, one is inflated and both text fields are cached in its tag.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.track_view_item, parent, false);
            holder = new TrackHolder();
            holder.nameField = (TextView) convertView.findViewById(R.id.trackNameFieldViewItem);
            holder.createdField = (TextView) convertView.findViewById(R.id.trackCreationDateFieldViewItem);
            convertView.setTag(holder);
        } else {
            holder = (TrackHolder) convertView.getTag();
        }
        Track currentTrackInfo = tracks.get(position);
        holder.nameField.setText(currentTrackInfo.getName());
        // A missing creation date shows the not-defined string.
        holder.createdField.setText(currentTrackInfo.getCreationDate() == null ? activity.getString(R.string.notDefined)
                : CommonUtils.getInstance().formatDate(currentTrackInfo.getCreationDate()));
        // For example, positions 0 to 4 are always enabled, while position 5 in the basic version
        // is not and is drawn at 0.5.
        boolean isEnabled = position < 5 || ApplicationCommonConfiguration.getInstance().isAdvancedVersion();
        // Alpha is set on every bind, so a recycled row does not keep the dimming of the track it
        // showed before.
        holder.nameField.setAlpha(isEnabled ? 1f : 0.5f);
        holder.createdField.setAlpha(isEnabled ? 1f : 0.5f);
        return convertView;
    }

    /**
     * Holds the two text fields of one row.
     */
    static class TrackHolder {
        TextView nameField;
        TextView createdField;
    }
}
