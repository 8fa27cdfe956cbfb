/*
 * Sets up the app's main tabbed screen. doOnCreate starts Yandex MapKit, then copies locally
 * stored settings into the ApplicationCommonConfiguration and ApplicationConfiguration singletons,
 * builds the action-bar tabs from them and subscribes to two Firebase Realtime Database nodes that
 * keep updating the configuration and the sightseeing tree. The options menu is rebuilt each time
 * it is prepared, and each entry runs a command from CommandFactory. Fine-location permission
 * results start or stop LocationPublisher. onDestroy detaches both Firebase listeners and removes
 * the activity from the ActivitiesManager stack that doOnCreate added it to.
 */
package com.rennozo.saveandnavigate.activity;

import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rennozo.saveandnavigate.ApplicationConfiguration;
import com.rennozo.saveandnavigate.InAppMessageBuilder;
import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.commands.CommandFactory;
import com.rennozo.saveandnavigate.dao.ConfigurationDAO;
import com.rennozo.saveandnavigate.entity.ConfigurationEntity;
import com.rennozo.saveandnavigate.lib.activity.AbstractGPSIndicatorActivity;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.dao.AppCommonConfigDAO;
import com.rennozo.saveandnavigate.lib.dao.TracksDAO;
import com.rennozo.saveandnavigate.lib.entity.AppCommonConfigEntity;
import com.rennozo.saveandnavigate.lib.fragments.AddLocationFragment;
import com.rennozo.saveandnavigate.lib.fragments.AppConfigurationFragment;
import com.rennozo.saveandnavigate.lib.fragments.CompassFragment;
import com.rennozo.saveandnavigate.lib.fragments.FavoritesLocationsFragment;
import com.rennozo.saveandnavigate.lib.fragments.InformationFragment;
import com.rennozo.saveandnavigate.lib.fragments.ListLocationsFragment;
import com.rennozo.saveandnavigate.lib.fragments.ListTracksFragment;
import com.rennozo.saveandnavigate.lib.fragments.MainFragment;
import com.rennozo.saveandnavigate.lib.fragments.ModifyLocationFragment;
import com.rennozo.saveandnavigate.lib.fragments.NavigationFragment;
import com.rennozo.saveandnavigate.lib.fragments.ShowOnMapFragment;
import com.rennozo.saveandnavigate.lib.fragments.SightseeingPlacesFragment;
import com.rennozo.saveandnavigate.lib.fragments.TrackingFragment;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.map.MapManager;
import com.rennozo.saveandnavigate.lib.service.ForegroundNavigationService;
import com.rennozo.saveandnavigate.lib.service.ForegroundTrackingService;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.utils.ActivitiesManager;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;
import com.rennozo.saveandnavigate.lib.utils.KeepTabCondition;
import com.rennozo.saveandnavigate.lib.utils.ProcessTabSelection;
import com.rennozo.saveandnavigate.lib.vo.LocationFileInfo;
import com.yandex.mapkit.MapKitFactory;

public class MainActivity extends AbstractGPSIndicatorActivity {
    /**
     * Kept so onDestroy can detach it. It stays null if listenForConfigurationUpdates threw before
     * assigning it, and onDestroy then skips it.
     */
    private ValueEventListener configListener;
    private ValueEventListener sightseeingListener;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // The API key is set before initialize, and both run before the layout is inflated.
        MapKitFactory.setApiKey(ApplicationCommonConfiguration.getInstance().getYandexMapkitKey());
        MapKitFactory.initialize(this);
        setContentView(R.layout.activity_main);

        // Stored settings must be loaded before the tabs are added, because the Favorites tab
        // below depends on isAdvancedVersion, which initAppConfiguration sets from the stored app
        // mode.
        initAppConfiguration();
        initAdConfiguration();

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Each fixed tab takes the next number. Favorites exists only in the advanced version, so
        // every later tab shifts down by one without it. For example, Tracking gets 3 with
        // Favorites (Main 0, List 1, Favorites 2) and 2 without it.
        int sequenceNumber = 0;

        ActionBarTabManager.getInstance().addTab(R.string.gotoDetectorScreen, MainFragment.class, true, false, sequenceNumber++, null);
        ActionBarTabManager.getInstance().addTab(R.string.gotoLocationList, ListLocationsFragment.class, true, false, sequenceNumber++, null);

        if(ApplicationCommonConfiguration.getInstance().isAdvancedVersion()){
            ActionBarTabManager.getInstance().addTab(R.string.gotoFavoritesList, FavoritesLocationsFragment.class, true, false, sequenceNumber++, null);
        }

