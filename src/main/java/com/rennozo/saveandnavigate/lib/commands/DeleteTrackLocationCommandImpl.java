/*
 * Deletes one location that belongs to a track, using the track DAO rather than the saved-location
 * DAO. It shows the same removed and not-removed messages as the saved-location delete. The list
 * row is dropped only when the DAO returns a count above zero.
 */
package com.rennozo.saveandnavigate.lib.commands;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;

public class DeleteTrackLocationCommandImpl implements Command {

    private LocationInfo locationInfo;
    private TracksDAO tracksDAO;
    private Context context;
    private ArrayAdapter<LocationInfo> adapter;
    /**
     * Row index inside adapter. A value of -1, or a null adapter, means storage is changed but no
     * list row is touched.
     */
    private int position;

    public DeleteTrackLocationCommandImpl(Context context, LocationInfo locationInfo, TracksDAO tracksDAO, ArrayAdapter<LocationInfo> adapter, int position) {
        this.context = context;
        this.locationInfo = locationInfo;
        this.tracksDAO = tracksDAO;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void execute() {
        // The deletion is keyed by the location's id in the track DAO. Any result of zero or less
        // is shown as a failure.
        if (tracksDAO.deleteTrackLocation(locationInfo.getId()) > 0) {
            notifyView();
            Toast.makeText(
                    context,
                    String.format(context.getString(R.string.messageLocationRemoved), locationInfo.getName()), // $NON-NLS$
                    Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(
                    context,
                    String.format(context.getString(R.string.messageLocationNotRemoved), locationInfo.getName()), // $NON-NLS$
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void notifyView() {
        if (adapter != null && position != -1) {
            // Removes by index, so position must still match locationInfo when the command runs.
            // After a removal, notifyDataSetChanged refreshes the list.
            adapter.remove(adapter.getItem(position));
            adapter.notifyDataSetChanged();
        }
    }
}
