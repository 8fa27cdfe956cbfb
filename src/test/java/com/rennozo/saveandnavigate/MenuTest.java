/*
 * Checks the "more" options sub-menu of the main activity in the basic and premium states, and
 * what Rate, Upgrade, Exit and a premium-only checkbox do. Items are dispatched through
 * onOptionsItemSelected from a freshly prepared menu. Outcomes are read from started and stopped
 * intents, shared configuration flags, dialogs, tab labels and the shadowed process. A last test
 * reads the version label on the help tab.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.SubMenu;
import android.widget.CheckBox;

import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.service.ForegroundNavigationService;
import com.rennozo.saveandnavigate.lib.service.ForegroundTrackingService;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class MenuTest extends AppTestBase {

    /** The "more" sub-menu as the activity creates and prepares it (prepared twice, as on each opening). */
    private SubMenu moreMenu() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onPrepareOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.menu_more).getSubMenu();
    }

    /**
     * Joins every item title with commas, in menu order.
     */
    private String titles(SubMenu menu) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(i == 0 ? "" : ",").append(menu.getItem(i).getTitle());
        }
        return titles.toString();
    }

    private void choose(int itemId) {
        activity.onOptionsItemSelected(moreMenu().findItem(itemId));
        idle();
    }

    @Test
    public void basicMenuListsItsItemsOnceInOrder() {
        startApp();
        // The basic version has Upgrade between Rate and Export.
        assertEquals("Rate,Upgrade,Export,Import,Exit", titles(moreMenu()));
    }

    @Test
    public void paidPremiumMenuHasNoUpgrade() {
        makePremium();
        startApp();
        assertEquals("Rate,Export,Import,Exit", titles(moreMenu()));
    }

    @Test
    public void rateOpensTheStorePage() {
        startApp();
        choose(R.id.menu_rate);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Rate opens a VIEW intent on the STANDARD_VERSION_URL constant.
        assertEquals(ApplicationConfiguration.STANDARD_VERSION_URL, intent.getDataString());
    }

    @Test
    public void upgradeAnsweredUnpaidStaysBasic() {
        startApp();
        // In the test no payment completes, so the version stays basic and the menu and the ten
        // tab labels are unchanged.
        choose(R.id.menu_upgrade);
        assertFalse(ApplicationCommonConfiguration.getInstance().isAdvancedVersion());
        assertEquals("Rate,Upgrade,Export,Import,Exit", titles(moreMenu()));
        assertEquals("Position,Locations,Tracking,Tracks,Sightseeing,Map,Add,Compass,Settings,Help", tabLabels());
    }

    @Test
    public void premiumOnlyBoxRefusesWithUpgradeOffer() {
        startApp();
        CheckBox autoName = activity.findViewById(R.id.autoName);
        // The click is refused in the basic version: the box stays unchecked and the upgrade
        // dialog appears. Its positive button closes the dialog without changing the version.
        autoName.performClick();
        idle();
        assertFalse(autoName.isChecked());
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.messageUpgradeRequired), shadowOf(dialog).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertFalse(ApplicationCommonConfiguration.getInstance().isAdvancedVersion());
    }

    @Test
    public void exitStopsServicesAndListenersAndFinishes() {
        grantLocation();
        startApp();
        assertTrue(LocationPublisher.getInstance().isRunning());
        // The voice service was already stopped once, when the first tab was selected.
        clearStoppedServices();
        choose(R.id.menu_exit);
        // Exit stops the tracking service first and the navigation service second, then the
        // location publisher stops and the activity finishes with the exit flag set.
        assertEquals(ForegroundTrackingService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(ForegroundNavigationService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertFalse(LocationPublisher.getInstance().isRunning());
        assertTrue(activity.isFinishing());
        assertTrue(ApplicationCommonConfiguration.getInstance().isExitFlag());
        // Only after the activity is driven to destroy, with the exit flag set, is the process
        // found killed.
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void helpTabShowsVersion() {
        startApp();
        selectTab(R.string.gotoHelp);
        assertEquals("Version: 3.1.6", text(R.id.versionNameLabel));
    }
}
