package com.drarara.aguazero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import com.actionbarsherlock.app.ActionBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@After
	public void tearDown() {
		Device.tearDown();
	}

	@Test
	public void listedSimOpensConsentThatBackKeepsAndNoAnswersTwo() throws Exception {
		Device.sim("es");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settle();
		GdprActivity consent = Device.opened(main);
		assertEquals("not", consent.getIntent().getStringExtra("comingFrom"));
		back(consent);
		assertFalse(consent.isFinishing());

		consent.findViewById(R.id.textoUrl).performClick();
		Intent page = shadowOf(consent).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://policies.google.com/privacy", page.getDataString());

		consent.findViewById(R.id.noconsent).performClick();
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
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settle();
		assertEquals(1, Device.prefs("ActivityPREF").getInt("isAccept", 0));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void privacyItemWithListedSimOpensConsentThatBackCloses() throws Exception {
		Device.sim("fr");
		Device.prefs("ActivityPREF").edit().putInt("isAccept", 1).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settle();
		shadowOf(main).clickMenuItem(R.id.privacy);
		GdprActivity consent = Device.opened(main);
		assertEquals("menu", consent.getIntent().getStringExtra("comingFrom"));
		back(consent);
		assertTrue(consent.isFinishing());
	}

	@Test
	public void privacyItemWithOtherSimOpensPolicyPage() {
		Device.sim("us");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar bar = main.getSupportActionBar();
		Device.settle();
		bar.selectTab(bar.getTabAt(1));
		Device.settle();
		shadowOf(main).clickMenuItem(R.id.privacy);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.weather-app.example/es/politica-privacidad", page.getDataString());
		assertEquals(1, Device.prefs("ActivityPREF").getInt("isAccept", 0));
	}

	private static void back(GdprActivity consent) {
		consent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		consent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
