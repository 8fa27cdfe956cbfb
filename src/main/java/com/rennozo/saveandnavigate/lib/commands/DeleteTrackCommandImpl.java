/*
 * Deletes one track through the given DAO and reports the outcome in a short toast that includes
 * the track's name. Only when the DAO returns a count above zero is the matching row removed from
 * the list adapter. The caller owns the DAO, and this class never opens or closes it.
 */
package com.rennozo.saveandnavigate.lib.commands;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.Track;

public class DeleteTrackCommandImpl implements Command {

    private Track track;
    private TracksDAO tracksDAO;
    private Context context;
    private ArrayAdapter<Track> adapter;
    /**
     * Row index inside adapter. A value of -1, or a null adapter, skips the list update while
     * still deleting from storage.
     */
    private int position;

    public DeleteTrackCommandImpl(Context context, Track track, TracksDAO tracksDAO, ArrayAdapter<Track> adapter, int position) {
        this.context = context;
        this.track = track;
        this.tracksDAO = tracksDAO;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void execute() {
        // A count of zero or less keeps the list unchanged and shows the track-not-removed
        // message.
        if (tracksDAO.deleteTrack(track.getId()) > 0) {
            notifyView();
            Toast.makeText(
                    context,
                    String.format(context.getString(R.string.messageTrackRemoved), track.getName()), // $NON-NLS$
                    Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(
                    context,
                    String.format(context.getString(R.string.messageTrackNotRemoved), track.getName()), // $NON-NLS$
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void notifyView() {
        if (adapter != null && position != -1) {
            // Removes the item at position rather than searching for track, so the index must be
            // current when the command runs.
            adapter.remove(adapter.getItem(position));
            adapter.notifyDataSetChanged();
        }
    }
}
