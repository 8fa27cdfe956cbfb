/*
 * Writes every saved location and every track, with its points loaded, into one file in a format
 * the user picks from a dialog. execute() first checks the write-storage permission; if it is
 * missing, it requests it and stops, so the user has to run the command again after granting. A
 * choice in the dialog calls proceedExport. That method opens both DAOs, loads the data, converts
 * it through the converter for the chosen format, writes the bytes to a fixed file under the
 * configured external folder, and closes both DAOs. Every result, whether success, nothing to
 * export or failure, is shown in a modal dialog.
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
import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.enums.FileFormatType;
import com.rennozo.saveandnavigate.lib.exception.ParsingException;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ExportCommandImpl implements Command {

    /**
     * Request code passed to the permission request; ImportCommandImpl uses the same value.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    
    private Context context;
    
    public ExportCommandImpl(Context context) {
        this.context = context;
    }
    
    @Override
    public void execute() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is made on the context held by LocationPublisher, not on this command's
            // context. execute() then returns without showing the format dialog.
            ActivityCompat.requestPermissions(LocationPublisher.getInstance().getContext(),
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
            return;
        }
        
        // The order here sets the row order in the dialog: JSON, KML, GPX, TXT.
        final CharSequence[] items = {
                context.getString(R.string.dialogExportJSON),
                context.getString(R.string.dialogExportKML),
                context.getString(R.string.dialogExportGPX),
                context.getString(R.string.dialogExportTXT)
        }; // $NON-NLS$

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The clicked row is matched by comparing its label text with each format label
                // rather than by index, so reordering items does not change the mapping.
                if (context.getString(R.string.dialogExportJSON).equals(items[item])) {
                    proceedExport(FileFormatType.JSON);
                }
                else if (context.getString(R.string.dialogExportKML).equals(items[item])) {
                    proceedExport(FileFormatType.KML);
                }
                else if (context.getString(R.string.dialogExportGPX).equals(items[item])) {
                    proceedExport(FileFormatType.GPX);
                }
                else if (context.getString(R.string.dialogExportTXT).equals(items[item])) {
                    proceedExport(FileFormatType.TXT);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void proceedExport(FileFormatType fileType) {
        // Starts true and is cleared only after a successful write, so every path that does not
        // reach the write ends in the failure dialog.
        boolean hasError = true;
        
        LocationInfoDAO locationInfoDAO = new LocationInfoDAO(context);
        TracksDAO tracksDAO = new TracksDAO(context);

        // Both DAOs are opened for the length of the export and closed at the end of this method.
        locationInfoDAO.open();       
        tracksDAO.open();
        
        List<LocationInfo> locations = locationInfoDAO.getAllLocations();

        List<Track> tracks = tracksDAO.getAllTracks(true);
        // Each track's points are loaded into it before conversion, so the converter receives
        // complete tracks.
        for (Track track : tracks) {
            tracksDAO.loadTrackLocations(track);
        }

        // With no saved locations, and no tracks or a format that holds none (TXT), the export
        // stops here.
        if ((locations == null || locations.size() == 0) && (tracks.isEmpty() || fileType == FileFormatType.TXT)) {
            hasError = false;
            showMessage(context.getString(R.string.nothingToExport));
        }
        else {

            if (!isExternalStorageWritable()) {
                // Only this message is shown here; the generic failure dialog sits inside the
                // other branch.
                showMessage(context.getString(R.string.externalStorageNotAvailable));
            }
            else {
                LocationConverter converter = LocationConverterFactory.getConverter(fileType);
                // content stays null when the converter throws ParsingException, and then no file
                // is written.
                byte[] content = null;
                FileOutputStream fos = null;
                
                try {
                    content = converter.generateData(locations, tracks);
                }
                catch (ParsingException e) {
                    e.printStackTrace();
                }
                
                if (content != null) {
                    try {
                        // getFileToSave deletes any existing file of the same format first, so
                        // each export replaces the previous one.
                        File file = getFileToSave(fileType);
                        fos = new FileOutputStream(file);
                        fos.write(content);
                        fos.flush();
                        fos.close();
                        // Cleared only after write, flush and close all succeed; an exception at
                        // any of these steps leaves hasError true.
                        hasError = false;
                        showMessage(context.getString(R.string.exportSuccessfull, file.getAbsolutePath()));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // On failure the stream is closed if it was opened, with a close error
                        // only printed.
                        if (fos != null) {
                            try {
                                fos.close();
                            }
                            catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                
                // Covers both a failed conversion (content null) and an exception while writing.
                if (hasError) {
                    showMessage(context.getString(R.string.operationFailed));
                }
            }
        }
        
        // The DAOs are closed once any of the branches above finishes.
        locationInfoDAO.close();
        tracksDAO.close();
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
        // Only MEDIA_MOUNTED counts as writable; any other state, such as read-only media, returns
        // false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private File getFileToSave(FileFormatType fileType) {
        // The path is the external storage root, then the configured folder, then
        // LOCATIONS_FILE_NAME plus the format's extension. Each format therefore has one fixed
        // file that later exports overwrite.
        String dir = Environment.getExternalStorageDirectory().toString();
        File path = new File(dir + File.separator + ApplicationCommonConfiguration.getInstance().getExternalFolder());
        // Creates the folder if needed; the result is not checked, so a failure only shows up when
        // the stream opens.
        path.mkdirs();
        File file = new File(path, ApplicationCommonConfiguration.LOCATIONS_FILE_NAME + fileType.getExtension());

        if (file.exists()) {
            file.delete();
        }
        
        return file;
    }
    
}
