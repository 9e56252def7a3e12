/*
 * Shows the settings screen built from the preferences XML resource, with its values kept in the
 * default shared preferences.
 */
package com.drarara.aguazero;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: the "vibr" and "tono" check boxes that NotificationService reads from the
 * default shared preferences.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
