package com.rennozo.saveandnavigate.lib.listeners;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.utils.ActionBarTabManager;

/**
 * Shows the fragment of one action-bar tab. The fragment is created on first selection, kept by
 * the tab text as its tag, and attached or detached as the tab is selected or left.
 */
public class CommonTabListener<T extends Fragment> implements ActionBar.TabListener {
	private Activity activity;
	private String tabText;
	private Class<T> clazz;
	private Fragment fragment;

	public CommonTabListener(Activity activity, String tabText, Class<T> clazz) {
		this.activity = activity;
		this.tabText = tabText;
		this.clazz = clazz;
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// In order: the left tab's view is gone before the new fragment looks its views up
		// through the activity (the modify and add tabs share one layout).
		ft.setReorderingAllowed(false);
		if (fragment == null) {
			fragment = activity.getFragmentManager().findFragmentByTag(tabText);
		}
		if (fragment == null) {
			fragment = Fragment.instantiate(activity, clazz.getName());
			ft.add(R.id.tabContainer, fragment, tabText);
		} else {
			ft.attach(fragment);
		}
		ActionBarTabManager.getInstance().onTabSelected(tabText);
		ActionBarTabManager.getInstance().removeOtherTemporary(tabText);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		if (fragment != null) {
			ft.detach(fragment);
		}
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
}
