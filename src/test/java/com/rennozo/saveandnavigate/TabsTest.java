/*
 * Tests how the main activity builds and changes its action-bar tabs. It covers which tabs the
 * basic and premium versions get, and the temporary Modify and Navigation tabs that go away when
 * left unless the navigation service runs. It also covers rebuilding after saved state, the
 * release of list adapters and the activity from singleton registries, and the removal of
 * unfinished tracks at start. Helpers read the stored app mode through their own DAO, the banner
 * flag through ActionBarTabManager, and which tab fragments are attached in the tab container.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.rennozo.saveandnavigate.activity.MainActivity;
import com.rennozo.saveandnavigate.lib.adapters.LocationArrayAdapter;
import com.rennozo.saveandnavigate.lib.adapters.SightseeingArrayAdapter;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.dao.AppCommonConfigDAO;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.fragments.ModifyLocationFragment;
import com.rennozo.saveandnavigate.lib.fragments.NavigationFragment;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.listeners.TrackPathUpdater;
import com.rennozo.saveandnavigate.lib.service.ForegroundNavigationService;
import com.rennozo.saveandnavigate.lib.service.ForegroundTrackingService;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.utils.ActivitiesManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TabsTest extends AppTestBase {

    private static final String BASIC_TABS = "Position,Locations,Tracking,Tracks,Sightseeing,Map,Add,Compass,Settings,Help";

    private String storedAppMode() {
        // Opens and closes its own DAO so the check reads what was written to storage, not the
        // in-memory configuration.
        AppCommonConfigDAO dao = new AppCommonConfigDAO(app);
        dao.open();
        String appMode = dao.getConfiguration().getAppMode();
        dao.close();
        return appMode;
    }

    private Boolean bannerAvailable() {
        // Returns null when nothing was stored under the key; the premium test relies on that to
        // show no ad was asked for.
        return ActionBarTabManager.getInstance().getData(ActionBarTabManager.BANNER_AVAILABLE, Boolean.class, null);
    }

    /** The tab fragments that are shown (added and not detached). */
    private String shownFragments() {
        StringBuilder shown = new StringBuilder();
        // Only fragments placed in the tab container and still attached count, so tabs left
        // earlier and merely detached are ignored; tags are joined with commas, and one shown tab
        // gives just its name, such as Map.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.tabContainer && !fragment.isDetached()) {
                shown.append(shown.length() == 0 ? "" : ",").append(fragment.getTag());
            }
        }
        return shown.toString();
    }

    @Test
    public void basicStartAsksForAdShowsRedIndicatorAndEachTabItsFragment() {
        startApp();
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.gpsIndicator).getBackground()).getColor());
        // The ad stand-in answers that no ad was loaded.
        assertEquals(Boolean.FALSE, bannerAvailable());
        assertEquals(BASIC_TABS, tabLabels());
        // Walks from the last tab to the first so every selection is a change: Position is already
        // selected at start and is reached last.
        for (int i = BASIC_TABS.split(",").length - 1; i >= 0; i--) {
            activity.getActionBar().getTabAt(i).select();
            idle();
            assertEquals(BASIC_TABS.split(",")[i], shownFragments());
        }
    }

    @Test
    public void paidPremiumShowsFavouritesAndRunningNavigationTabWithoutAds() {
        makePremium();
        servicesRunning(ForegroundNavigationService.class);
        startApp();
        // Premium inserts Favorites after Locations, and the running navigation service adds
        // Navigation at the end.
        assertEquals("Position,Locations,Favorites,Tracking,Tracks,Sightseeing,Map,Add,Compass,Settings,Help,Navigation", tabLabels());
        assertTrue(ApplicationCommonConfiguration.getInstance().isAdvancedVersion());
        assertEquals(ApplicationCommonConfiguration.APP_MODE_PREMIUM, storedAppMode());
        // Null rather than FALSE: in premium the banner flag is never set.
        assertNull(bannerAvailable());
        selectTab(R.string.gotoFavoritesList);
        assertEquals("Favorites", shownFragments());
    }

    @Test
    public void unpaidStoredPremiumGoesBackToBasic() {
        storeAppMode(ApplicationCommonConfiguration.APP_MODE_PREMIUM);
        startApp();
        assertFalse(ApplicationCommonConfiguration.getInstance().isAdvancedVersion());
        // Without payment the stored premium mode is cleared in storage too, not only in memory.
        assertEquals("", storedAppMode());
    }

    @Test
    public void temporaryTabsComeAndGoUnlessKept() {
        startApp();
        LocationInfo location = new LocationInfo();
        location.setName("Home");
        location.setLatitude("45.1");
        location.setLongitude("9.2");
        // The Modify tab is given its location through the tab manager before it is switched to.
        ActionBarTabManager.getInstance().setData(ActionBarTabManager.SELECTED_LOCATION, location, ModifyLocationFragment.class);
        ActionBarTabManager.getInstance().switchToTab(R.string.gotoModify);
        idle();
        assertEquals(BASIC_TABS + ",Modify", tabLabels());
        assertEquals("Modify", shownFragments());
        selectTab(R.string.gotoMap);
        assertEquals(BASIC_TABS, tabLabels());

        // A route to the location is set before the Navigation tab is opened.
        TrackPathUpdater.getInstance().setRoute(location, null, true);
        ActionBarTabManager.getInstance().switchToTab(R.string.gotoNavigation);
        idle();
        assertEquals("Navigation", selectedTab());
        assertTrue(activity.getFragmentManager().findFragmentByTag("Navigation") instanceof NavigationFragment);
        selectTab(R.string.gotoCompass);
        assertEquals(BASIC_TABS, tabLabels());

        // While the navigation service runs, its tab stays.
        ActionBarTabManager.getInstance().switchToTab(R.string.gotoNavigation);
        // The service counts as running only after the tab was opened; leaving the tab then keeps
        // it.
        servicesRunning(ForegroundNavigationService.class);
        selectTab(R.string.gotoHelp);
        assertEquals(BASIC_TABS + ",Navigation", tabLabels());
    }

    @Test
    public void tabsAreRebuiltAfterSavedStateWithLastTabSelected() {
        startApp();
        selectTab(R.string.gotoTrackList);
        // After pause, stop and saving state the action bar has no tabs; the restart below must
        // rebuild them and select the last tab again.
        controller.pause().stop().saveInstanceState(new Bundle());
        assertEquals(0, activity.getActionBar().getTabCount());
        controller.restart().start().resume();
        idle();
        assertEquals(BASIC_TABS, tabLabels());
        assertEquals("Tracks", selectedTab());
        assertEquals("Tracks", shownFragments());
    }

    /**
     * Counts entries of a private list field on a singleton: the field is read by reflection and
     * the instance comes from the static getInstance. Matching by name prefix also counts inner
     * classes such as Name$1; a renamed field throws NoSuchFieldException.
     */
    private int held(Class<?> owner, String field, String className) throws Exception {
        Field list = owner.getDeclaredField(field);
        list.setAccessible(true);
        Object instance = owner.getMethod("getInstance").invoke(null);
        int count = 0;
        for (Object item : (List<?>) list.get(instance)) {
            count += item.getClass().getName().startsWith(className) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void listsAndTheActivityLetGoOfTheSingletonsWhenLeft() throws Exception {
        startApp();
        // Switches between the two list tabs three times, then recreates the activity, so any
        // adapter or activity not let go would show up in the counts below.
        for (int i = 0; i < 3; i++) {
            selectTab(R.string.gotoLocationList);
            selectTab(R.string.gotoSightseeingList);
        }
        controller.recreate();
        // recreate builds a new activity; the field must point at it or later helpers would use
        // the destroyed one.
        activity = controller.get();
        idle();
        selectTab(R.string.gotoLocationList);
        // Only the adapter of the open locations tab and the current activity remain.
        assertEquals(1, held(LocationPublisher.class, "subscribers", LocationArrayAdapter.class.getName()));
        assertEquals(0, held(LocationPublisher.class, "subscribers", SightseeingArrayAdapter.class.getName()));
        assertEquals(1, held(ActivitiesManager.class, "activitesStack", MainActivity.class.getName()));
    }

    /**
     * Saves one track per tracking state, named after the state, before start, then lists the
     * names of all tracks left once the app has started.
     */
    private List<String> trackStatesAfterStart() {
        TracksDAO dao = new TracksDAO(app);
        dao.open();
        for (Track.TrackingState state : Track.TrackingState.values()) {
            Track track = new Track();
            track.setName(state.name());
            track.setState(state);
            dao.saveTrack(track);
        }
        dao.close();
        startApp();
        dao.open();
        List<String> names = new ArrayList<>();
        for (Track track : dao.getAllTracks(false)) {
            names.add(track.getName());
        }
        dao.close();
        return names;
    }

    @Test
    public void unfinishedTracksAreRemovedAtStart() {
        assertEquals("[FINISHED]", trackStatesAfterStart().toString());
    }

    @Test
    public void unfinishedTracksStayWhileTrackingServiceRuns() {
        servicesRunning(ForegroundTrackingService.class);
        // With the tracking service running, the start keeps tracks in every state.
        assertEquals("[FINISHED, INITIALIZED, TRACKING]", trackStatesAfterStart().toString());
    }
}
