/*
 * Tests the consent screen, GdprActivity, and how the SIM country decides when it appears. A SIM
 * from a listed country opens it at launch with comingFrom "not", where back is ignored, while the
 * privacy menu item opens it with comingFrom "menu", where back closes it. The yes and no buttons
 * store 1 or 2 under isAccept in ActivityPREF and finish the screen. A SIM from any other country
 * stores 1 at once, and its privacy item opens a web page instead.
 */
package com.drarara.aguazero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest extends Device {

	@Test
	public void listedSimOpensConsentThatBackKeepsAndNoAnswersTwo() throws Exception {
		Device.sim("es");
		MainActivity main = Device.launch().get();
		GdprActivity consent = Device.opened(main);
		assertEquals("not", consent.getIntent().getStringExtra("comingFrom"));
		back(consent);
		assertFalse(consent.isFinishing());

		// The link text opens the policy page through an ACTION_VIEW intent rather than another
		// activity.
		consent.findViewById(R.id.textoUrl).performClick();
		Intent page = shadowOf(consent).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://policies.google.com/privacy", page.getDataString());

		consent.findViewById(R.id.noconsent).performClick();
		// 0 is only the default returned when nothing is stored, so reading 2 proves that the no
		// button wrote it.
		assertEquals(2, Device.prefs("ActivityPREF").getInt("isAccept", 0));
		assertTrue(consent.isFinishing());
	}

	@Test
	public void yesAnswersOne() {
		Intent intent = new Intent(Device.app(), GdprActivity.class).putExtra("comingFrom", "not");
		GdprActivity consent = Robolectric.buildActivity(GdprActivity.class, intent).setup().get();
		consent.findViewById(R.id.yesconsent).performClick();
		assertEquals(1, Device.prefs("ActivityPREF").getInt("isAccept", 0));
		assertTrue(consent.isFinishing());
	}

	@Test
	public void otherSimAcceptsAtOnce() {
		Device.sim("us");
		MainActivity main = Device.launch().get();
		assertEquals(1, Device.prefs("ActivityPREF").getInt("isAccept", 0));
		// No activity was started, so the consent screen never opened.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void privacyItemWithListedSimOpensConsentThatBackCloses() throws Exception {
		Device.sim("fr");
		// isAccept is stored first so that launch does not open the consent screen by itself,
		// which makes the activity found next the one started by the menu click.
		Device.prefs("ActivityPREF").edit().putInt("isAccept", 1).commit();
		MainActivity main = Device.launch().get();
		shadowOf(main).clickMenuItem(R.id.privacy);
		GdprActivity consent = Device.opened(main);
		assertEquals("menu", consent.getIntent().getStringExtra("comingFrom"));
		back(consent);
		assertTrue(consent.isFinishing());
	}

	@Test
	public void privacyItemWithOtherSimOpensPolicyPage() {
		Device.sim("us");
		MainActivity main = Device.launch().get();
		// The item is clicked on the temperature tab, showing that the privacy item works from
		// either screen.
		Device.temperatureTab(main);
		shadowOf(main).clickMenuItem(R.id.privacy);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.weather-app.example/es/politica-privacidad", page.getDataString());
		assertEquals(1, Device.prefs("ActivityPREF").getInt("isAccept", 0));
	}

	/**
	 * Sends a full press and release of the back key, so the activity receives the key as a real
	 * tap delivers it.
	 */
	private static void back(GdprActivity consent) {
		consent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		consent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
