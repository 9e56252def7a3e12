/*
 * Drives the main activity under Robolectric: choosing the config menu item must give a
 * Preferences screen with two list rows, and clicking the first row must store true under vibr
 * while tono stays false.
 */
package com.drarara.aguazero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends Device {

	@Test
	public void configItemOpensSettingsWhoseVibrBoxIsStored() throws Exception {
		MainActivity main = Device.launch().get();
		shadowOf(main).clickMenuItem(R.id.config);
		Preferences settings = Device.opened(main);
		assertEquals(2, settings.getListView().getCount());
		shadowOf(settings.getListView()).performItemClick(0);
		// With false as the default, an unset key also reads false, so the tono check passes
		// whether or not that key was ever written.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(Device.app()).getBoolean("vibr", false));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(Device.app()).getBoolean("tono", false));
	}
}
