/*
 * Base activity that keeps a GPS indicator listener and a screen on/off receiver active while it
 * is visible. It also sets up Firebase, anonymous sign-in, action bar tabs, billing and, outside
 * the advanced version, ads. Subclasses do their own setup in doOnCreate, which runs after the
 * shared singletons are bound to this activity. onStart subscribes the indicator listener to
 * LocationPublisher and registers the receiver, onStop undoes both, and the receiver repeats the
 * same pair when the screen turns on or off. onDestroy decides whether location listening may
 * stop, based on the navigation and tracking services and on configuration flags.
 */
package com.rennozo.saveandnavigate.lib.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.activity.AdvertisementInitializer;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.listeners.GpsIndicatorListener;
import com.rennozo.saveandnavigate.lib.listeners.LocationPublisher;
import com.rennozo.saveandnavigate.lib.service.ForegroundNavigationService;
import com.rennozo.saveandnavigate.lib.service.ForegroundTrackingService;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;
import com.rennozo.saveandnavigate.lib.utils.BillingManager;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;

public abstract class AbstractGPSIndicatorActivity extends Activity implements GpsIndicatorContainer{
	private GpsIndicatorListener indicatorListener;
	private ScreenBroadcastReceiver screenBroadcastReceiver;
	private View gpsIndicator;
	private FirebaseAuth mAuth;
	
	/**
	 * Looks the view up once and caches it. The lookup needs the content view to be set, and as
	 * long as it returns null the lookup is tried again on the next call.
	 */
	public View getGpsIndicator() {
		if (gpsIndicator == null) {
			gpsIndicator = findViewById(R.id.gpsIndicator);
		}
		return gpsIndicator;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseApp.initializeApp(this);
		mAuth = FirebaseAuth.getInstance();
		// Only binds a context when the shared publisher has none, so any context set earlier is
		// kept.
		if(LocationPublisher.getInstance().getContext() == null) {
			LocationPublisher.getInstance().setContext(this);
		}
		ActionBarTabManager.getInstance().setActivity(this);
		// Subclass setup runs after Firebase and the tab manager are ready. Ads are initialised
		// only after that setup has finished.
		doOnCreate(savedInstanceState);
		if(!ApplicationCommonConfiguration.getInstance().isAdvancedVersion())
		{
			new AdvertisementInitializer(this).init();
		}

	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Tabs are cleaned up before state is saved and rebuilt in onResume.
		ActionBarTabManager.getInstance().cleanUpTabs(this);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onResume() {
		ActionBarTabManager.getInstance().build(true);
		super.onResume();
	}
	protected abstract void doOnCreate(Bundle savedInstanceState);

	@Override
	protected void onStart() {

		// Sign in anonymously if no user is signed in
			checkLoggedInUser();
			initListeners();
			screenBroadcastSubscribe();
			// The keep-screen-on flag is applied on each start and always cleared in onStop.
			if (ApplicationCommonConfiguration.getInstance().getKeepScreenEnabled()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

		super.onStart();
		// Billing is bound to this activity on every start and destroyed on every stop, so
		// purchases are checked again each time the activity becomes visible.
		BillingManager.getInstance().setActivity(this);
		BillingManager.getInstance().checkPurchases();
	}

	private void checkLoggedInUser() {
		FirebaseUser currentUser = mAuth.getCurrentUser();
		// Signs in anonymously only when no user is signed in. The completion listener is scoped
		// to this activity.
		if(currentUser == null) {
			mAuth.signInAnonymously()
					.addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
						@Override
						public void onComplete(Task<AuthResult> task) {
							task.isSuccessful();
						}
					});
		}
	}
	@Override
	protected void onStop() {
		deInitListeners();
		screenBroadcastUnsubscribe();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
		BillingManager.getInstance().destroy();
	}

	@Override
	protected void onDestroy() {
		// Example traces: with stop-voice-on-exit off, navigation running and tracking stopped,
		// the listeners keep running. With stop-voice-on-exit on, the navigation service is
		// stopped, and then all listeners stop unless the tracking service is still running.
		boolean needStopListeners = false;
		if (ApplicationCommonConfiguration.getInstance().isStopVoiceOnExit()) {
			needStopListeners = true;
			stopVoiceService();
		} else {
			if (!CommonUtils.isServiceRunning(this, ForegroundNavigationService.class.getName())) {
				needStopListeners = true;
			}
		}

		if (!CommonUtils.isServiceRunning(this, ForegroundTrackingService.class.getName())) {
			if (needStopListeners) {
				LocationPublisher.getInstance().stopAllListeners();
			}
		}
		// Clears the advertisement listener held by the shared configuration.
		ApplicationCommonConfiguration.getInstance().setAdvertisementListener(null);
		super.onDestroy();

		// When the exit flag is set, the process is killed after the normal destroy steps.
		if(ApplicationCommonConfiguration.getInstance().isExitFlag()){
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}
	/**
	 * Errors from stopService are printed and ignored so that destroy can continue.
	 */
	protected void stopVoiceService() {
		try {
			Intent intent = new Intent(this, ForegroundNavigationService.class);
			stopService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initListeners() {
		// Any existing listener is removed first, so a screen-on broadcast after onStart does not
		// leave two indicator listeners subscribed.
		if(indicatorListener != null){
			LocationPublisher.getInstance().removeLocationSubscriber(indicatorListener);
			indicatorListener = null;
		}
		indicatorListener = new GpsIndicatorListener(this);
		LocationPublisher.getInstance().addLocationSubscriber(indicatorListener);
		// The shared publisher is started only when it is not already running.
		if(!LocationPublisher.getInstance().isRunning()) {
			LocationPublisher.getInstance().startListener();
		}
	}
	private void deInitListeners() {
		LocationPublisher.getInstance().removeLocationSubscriber(indicatorListener);
		indicatorListener = null;
		// Location updates stop completely only in save-energy mode, and only when neither
		// foreground service is running.
		if (ApplicationCommonConfiguration.getInstance().isSaveEnergy()) {
			if (!CommonUtils.isServiceRunning(this, ForegroundNavigationService.class.getName()) && !CommonUtils.isServiceRunning(this, ForegroundTrackingService.class.getName())){
				LocationPublisher.getInstance().stopAllListeners();
			}
		}
	}

	private void screenBroadcastSubscribe() {
		// Unregisters any earlier receiver first, so repeated subscribes never register two
		// receivers.
		screenBroadcastUnsubscribe();
		screenBroadcastReceiver = new ScreenBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenBroadcastReceiver, intentFilter);
	}

	private void screenBroadcastUnsubscribe() {
		if (screenBroadcastReceiver != null) {
			unregisterReceiver(screenBroadcastReceiver);
			screenBroadcastReceiver = null;
		}
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen on and off reuse the start and stop listener logic, so the indicator listener
			// is detached while the screen is off.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				initListeners();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				deInitListeners();
			}
		}

	}


}
