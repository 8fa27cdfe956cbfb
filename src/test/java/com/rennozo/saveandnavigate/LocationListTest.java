package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.dao.AppCommonConfigDAO;
import com.rennozo.saveandnavigate.lib.dao.LocationInfoDAO;
import com.rennozo.saveandnavigate.lib.entity.AppCommonConfigEntity;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;

import java.util.List;

import org.junit.Test;

/** The locations tab: its rows, each row action, and the favourites tab. */
public class LocationListTest extends AppTestBase {

    static void store(Application app, String name, String lat, String lon, Float accuracy, boolean favorite) {
        LocationInfo l = new LocationInfo();
        l.setName(name);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setFavorite(favorite);
        LocationInfoDAO dao = new LocationInfoDAO(app);
        dao.open();
        dao.saveLocation(l);
        dao.close();
    }

    static List<LocationInfo> stored(Application app) {
        LocationInfoDAO dao = new LocationInfoDAO(app);
        dao.open();
        List<LocationInfo> all = dao.getAllLocations();
        dao.close();
        return all;
    }

    /** The premium version: a paid purchase (test code only) and the stored app mode. */
    static void makePremium(Application app) {
        BillingClient.ownedPurchases.add(new Purchase("premium_upgrade", Purchase.PurchaseState.PURCHASED, true, "t"));
        AppCommonConfigEntity config = ApplicationCommonConfiguration.getInstance().getConfiguration();
        config.setAppMode(ApplicationCommonConfiguration.APP_MODE_PREMIUM);
        AppCommonConfigDAO dao = new AppCommonConfigDAO(app);
        dao.open();
        dao.updateConfiguration(config);
        dao.close();
    }

    /** The map shown on the map tab (the Google Maps stand-in's). */
    static GoogleMap map(Activity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof MapFragment)
                .findFirst().get()).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }

    private String field(int row, int id) {
        ListView list = list(R.id.locationsList);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a row of the shown list and chooses an action in its dialog. */
    private void rowAction(int listId, int row, int action) {
        shadowOf(list(listId)).performItemClick(row);
        idle();
        chooseItem(action);
    }

    private String selectedTab() {
        return activity.getActionBar().getSelectedTab().getText().toString();
    }

    private void startWithTwo() {
        store(app, "Bravo", "45.5", "9.25", 5f, false);
        store(app, "Alpha", "45.51", "9.26", null, false);
        grantLocation();
        startApp();
        selectTab(R.string.gotoLocationList);
    }

    @Test
    public void rowsShowLocationDataAndDistanceToTheFix() {
        startWithTwo();
        assertEquals(2, list(R.id.locationsList).getAdapter().getCount());
        assertEquals("Alpha", field(0, R.id.nameFieldViewItem));
        assertEquals("45.51", field(0, R.id.latitudeFieldViewItem));
        assertEquals("9.26", field(0, R.id.longitudeFieldViewItem));
        assertEquals(CommonUtils.getInstance().formatDate(stored(app).get(0).getCreationDate()), field(0, R.id.creationDateFieldViewItem));
        assertEquals("Unknown", field(0, R.id.accuracyFieldViewItem));
        assertEquals("5 m", field(1, R.id.accuracyFieldViewItem));
        assertEquals("Unknown", field(1, R.id.distanceFieldViewItem));

        giveFix(45.5, 9.25, 3f);
        assertEquals("0 m", field(1, R.id.distanceFieldViewItem));
        assertEquals("1359 m", field(0, R.id.distanceFieldViewItem));

        ApplicationCommonConfiguration.getInstance().setCoordinatesInDegrees(true);
        assertEquals("45°30′0″", field(1, R.id.latitudeFieldViewItem));
    }

    @Test
    public void rowActionsOpenModifyMapAndNavigationOnTheLocation() {
        startWithTwo();
        rowAction(R.id.locationsList, 1, R.string.dialogOperationModify);
        assertEquals("Modify", selectedTab());
        assertEquals("Bravo", ((TextView) activity.findViewById(R.id.nameFieldModify)).getText().toString());
        assertEquals("45.5", ((TextView) activity.findViewById(R.id.latitudeFieldModify)).getText().toString());

        selectTab(R.string.gotoLocationList);
        rowAction(R.id.locationsList, 1, R.string.dialogOperationShowOnMap);
        assertEquals("Map", selectedTab());
        assertEquals(45.5, map(activity).getCameraPosition().target.latitude, 1e-9);

        selectTab(R.string.gotoLocationList);
        rowAction(R.id.locationsList, 1, R.string.dialogOperationNavigate);
        assertEquals("Navigation", selectedTab());
        assertEquals("Bravo", ((TextView) activity.findViewById(R.id.nameFieldNavigation)).getText().toString());
    }

    @Test
    public void sendAndSightseeingRequestOpenChoosersWithTheLocation() {
        startWithTwo();
        rowAction(R.id.locationsList, 1, R.string.dialogOperationSend);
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
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, stored(app).size());

        rowAction(R.id.locationsList, 0, R.string.dialogOperationRemove);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[Bravo (45.5, 9.25)]", stored(app).toString());
        assertEquals(1, list(R.id.locationsList).getAdapter().getCount());
        assertEquals("Bravo", field(0, R.id.nameFieldViewItem));
        assertEquals("Alpha removed", latestToast());
    }

    @Test
    public void favouriteInTheBasicVersionOffersTheUpgrade() {
        startWithTwo();
        rowAction(R.id.locationsList, 0, R.string.dialogOperationFavoriteAdd);
        assertEquals(activity.getString(R.string.messageUpgradeRequired), shadowOf(latestDialog()).getMessage().toString());
        assertFalse(stored(app).get(0).isFavorite());
    }

    @Test
    public void favouritesInPremiumAreStoredAndListedOnTheirTab() {
        store(app, "Charlie", "1", "2", null, true);
        makePremium(app);
        startWithTwo();
        rowAction(R.id.locationsList, 0, R.string.dialogOperationFavoriteAdd);
        assertTrue(stored(app).get(0).isFavorite());
        assertFalse(stored(app).get(1).isFavorite());

        selectTab(R.string.gotoFavoritesList);
        ListView favorites = list(R.id.locationsListFavorite);
        assertEquals(2, favorites.getAdapter().getCount());
        assertEquals("Alpha", ((LocationInfo) favorites.getAdapter().getItem(0)).getName());
        assertEquals("Charlie", ((LocationInfo) favorites.getAdapter().getItem(1)).getName());

        rowAction(R.id.locationsListFavorite, 1, R.string.dialogOperationFavoriteRemove);
        assertEquals(1, list(R.id.locationsListFavorite).getAdapter().getCount());
        assertFalse(stored(app).get(2).isFavorite());
    }
}