        ActionBarTabManager.getInstance().addTab(R.string.gotoTracking, TrackingFragment.class, true, false, sequenceNumber++, null);
        ActionBarTabManager.getInstance().addTab(R.string.gotoTrackList, ListTracksFragment.class, true, false, sequenceNumber++, null);
        ActionBarTabManager.getInstance().addTab(R.string.gotoSightseeingList, SightseeingPlacesFragment.class, true, false, sequenceNumber++, null);
        ActionBarTabManager.getInstance().addTab(R.string.gotoMap, ShowOnMapFragment.class, true, false, sequenceNumber++, null);
        ActionBarTabManager.getInstance().addTab(R.string.goto_add_location, AddLocationFragment.class, true, false, sequenceNumber++, null);
        ActionBarTabManager.getInstance().addTab(R.string.gotoCompass, CompassFragment.class, true, false, sequenceNumber++, null);
        ActionBarTabManager.getInstance().addTab(R.string.gotoConfig, AppConfigurationFragment.class, true, false, sequenceNumber++, null);
        ActionBarTabManager.getInstance().addTab(R.string.gotoHelp, InformationFragment.class, true, false, sequenceNumber++, null);
        // The Navigation tab takes whether ForegroundNavigationService is running right now, in
        // the argument where the fixed tabs pass true. Its KeepTabCondition repeats the same check
        // each time it is asked. It gets no sequence number.
        ActionBarTabManager.getInstance().addTab(R.string.gotoNavigation, NavigationFragment.class, CommonUtils.isServiceRunning(getApplicationContext(), ForegroundNavigationService.class.getName()), true, null,
                new KeepTabCondition() {
                    @Override
                    public boolean doKeep() {
                        return CommonUtils.isServiceRunning(getApplicationContext(), ForegroundNavigationService.class.getName());
                    }
                });
        // The Modify tab passes false and true, the reverse of the fixed tabs, and has neither a
        // sequence number nor a keep condition.
        ActionBarTabManager.getInstance().addTab(R.string.gotoModify, ModifyLocationFragment.class, false, true, null, null);

        // The title is resolved once and captured by the callback, which compares tab ids against
        // this string. Selecting any other tab stops the voice service, but only while
        // stop-voice-on-exit is enabled.
        final String navigationTab = getString(R.string.gotoNavigation);
        ActionBarTabManager.getInstance().setProcessTabSelection(new ProcessTabSelection() {
            @Override
            public void onTabSelected(String newTabId) {
               if(!navigationTab.equals(newTabId) && ApplicationCommonConfiguration.getInstance().isStopVoiceOnExit()){
                   stopVoiceService();
               }
            }
        });

        // Subscribed only after the tabs exist, since a remote update can change shared
        // configuration at any time after this.
        listenForConfigurationUpdates();

        // Paired with removeActivityFromStack in onDestroy.
        ActivitiesManager.getInstance().addActivityToStack(this);

