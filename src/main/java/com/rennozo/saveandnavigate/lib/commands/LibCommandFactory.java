/*
 * Static factory that builds each command from its dependencies, so callers handle only the
 * Command type. Each method calls one constructor and passes its arguments through unchanged.
 * Nothing is cached, so every call returns a new object that does nothing until execute() is
 * called.
 */
package com.rennozo.saveandnavigate.lib.commands;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;

public class LibCommandFactory {

    /**
     * checkSignal is handed unchanged to SaveLocationCommandImpl.
     */
    public static Command createSaveLocationCommand(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO, boolean checkSignal) {
        return new SaveLocationCommandImpl(context, locationInfo, locationInfoDAO, checkSignal);
    }

    public static Command createShowLocationCommand(Context context, LocationInfo locationInfo) {
        return new ShowLocationInfoDialogCommandImpl(context, locationInfo);
    }

    /**
     * Pass a null adapter or a position of -1 to delete from storage without touching a list.
     */
    public static Command createDeleteLocationCommand(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO, ArrayAdapter<LocationInfo> adapter, int position) {
        return new DeleteLocationCommandImpl(context, locationInfo, locationInfoDAO, adapter, position);
    }

    public static Command createModifyLocationCommand(Context context, LocationInfo locationInfo, LocationInfoDAO locationInfoDAO) {
        return new ModifyLocationCommandImpl(context, locationInfo, locationInfoDAO);
    }

    public static Command createShareLocationInfo(Context context, LocationInfo locationInfo) {
        return new ShareLocationInfoCommandImpl(context, locationInfo);
    }

    /**
     * Returns a RequestLocationSightseeing built from the same context and location.
     */
    public static Command createClaimSights(Context context, LocationInfo locationInfo) {
        return new RequestLocationSightseeing(context, locationInfo);
    }

    /**
     * The activity is finished last, after the services, activities and listeners are shut down.
     */
    public static Command createExitCommand(Activity activity) {
        return new ExitCommandImpl(activity);
    }

    /**
     * The resource id is used only at execute(), when the tab manager switches to that tab.
     */
    public static Command createGotoTabCommand(int tabNameResId) {
        return new GotoTabCommandImpl(tabNameResId);
    }

    /**
     * Storage permission is checked on each execute() rather than when the command is created.
     */
    public static Command createExportCommand(Context context) {
        return new ExportCommandImpl(context);
    }

    public static Command createImportCommand(Context context) {
        return new ImportCommandImpl(context);
    }
    
    /**
     * justMessage is handed unchanged to UpgradeCommandImpl.
     */
    public static Command createUpgradeCommand(Context context, boolean justMessage) {
        return new UpgradeCommandImpl(context, justMessage);
    }

    /**
     * As with location deletion, a null adapter or a position of -1 skips the list update.
     */
    public static Command createDeleteTrackCommand(Context context, Track track, TracksDAO tracksDAO, ArrayAdapter<Track> adapter, int position) {
        return new DeleteTrackCommandImpl(context, track, tracksDAO, adapter, position);
    }

    /**
     * A track's location is deleted through TracksDAO, not LocationInfoDAO, even though it is held
     * as a LocationInfo.
     */
    public static Command createDeleteTrackLocationCommand(Context context, LocationInfo locationInfo, TracksDAO tracksDAO, ArrayAdapter<LocationInfo> adapter, int position) {
        return new DeleteTrackLocationCommandImpl(context, locationInfo, tracksDAO, adapter, position);
    }

}
