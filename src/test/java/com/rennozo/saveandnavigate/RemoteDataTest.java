/*
 * Feeds the app's start with remote data from a local JSON file and checks what follows: the
 * in-app message with its language, link and show count, the ad type and tree flag, and the
 * sightseeing tree shown as browsable folders. remote() must run before startApp, because the
 * start reads the file named by a system property. Helpers list the labels, click rows by label,
 * render a row to read its dimming, and read the show count back from the configuration table. A
 * test that changes the default locale gets it restored afterwards.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.rennozo.saveandnavigate.ad.AdType;
import com.rennozo.saveandnavigate.dao.ConfigurationDAO;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.listeners.TrackPathUpdater;
import com.rennozo.saveandnavigate.lib.fragments.ShowOnMapFragment;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.vo.LocationFileInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class RemoteDataTest extends AppTestBase {
    /** Written with ' for " and ` for an escaped quote inside a JSON string. */
    private static final String TEXTS = "[{`alertTextLang`:`en`,`alertTextDescr`:`Hello`},{`alertTextLang`:`it`,`alertTextDescr`:`Ciao`}]";
    /**
     * The root folder holds the Rome folder and Duomo; Rome holds the Vatican folder with St
     * Peter, then Colosseum, Pantheon and the disabled Forum. Every place has the same
     * coordinates.
     */
    private static final String TREE = "{'folder':true,'label':'root','children':["
            + "{'folder':true,'label':'Rome','children':["
            + "{'folder':true,'label':'Vatican','children':[" + place("St Peter", false) + "]},"
            + place("Colosseum", false) + "," + place("Pantheon", false) + "," + place("Forum", true) + "]},"
            + place("Duomo", false) + "]}";
    /**
     * The default locale is captured per test instance, so restoreLocale can undo a
     * Locale.setDefault made in the test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * A leaf node: not a folder, with its disabled flag and a location whose name repeats the
     * label.
     */
    private static String place(String name, boolean disabled) {
        return "{'folder':false,'label':'" + name + "','disabled':" + disabled + ",'location':{'name':'" + name
                + "','latitude':'41.9','longitude':'12.5'}}";
    }

    private static String config(long version, long count, String url) {
        // showCount and lastVersion drive the message tests below; alertText embeds TEXTS as a
        // string value.
        return "{'adType':'INMOBI','nyTree':true,'lastVersion':" + version + ",'showCount':" + count
                + ",'alertUrl':'" + url + "','alertText':'" + TEXTS + "'}";
    }

    /** The remote database holds these nodes; the start reads them. */
    private void remote(String nodes) throws Exception {
        // A fresh temp file for each call, removed when the JVM exits.
        File file = File.createTempFile("firebase", ".json");
        file.deleteOnExit();
        // Wraps the nodes as one object, then turns each single quote into a double quote and each
        // backtick into a backslash and a double quote, so the embedded alert text stays an
        // escaped JSON string.
        Files.write(file.toPath(), ("{" + nodes + "}").replace("'", "\"").replace("`", "\\\"").getBytes("UTF-8"));
        // The start finds the file through this property.
        System.setProperty("firebase.data", file.getAbsolutePath());
    }

    private long storedCount() {
        ConfigurationDAO dao = new ConfigurationDAO(app);
        dao.open();
        // The count the app stored, which the message tests compare with the remote showCount.
        long count = dao.getConfiguration().getShowCount();
        dao.close();
        return count;
    }

    private ListView list() {
        return activity.findViewById(R.id.sightseeingList);
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            labels.add(((LocationFileInfo) list().getAdapter().getItem(i)).getLabel());
        }
        return labels;
    }

    private void open(String label) {
        // The first row with the label is clicked, so labels are taken as unique within the listed
        // level.
        int position = labels().indexOf(label);
        list().performItemClick(null, position, position);
        idle();
    }

    private float alpha(String label) {
        int position = labels().indexOf(label);
        // Renders a fresh row through the adapter, so the alpha reflects the current edition
        // setting rather than an old on-screen view.
        View row = list().getAdapter().getView(position, null, list());
        return row.findViewById(R.id.nameFieldSightseeingItem).getAlpha();
    }

    @Test
    public void appConfigShowsMessageAndSetsAdType() throws Exception {
        remote("'app_config':" + config(5, 2, ""));
        startApp();
        assertEquals("Hello", shadowOf(latestDialog()).getMessage().toString());
        assertEquals(AdType.INMOBI, ApplicationConfiguration.getInstance().getAdType());
        assertTrue(ApplicationCommonConfiguration.getInstance().isNyTree());
        // The showCount of 2 drops to 1 after this first showing.
        assertEquals(1, storedCount());
    }

    @Test
    public void sightseeingDataReachesItsTab() throws Exception {
        remote("'sightseeing_data':" + TREE);
        startApp();
        selectTab(R.string.gotoSightseeingList);
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sightseeingLoading).getVisibility());
        // Only the root's children are listed, with no go-up row at the top level.
        assertEquals("[Rome, Duomo]", labels().toString());
    }

    @Test
    public void noDataKeepsLoadingView() {
        startApp();
        selectTab(R.string.gotoSightseeingList);
        // Without sightseeing data the loading view stays and the list stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sightseeingLoading).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void messageFollowsLanguageAndCount() throws Exception {
        Locale.setDefault(Locale.ITALIAN);
        remote("'app_config':" + config(5, 2, " http://example.org/news "));
        startApp();
        // The Italian default locale picks the it entry.
        assertEquals("Ciao", shadowOf(latestDialog()).getMessage().toString());
        shadowOf(app).clearNextStartedActivities();
        press(AlertDialog.BUTTON_POSITIVE);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The link is opened with its surrounding spaces trimmed.
        assertEquals("http://example.org/news", open.getDataString());

        Locale.setDefault(Locale.GERMAN);
        InAppMessageBuilder.getInstance().checkAndShowMessage(activity);
        AlertDialog last = latestDialog();
        // German has no entry, so the en text is shown.
        assertEquals("Hello", shadowOf(last).getMessage().toString());
        // Two showings have used up the count of 2.
        assertEquals(0, storedCount());
        InAppMessageBuilder.getInstance().checkAndShowMessage(activity);
        // At count 0 no further dialog appears.
        assertSame(last, latestDialog());
    }

    @Test
    public void onlyHigherVersionIsStoredAndShown() throws Exception {
        remote("'app_config':" + config(5, 3, ""));
        startApp();
        AlertDialog first = latestDialog();
        restart();
        // no remote data: the stored ad type is applied, and no message shown
        assertEquals(AdType.INMOBI, ApplicationConfiguration.getInstance().getAdType());
        assertSame(first, latestDialog());
        stopApp();
        remote("'app_config':" + config(5, 3, ""));
        startApp();
        // The same version 5 is not shown again, and the stored count stays 2.
        assertSame(first, latestDialog());
        assertEquals(2, storedCount());
        stopApp();
        remote("'app_config':" + config(6, 3, ""));
        startApp();
        // Version 6 is higher, so its message shows.
        assertNotSame(first, latestDialog());
        assertEquals(2, storedCount());
    }

    @Test
    public void foldersOpenAndGoUp() throws Exception {
        remote("'sightseeing_data':" + TREE);
        startApp();
        selectTab(R.string.gotoSightseeingList);
        open("Rome");
        // Inside a folder the first row is ..., which goes up one level; folders and places keep
        // their tree order.
        assertEquals("[..., Vatican, Colosseum, Pantheon, Forum]", labels().toString());
        open("Vatican");
        assertEquals("[..., St Peter]", labels().toString());
        open("...");
        assertEquals("[..., Vatican, Colosseum, Pantheon, Forum]", labels().toString());
        open("...");
        assertEquals("[Rome, Duomo]", labels().toString());
    }

    @Test
    public void disabledPlaceIsDimmedAndOffersUpgradeInBasic() throws Exception {
        remote("'sightseeing_data':" + TREE);
        startApp();
        selectTab(R.string.gotoSightseeingList);
        open("Rome");
        // In the basic edition the disabled Forum is dimmed to half alpha, and opening it offers
        // the upgrade.
        assertEquals(0.5f, alpha("Forum"), 0f);
        assertEquals(1f, alpha("Colosseum"), 0f);
        open("Forum");
        assertEquals(activity.getString(R.string.messageUpgradeRequired), shadowOf(latestDialog()).getMessage().toString());

        ApplicationCommonConfiguration.getInstance().setAdvancedVersion(true);
        assertEquals(1f, alpha("Forum"), 0f);
        open("Forum");
        // In the advanced edition Forum opens like any place, with three actions.
        assertEquals(3, shadowOf(latestDialog()).getItems().length);
    }

    @Test
    public void placeDialogShowsOnMapNavigatesAndSends() throws Exception {
        remote("'sightseeing_data':" + TREE);
        startApp();
        selectTab(R.string.gotoSightseeingList);
        open("Rome");
        open("Colosseum");
        chooseItem(R.string.dialogOperationShowOnMap);
        assertEquals("Map", selectedTab());
        // the enabled siblings, less the place itself (the map draws it apart)
        List<?> siblings = ActionBarTabManager.getInstance().getData(ActionBarTabManager.ALL_LOCATIONS, List.class, ShowOnMapFragment.class);
        assertEquals("Pantheon", ((LocationInfo) siblings.get(0)).getName());
        // Vatican is a folder and Forum is disabled, so Pantheon is the only sibling passed to the
        // map.
        assertEquals(1, siblings.size());
        // The map is opened read-only for sightseeing places.
        assertEquals(Boolean.TRUE, ActionBarTabManager.getInstance().getData(ActionBarTabManager.READ_ONLY, Boolean.class, ShowOnMapFragment.class));

        selectTab(R.string.gotoSightseeingList);
        open("Rome");
        open("Colosseum");
        chooseItem(R.string.dialogOperationNavigate);
        // Navigate makes the place the route target and switches to the navigation tab.
        assertEquals("Colosseum", TrackPathUpdater.getInstance().getCurrentLocation().getName());
        assertEquals("Navigation", selectedTab());

        selectTab(R.string.gotoSightseeingList);
        open("Duomo");
        shadowOf(app).clearNextStartedActivities();
        chooseItem(R.string.dialogOperationSend);
        // Send starts a chooser; the text of the wrapped send intent begins with the place name.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Duomo"));
    }
}
