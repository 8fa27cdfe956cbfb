/*
 * Drives the locations tab of the main activity. Each test stores locations, starts the app, then
 * reads row views or picks an action from a row's dialog. It then checks the tab that opens, the
 * text of views, the intents started, dialogs, toasts and what stored() returns from the database.
 * The premium favourites test also moves to the favourites tab, whose list is fed by the same
 * stored flags.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;

import org.junit.Test;

/** The locations tab: its rows, each row action, and the favourites tab. */
public class LocationListTest extends AppTestBase {

    /**
     * The list is looked up again on each call, so counts are read from whatever adapter the view
     * holds at that moment.
     */
    private ListView list(int id) {
        return activity.findViewById(id);
    }

    /**
     * Bravo is stored first with 5 m accuracy and Alpha second with none. The list still shows
     * Alpha in row 0 and Bravo in row 1, and every test indexes rows that way. The location
     * permission is granted before start so that fixes fed later are used.
     */
    private void startWithTwo() {
        store("Bravo", "45.5", "9.25", 5f, false);
        store("Alpha", "45.51", "9.26", null, false);
        grantLocation();
        startApp();
        selectTab(R.string.gotoLocationList);
    }

    @Test
    public void rowsShowLocationDataAndDistanceToTheFix() {
        startWithTwo();
        assertEquals(2, list(R.id.locationsList).getAdapter().getCount());
        assertEquals("Alpha", rowText(0, R.id.nameFieldViewItem));
        assertEquals("45.51", rowText(0, R.id.latitudeFieldViewItem));
        assertEquals("9.26", rowText(0, R.id.longitudeFieldViewItem));
        // The expected date goes through the same CommonUtils formatter, so the test needs no
        // fixed clock.
        assertEquals(CommonUtils.getInstance().formatDate(stored().get(0).getCreationDate()), rowText(0, R.id.creationDateFieldViewItem));
        assertEquals("Unknown", rowText(0, R.id.accuracyFieldViewItem));
        assertEquals("5 m", rowText(1, R.id.accuracyFieldViewItem));
        // Before any fix the distance column has nothing to measure from.
        assertEquals("Unknown", rowText(1, R.id.distanceFieldViewItem));

        giveFix(45.5, 9.25, 3f);
        assertEquals("0 m", rowText(1, R.id.distanceFieldViewItem));
        // Alpha lies 0.01° north and 0.01° east of the fix, about 1.11 km and 0.78 km at this
        // latitude. The row shows this as 1359 m, and the fix on Bravo itself gives 0 m.
        assertEquals("1359 m", rowText(0, R.id.distanceFieldViewItem));

        ApplicationCommonConfiguration.getInstance().setCoordinatesInDegrees(true);
        // After switching to degrees the same row shows 45.5 as 45°30′0″, since 0.5° is 30
        // minutes.
        assertEquals("45°30′0″", rowText(1, R.id.latitudeFieldViewItem));
    }

    @Test
    public void rowActionsOpenModifyMapAndNavigationOnTheLocation() {
        startWithTwo();
        rowAction(R.id.locationsList, 1, R.string.dialogOperationModify);
        assertEquals("Modify", selectedTab());
        assertEquals("Bravo", text(R.id.nameFieldModify));
        assertEquals("45.5", text(R.id.latitudeFieldModify));

        // Each row action leaves the list tab, so the list is selected again before the next
        // action.
        selectTab(R.string.gotoLocationList);
        rowAction(R.id.locationsList, 1, R.string.dialogOperationShowOnMap);
        assertEquals("Map", selectedTab());
        assertEquals(45.5, googleMap().getCameraPosition().target.latitude, 1e-9);

        selectTab(R.string.gotoLocationList);
        rowAction(R.id.locationsList, 1, R.string.dialogOperationNavigate);
        assertEquals("Navigation", selectedTab());
        assertEquals("Bravo", text(R.id.nameFieldNavigation));
    }

    @Test
    public void sendAndSightseeingRequestOpenChoosersWithTheLocation() {
        startWithTwo();
        rowAction(R.id.locationsList, 1, R.string.dialogOperationSend);
        // The started activity is a chooser, and the share intent itself travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Bravo: latitude 45.5, longitude 9.25", share.getStringExtra(Intent.EXTRA_TEXT));

        rowAction(R.id.locationsList, 1, R.string.dialogOperationRequestSightseeing);
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Please add sightseeing information for this place: Bravo (45.5, 9.25)", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void removeAsksThenDeletesAndDropsTheRow() {
        startWithTwo();
        rowAction(R.id.locationsList, 0, R.string.dialogOperationRemove);
        assertEquals("Remove Alpha?", shadowOf(latestDialog()).getMessage().toString());
        // Cancelling must leave both locations in the database. Only the positive button removes,
        // and it also drops the row and shows a toast.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, stored().size());

        rowAction(R.id.locationsList, 0, R.string.dialogOperationRemove);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[Bravo (45.5, 9.25)]", stored().toString());
        assertEquals(1, list(R.id.locationsList).getAdapter().getCount());
        assertEquals("Bravo", rowText(0, R.id.nameFieldViewItem));
        assertEquals("Alpha removed", latestToast());
    }

    @Test
    public void favouriteInTheBasicVersionOffersTheUpgrade() {
        startWithTwo();
        rowAction(R.id.locationsList, 0, R.string.dialogOperationFavoriteAdd);
        // In the basic version the favourite action shows the upgrade message and the stored flag
        // stays false.
        assertEquals(activity.getString(R.string.messageUpgradeRequired), shadowOf(latestDialog()).getMessage().toString());
        assertFalse(stored().get(0).isFavorite());
    }

    @Test
    public void favouritesInPremiumAreStoredAndListedOnTheirTab() {
        // Charlie is stored as a favourite before premium is turned on. stored() then lists Alpha,
        // Bravo, Charlie, so index 2 below is Charlie.
        store("Charlie", "1", "2", null, true);
        makePremium();
        startWithTwo();
        rowAction(R.id.locationsList, 0, R.string.dialogOperationFavoriteAdd);
        assertTrue(stored().get(0).isFavorite());
        assertFalse(stored().get(1).isFavorite());

        selectTab(R.string.gotoFavoritesList);
        ListView favorites = list(R.id.locationsListFavorite);
        // The favourites tab lists Alpha, just marked, and Charlie, stored as favourite. Removing
        // row 1 there clears Charlie's stored flag.
        assertEquals(2, favorites.getAdapter().getCount());
        assertEquals("Alpha", ((LocationInfo) favorites.getAdapter().getItem(0)).getName());
        assertEquals("Charlie", ((LocationInfo) favorites.getAdapter().getItem(1)).getName());

        rowAction(R.id.locationsListFavorite, 1, R.string.dialogOperationFavoriteRemove);
        assertEquals(1, list(R.id.locationsListFavorite).getAdapter().getCount());
        assertFalse(stored().get(2).isFavorite());
    }
}
