/*
 * Deletes one saved location through the given DAO and reports the outcome in a short toast that
 * includes the location's name. Only when the DAO returns a count above zero is the matching row
 * also dropped from the list adapter. The constructor only stores its inputs. This class neither
 * opens nor closes the DAO, so the caller must have it ready before execute() runs.
 */
package com.rennozo.saveandnavigate.lib.commands;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;

public class DeleteLocationCommandImpl implements Command {
    
    private LocationInfo locationInfo;
    private LocationInfoDAO locationInfoDAO;
    private Context context;
    private ArrayAdapter<LocationInfo> adapter;
    /**
     * Index of the row inside adapter. A value of -1, like a null adapter, means there is no list
     * row to remove.
     */
    private int position;
    
    public DeleteLocationCommandImpl(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO, ArrayAdapter<LocationInfo> adapter, int position) {
        this.context = context;
        this.locationInfo = locationInfo;
        this.locationInfoDAO = locationInfoDAO;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void execute() {
        // A count of zero or less counts as failure, so the adapter keeps its row and the
        // not-removed message is shown instead.
        if (locationInfoDAO.deleteLocation(locationInfo.getId()) > 0) {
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
            // Removes whatever item sits at position, not locationInfo itself, so position must
            // still point at this location when execute() runs.
            adapter.remove(adapter.getItem(position));
            adapter.notifyDataSetChanged();
        }
    }
}
