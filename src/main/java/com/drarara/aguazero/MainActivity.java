/*
 * Sets up the main screen as an action bar in tab mode with a rain tab and a temperature tab. Each
 * tab carries one fragment instance in its tag, created once in onCreate and reused on every
 * switch. Selecting a tab swaps that fragment into the content view, and replace removes the
 * previous fragment, so unselect and reselect need no work.
 */
package com.drarara.aguazero;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The app's start: two action bar tabs, each putting its screen into the content area.
 */
public class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.addTab(bar.newTab().setText("Lluvia").setTag(new FragmentRain()).setTabListener(this));
		bar.addTab(bar.newTab().setText("Temperatura").setTag(new FragmentTemp()).setTabListener(this));
	}

	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		ft.replace(android.R.id.content, (Fragment) tab.getTag());
	}

	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
}
