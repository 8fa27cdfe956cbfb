/*
 * Reads a file in a format the user picks and adds its locations and tracks to the database. It
 * uses the same permission gate, format dialog and fixed file path as the export, so it reads the
 * file an export of the same format writes. Imported names that clash with stored ones get a
 * numeric suffix. Imported tracks are stored as finished, and their points are numbered from 1.
 * When the import succeeds, listeners are told the locations changed.
 */
package com.rennozo.saveandnavigate.lib.commands;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.converters.LocationConverter;
import com.rennozo.saveandnavigate.lib.converters.LocationConverterFactory;
import com.rennozo.saveandnavigate.lib.converters.ParseResult;
import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.entity.TrackLocation;
import com.rennozo.saveandnavigate.lib.enums.FileFormatType;
import com.rennozo.saveandnavigate.lib.listeners.CommonPublisher;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ImportCommandImpl implements Command {

    /**
     * Same request code and permission list as the export command.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Context context;
    
    public ImportCommandImpl(Context context) {
        this.context = context;
    }
    
    @Override
    public void execute() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the permission is missing, it is requested and the import stops; the user must
            // run the command again after granting.
            ActivityCompat.requestPermissions(LocationPublisher.getInstance().getContext(),
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
            return;
        }
                
        // The labels are reused from the export dialog, so both dialogs show the same four choices
        // in the same order.
        final CharSequence[] items = {
                context.getString(R.string.dialogExportJSON),
                context.getString(R.string.dialogExportKML),
                context.getString(R.string.dialogExportGPX),
                context.getString(R.string.dialogExportTXT)
        }; // $NON-NLS$

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            // Checks run in a different order than the labels, but each label still maps to its
            // own format because matching is by text.
            public void onClick(DialogInterface dialog, int item) {
                if (context.getString(R.string.dialogExportJSON).equals(items[item])) {
                    proceedImport(FileFormatType.JSON);
                }
                else if (context.getString(R.string.dialogExportTXT).equals(items[item])) {
                    proceedImport(FileFormatType.TXT);
                }
                else if (context.getString(R.string.dialogExportGPX).equals(items[item])) {
                    proceedImport(FileFormatType.GPX);
                }
                else if (context.getString(R.string.dialogExportKML).equals(items[item])) {
                    proceedImport(FileFormatType.KML);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void proceedImport(FileFormatType fileType) {
        LocationInfoDAO locationInfoDAO = new LocationInfoDAO(context);
        TracksDAO tracksDAO = new TracksDAO(context);
        // Starts true. It is cleared both on success and when the file is missing, so the failure
        // dialog appears only after an exception.
        boolean hasError = true;

        // Both DAOs stay open through saving and are closed at the end of this method.
        locationInfoDAO.open();
        tracksDAO.open();

        if (!isExternalStorageWritable()) {
            showMessage(context.getString(R.string.externalStorageNotAvailable));
        }
        else {
            FileInputStream fis = null;

            try {
                // Same folder and file name as the export. Unlike the export, this does not delete
                // an existing file.
                File file = getFileToImport(fileType);
                if (!file.exists()) {
                    // A missing file shows only this message, because hasError is still cleared
                    // below and no failure dialog follows.
                    showMessage(context.getString(R.string.fileNotExist, file.getAbsolutePath()));
                }
                else {
                    LocationConverter converter = LocationConverterFactory.getConverter(fileType);

                    fis = new FileInputStream(file);
                    // The buffer is sized from available() and filled by one read call before
                    // parsing.
                    int size = fis.available();
                    byte[] buffer = new byte[size];
                    fis.read(buffer, 0, size);
                    fis.close();

                    // Any exception from parsing or saving jumps to the catch below, which leads
                    // to the failure dialog.
                    ParseResult parseResult = converter.parseData(buffer);

                    // Locations are saved before tracks. A failure partway through leaves the
                    // items already saved in place.
                    saveLocationList(parseResult.getLocations(), locationInfoDAO);
                    saveTrackList(parseResult.getTracks(), tracksDAO);
                    
                    showMessage(context.getString(R.string.importSuccessfull));

                    // Sent only after both lists are saved, so listeners see the new data.
                    CommonPublisher.getInstance().notifyLocationsChanged();
                }
                hasError = false;
            }
            catch (Exception e) {
                e.printStackTrace();
                if (fis != null) {
                    try {
                        fis.close();
                    }
                    catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            
            if (hasError) {
                showMessage(context.getString(R.string.operationFailed));
            }
        }
        
        locationInfoDAO.close();
        tracksDAO.close();
    }

    /**
     * Makes each name unique by adding a counter to the original name. For example, "Home" becomes
     * "Home(1)", then "Home(2)" if that is also taken. A missing name is saved as empty, and on a
     * clash it is replaced by "(1)", "(2)" and so on.
     */
    private void saveLocationList(List<LocationInfo> importList, LocationInfoDAO locationDAO) {
        // Each lookup sees items saved earlier in this loop, so two imported entries named "Home"
        // end up as "Home" and "Home(1)".
        for (LocationInfo item : importList) {
            String name = (item.getName() == null) ? "" : item.getName();
            item.setName(name);
            LocationInfo existing = locationDAO.findLocationByName(item.getName());
            // The counter restarts for each item, and the suffix is always added to the base name,
            // so names grow as "Home(1)", "Home(2)" and never as "Home(1)(2)".
            int number = 0;
            // append a counter until the name is unique
            while (existing != null) {
                number++;
                String newName = name + "(" + number + ")";
                item.setName(newName);
                existing = locationDAO.findLocationByName(item.getName());
            }

            locationDAO.saveLocation(item);
        }
    }

    /**
     * Saves each imported track under a unique name, using the same suffix rule as locations. It
     * marks the track FINISHED, inserts it, then reads it back by name to get its stored id. The
     * track's points are saved under that id in list order.
     */
    private void saveTrackList(List<Track> tracks, TracksDAO tracksDAO) {
        for (Track track : tracks) {
            String name = (track.getName() == null) ? "" : track.getName();
            track.setName(name);
            Track existing = tracksDAO.findTrackByName(track.getName());
            int number = 0;
            // append a counter until the name is unique
            while (existing != null) {
                number++;
                String newName = name + "(" + number + ")";
                track.setName(newName);
                existing = tracksDAO.findTrackByName(track.getName());
            }

            track.setState(Track.TrackingState.FINISHED);
            tracksDAO.saveTrack(track);
            // The name has just been made unique, so this lookup finds the row that was just
            // inserted and supplies the id its points need.
            Track trackInserted = tracksDAO.findTrackByName(track.getName());
            
            // The counter is reused for point order, so a track with three points stores them as
            // 1, 2 and 3 in their list order.
            number = 0;
            for (TrackLocation location : track.getPoints()) {
                number++;
                location.setTrackId(trackInserted.getId());
                location.setOrderInQueue(number);
                tracksDAO.saveLocation(location);
            }
        }
    }

    /**
     * Non-cancellable dialog, so the user must press the OK button to dismiss it.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(context.getString(R.string.dialogOkButtonLabel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED passes, although the import only reads the file.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private File getFileToImport(FileFormatType fileType) {
        String dir = Environment.getExternalStorageDirectory().toString();
        File path = new File(dir + File.separator + ApplicationCommonConfiguration.getInstance().getExternalFolder());
        // May create an empty folder even when the file to import does not exist.
        path.mkdirs();
        File file = new File(path, ApplicationCommonConfiguration.LOCATIONS_FILE_NAME + fileType.getExtension());
        
        return file;
    }

}
