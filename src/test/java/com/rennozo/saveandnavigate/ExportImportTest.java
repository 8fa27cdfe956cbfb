/*
 * Runs the export and import menu actions end to end under Robolectric, with storage permissions
 * granted and external storage shadowed as mounted. The first test exports two locations and one
 * track in each offered format, deletes the database, imports every file back, and checks each
 * dialog message and what the two DAOs then hold. The second test walks the failure messages in
 * turn: nothing to export, a missing file, a malformed text file and unmounted storage. The setup
 * runs before each test, so both DAOs are open for the reading helpers. The first test closes them
 * before dropping the database and opens them again after the imports.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.widget.ListView;

import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.entity.TrackLocation;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

public class ExportImportTest extends AppTestBase {
    private LocationInfoDAO locations;
    private TracksDAO tracks;
    /**
     * The directory where the export messages are expected to point. The test never creates it; by
     * the time errorPaths writes into it, a GPX export has already succeeded there.
     */
    private File folder;

    @Before
    public void storage() {
        // Without the granted permissions and the mounted state, export and import would not reach
        // the file step. errorPaths flips the state to unmounted for its last check.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "SaveAndNavigate");
        locations = new LocationInfoDAO(app);
        // The DAOs are opened here so that storedLocations and storedTracks can query the database
        // directly, next to the activity.
        locations.open();
        tracks = new TracksDAO(app);
        tracks.open();
    }

    /** Chooses the menu item, then the format; returns the message shown. */
    private String menu(int menuId, int formatLabel) {
        activity.onOptionsItemSelected(new RoboMenuItem(menuId));
        idle();
        chooseItem(formatLabel);
        return shadowOf(latestDialog()).getMessage().toString();
    }

    /**
     * Joins each stored location's toString with a trailing ';' in the order the DAO returns them,
     * for example "Work (-33.5, 151.25);". An empty database gives "".
     */
    private String storedLocations() {
        StringBuilder text = new StringBuilder();
        for (LocationInfo location : locations.getAllLocations()) {
            text.append(location).append(';');
        }
        return text.toString();
    }

    /**
     * Writes each track as its name, ':', then "order=latitude,longitude " for each point and a
     * closing ';'. The walk gives "Walk:1=50.1,14.1 2=50.2,14.2 3=50.3,14.3 ;", and a nameless
     * track starts with ':'.
     */
    private String storedTracks() {
        StringBuilder text = new StringBuilder();
        for (Track track : tracks.getAllTracks(true)) {
            // The points are loaded explicitly for each track before getPoints is read.
            tracks.loadTrackLocations(track);
            text.append(track.getName()).append(':');
            for (TrackLocation point : track.getPoints()) {
                text.append(point.getOrderInQueue()).append('=').append(point.getLatitude()).append(',').append(point.getLongitude()).append(' ');
            }
            text.append(';');
        }
        return text.toString();
    }

    @Test
    public void eachFormatExportedThenImportedOnFreshInstall() throws Exception {
        // The ampersand and angle brackets must come back unchanged through all four formats, not
        // only the plain ones.
        store("Home & <Garden>", "50.1", "14.2", null, false);
        store("Work", "-33.5", "151.25", null, false);
        storeWalk("50.1", "14.1", "50.2", "14.2", "50.3", "14.3");
        startApp();
        int[] formats = {R.string.dialogExportJSON, R.string.dialogExportKML, R.string.dialogExportGPX, R.string.dialogExportTXT};
        for (int format : formats) {
            // The expected file name is "locations." plus the lower-cased format label. For GPX
            // that is locations.gpx, the same path errorPaths expects.
            File file = new File(folder, "locations." + activity.getString(format).toLowerCase());
            assertEquals("Exported to " + file.getAbsolutePath(), menu(R.id.menu_export, format));
        }

        // A fresh install: the database goes, the exported files stay.
        stopApp();
        locations.close();
        tracks.close();
        // Dropping only the database file stands for a fresh install while the exported files on
        // storage stay behind.
        app.deleteDatabase("save_and_navigate.db");
        startApp();
        selectTab(R.string.gotoLocationList);
        ListView list = activity.findViewById(R.id.locationsList);
        for (int format : formats) {
            assertEquals("Import completed", menu(R.id.menu_import, format));
        }
        // JSON, KML, GPX, TXT in turn: clashing names get (1), (2), (3); TXT holds no tracks.
        assertEquals(8, list.getAdapter().getCount());
        locations.open();
        tracks.open();
        assertEquals("Home & <Garden> (50.1, 14.2);Home & <Garden>(1) (50.1, 14.2);Home & <Garden>(2) (50.1, 14.2);"
                + "Home & <Garden>(3) (50.1, 14.2);Work (-33.5, 151.25);Work(1) (-33.5, 151.25);Work(2) (-33.5, 151.25);"
                + "Work(3) (-33.5, 151.25);", storedLocations());
        String walk = ":1=50.1,14.1 2=50.2,14.2 3=50.3,14.3 ;";
        // JSON, KML and GPX each bring the walk back once and TXT brings nothing, so the third
        // copy is Walk(2).
        assertEquals("Walk" + walk + "Walk(1)" + walk + "Walk(2)" + walk, storedTracks());
    }

    @Test
    public void errorPaths() throws Exception {
        // Only a track is stored and no location, which is what makes the TXT export have nothing
        // to write.
        storeWalk("50.1", "14.1", "50.2", "14.2", "50.3", "14.3");
        startApp();
        // Only a track: TXT holds no tracks, the other formats export it.
        assertEquals("Nothing to export", menu(R.id.menu_export, R.string.dialogExportTXT));
        // The successful GPX export writes locations.gpx, and the next line overwrites it with a
        // hand-written file.
        assertEquals("Exported to " + new File(folder, "locations.gpx").getAbsolutePath(), menu(R.id.menu_export, R.string.dialogExportGPX));
        // A track without a name (GPX allows that) is imported under an empty name.
        Files.write(new File(folder, "locations.gpx").toPath(), "<gpx><trk><trkseg><trkpt lat=\"1\" lon=\"2\"/><trkpt lat=\"3\" lon=\"4\"/></trkseg></trk></gpx>".getBytes());
        assertEquals("Import completed", menu(R.id.menu_import, R.string.dialogExportGPX));
        // The nameless track sits next to the existing walk, and is listed before it.
        assertEquals(":1=1,2 2=3,4 ;Walk:1=50.1,14.1 2=50.2,14.2 3=50.3,14.3 ;", storedTracks());
        File txt = new File(folder, "locations.txt");
        // TXT export had nothing to write, so no locations.txt exists yet and the import reports
        // the absolute path it looked for.
        assertEquals("File " + txt.getAbsolutePath() + " does not exist", menu(R.id.menu_import, R.string.dialogExportTXT));
        // The first line is well formed and the second has no coordinates. The next assertions
        // show that the whole import fails and that even "Home" is not stored.
        Files.write(txt.toPath(), "Home,50.1,14.2\nno coordinates\n".getBytes());
        assertEquals("Operation failed", menu(R.id.menu_import, R.string.dialogExportTXT));
        assertEquals("", storedLocations());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // locations.txt now exists, yet the message is about storage, so the mounted state is
        // checked before the file is read.
        assertEquals("External storage is not available", menu(R.id.menu_import, R.string.dialogExportTXT));
    }
}