        // Cleanup is skipped while ForegroundTrackingService runs, so tracks are only cleaned when
        // no tracking service is active.
        if(!CommonUtils.isServiceRunning(getApplicationContext(), ForegroundTrackingService.class.getName())){
            //cleanup tracks
            cleanUpTracks();
        }
    }

    @Override
    protected void onDestroy() {
        // The remote listeners and the stack entry hold this activity, so they go with it.
        if(configListener != null) {
            FirebaseDatabase.getInstance().getReference().child(ApplicationConfiguration.FIREBASE_APP_CONFIG_FILE).removeEventListener(configListener);
        }
        if(sightseeingListener != null) {
            FirebaseDatabase.getInstance().getReference().child(ApplicationConfiguration.FIREBASE_SIGHTSEEING).removeEventListener(sightseeingListener);
        }
        ActivitiesManager.getInstance().removeActivityFromStack(this);
        super.onDestroy();
    }

    /**
     * Both listeners fire on every remote change, not just once, until the activity is destroyed.
     * Errors are only printed, and cancellation is ignored, so the last applied values stay in
     * effect.
     */
    private void listenForConfigurationUpdates(){
        try {
            DatabaseReference database = FirebaseDatabase.getInstance().getReference();

            DatabaseReference configRef = database.child(ApplicationConfiguration.FIREBASE_APP_CONFIG_FILE);
            // addValueEventListener returns the same listener, and it is stored for removal in
            // onDestroy.
            configListener = configRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // getValue maps the node onto ConfigurationEntity and gives null when the
                        // node holds no data. In that case nothing is applied.
                        ConfigurationEntity config = dataSnapshot.getValue(ConfigurationEntity.class);
                        if(config != null){
                            // The tree flag and the ad type are applied from every snapshot,
                            // whatever its version. Only storing the config and the message check
                            // depend on the version comparison below.
                            ApplicationCommonConfiguration.getInstance().setNyTree(config.isNyTree());
                            ApplicationConfiguration.getInstance().setAdType(config.getAdType());
                            //select the latest config from local storage
                            ConfigurationDAO configurationDAO = new ConfigurationDAO(MainActivity.this);
                            // The DAO is opened and closed around each operation, not held across
                            // the comparison.
                            configurationDAO.open();
                            ConfigurationEntity entity = configurationDAO.getConfiguration();
                            configurationDAO.close();
                            // The config is stored only if there is no local copy or the remote
                            // lastVersion is strictly higher. For example, local 3 and remote 4
                            // stores it and checks messages, while remote 3 again does neither. So
                            // the message check runs once per new version.
                            if(entity == null || entity.getLastVersion() < config.getLastVersion()){
                                configurationDAO.open();
                                configurationDAO.updateConfiguration(config);
                                configurationDAO.close();

                                InAppMessageBuilder.getInstance().checkAndShowMessage(MainActivity.this);
                            }
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            DatabaseReference sightSeeingDataRef = database.child(ApplicationConfiguration.FIREBASE_SIGHTSEEING);
            sightseeingListener = sightSeeingDataRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // Parent links are filled in before the root is published, so whatever
                        // reads the shared root gets a tree already linked upward.
                        LocationFileInfo rootFileInfo = dataSnapshot.getValue(LocationFileInfo.class);
                        updateParents(rootFileInfo);
                        ApplicationCommonConfiguration.getInstance().setSightseeingRoot(rootFileInfo);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Walks the tree depth first and sets each child's parent to the node that lists it. For
     * example, root → A → B gives A.parent = root and B.parent = A. A node whose children are null
     * ends that branch, and the recursion goes as deep as the tree.
     */
    private void updateParents(LocationFileInfo rootFileInfo){
        if(rootFileInfo.getChildren() == null){
            return;
        }
        for(LocationFileInfo child : rootFileInfo.getChildren()){
            child.setParent(rootFileInfo);
            updateParents(child);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.common_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is shown. Removing the five items and adding them back avoids
        // duplicates, and lets Upgrade appear or disappear as the advanced flag changes.
        // removeItem does nothing for an id that is not present.
        MenuItem mainMenuItem = menu.findItem(R.id.menu_more);
        if(mainMenuItem != null && mainMenuItem.getSubMenu() != null){
            SubMenu subMenu = mainMenuItem.getSubMenu();
            subMenu.removeItem(R.id.menu_rate);
            subMenu.removeItem(R.id.menu_upgrade);
            subMenu.removeItem(R.id.menu_export);
            subMenu.removeItem(R.id.menu_import);
            subMenu.removeItem(R.id.menu_exit);

            // Numbers run in order. With Upgrade, the items are Rate 10, Upgrade 11, Export 12,
            // Import 13 and Exit 14. Without it, Export, Import and Exit take 11 to 13. They use
            // the group of the "more" item.
            int sequenceNumber = 10;
            subMenu.add(mainMenuItem.getGroupId(), R.id.menu_rate, sequenceNumber++, getString(R.string.menu_rate));

            if(!ApplicationCommonConfiguration.getInstance().isAdvancedVersion()){
                subMenu.add(mainMenuItem.getGroupId(), R.id.menu_upgrade, sequenceNumber++, getString(R.string.menu_buy));
            }

            subMenu.add(mainMenuItem.getGroupId(), R.id.menu_export, sequenceNumber++, getString(R.string.menu_export));
            subMenu.add(mainMenuItem.getGroupId(), R.id.menu_import, sequenceNumber++, getString(R.string.menu_import));
            subMenu.add(mainMenuItem.getGroupId(), R.id.menu_exit, sequenceNumber++, getString(R.string.menu_exit));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item is consumed by returning true, and any other id goes to the
        // superclass.
        switch (item.getItemId()) {

            case R.id.menu_rate:{
                CommandFactory.createRateApplicationCommand(this).execute();
                return true;
            }

            case R.id.menu_upgrade:{
                CommandFactory.createUpgradeCommand(this, false).execute();
                return true;
            }

            case R.id.menu_export:{
                CommandFactory.createExportCommand(this).execute();
                return true;
            }

            case R.id.menu_import:{
                CommandFactory.createImportCommand(this).execute();
                return true;
            }

            case R.id.menu_exit:{
                CommandFactory.createExitCommand(this).execute();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the stored common settings into the singleton. If no row is stored, every setter is
     * skipped and the singleton keeps its current values. The DAO is closed in either case.
     */
    private void initAppConfiguration(){
        AppCommonConfigDAO ciAppConfigDAO = new AppCommonConfigDAO(this);
        ciAppConfigDAO.open();
        AppCommonConfigEntity ciAppConfig = ciAppConfigDAO.getConfiguration();
        if(ciAppConfig != null){
            ApplicationCommonConfiguration.getInstance().setMetricUnits(ciAppConfig.getMeasurementFormat() == AppCommonConfigEntity.METRICS_MEASUREMENTS);
            ApplicationCommonConfiguration.getInstance().setDatePattern(ciAppConfig.getDateFormat());
            ApplicationCommonConfiguration.getInstance().setKeepScreenEnabled(ciAppConfig.isKeepScreenOn());
            ApplicationCommonConfiguration.getInstance().setSaveEnergy(ciAppConfig.isSaveEnergy());
            ApplicationCommonConfiguration.getInstance().setCoordinatesInDegrees(ciAppConfig.getCoordinatesFormat() == AppCommonConfigEntity.DEGREES_COORDINATES);
            // Any map mode other than the toString of SATELLITE, including null, becomes TRAFFIC.
            // The map API works the same way, where anything but YANDEX becomes GOOGLE.
            ApplicationCommonConfiguration.getInstance().setDefaultMapMode(MapManager.MapViewMode.SATELLITE.toString().equals(ciAppConfig.getMapMode()) ? MapManager.MapViewMode.SATELLITE: MapManager.MapViewMode.TRAFFIC);
            ApplicationCommonConfiguration.getInstance().setDefaultMapApi(MapManager.MapAPI.YANDEX.toString().equals(ciAppConfig.getMapApi()) ? MapManager.MapAPI.YANDEX: MapManager.MapAPI.GOOGLE);

            // Advanced only when the stored app mode equals APP_MODE_PREMIUM. A null or any other
            // mode gives the basic version.
            ApplicationCommonConfiguration.getInstance().setAdvancedVersion(ApplicationCommonConfiguration.APP_MODE_PREMIUM.equals(ciAppConfig.getAppMode()));
            ApplicationCommonConfiguration.getInstance().setStopVoiceOnExit(ciAppConfig.isStopVoiceOnExit());
            ApplicationCommonConfiguration.getInstance().setVoiceMinDelayMillis(ciAppConfig.getVoiceDelayMillis());
        }

        ciAppConfigDAO.close();
    }

    private void initAdConfiguration(){
        ConfigurationDAO configurationDAO = new ConfigurationDAO(this);
        configurationDAO.open();
        ConfigurationEntity configurationEntity = configurationDAO.getConfiguration();
        // A stored null ad type leaves the singleton's value unchanged, whereas the remote
        // listener applies its ad type without this check.
        if(configurationEntity != null && configurationEntity.getAdType() != null){
            ApplicationConfiguration.getInstance().setAdType(configurationEntity.getAdType());
        }
        configurationDAO.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the fine-location request code is handled, and any other code is ignored.
        switch (requestCode) {
            case LocationPublisher.PERMISSION_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {

                    // Permission counts as granted if any entry is granted. For example, [DENIED,
                    // GRANTED] starts the listener, while [DENIED] or an empty array stops all
                    // listeners.
                    boolean hasPermission = false;
                    for(int grantResult: grantResults){
                        if(grantResult == PackageManager.PERMISSION_GRANTED){
                            hasPermission = true;
                            break;
                        }
                    }

                    if (hasPermission) {
                        LocationPublisher.getInstance().startListener();
                    }
                    else {
                        LocationPublisher.getInstance().stopAllListeners();
                    }
                }
                else{
                    LocationPublisher.getInstance().stopAllListeners();
                }
            }
        }
    }

    /**
     * Opens TracksDAO only for the duration of the corrupted-track cleanup.
     */
    private void cleanUpTracks(){
        TracksDAO tracksDAO = new TracksDAO(this);
        tracksDAO.open();
        tracksDAO.cleanUpCorruptedTracks();
        tracksDAO.close();
    }
}
