package com.drarara.aguazero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import com.actionbarsherlock.app.ActionBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@After
	public void tearDown() {
		Device.tearDown();
	}

	@Test
	public void startShowsRainScreenAndTemperatureTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settle();
		assertNotNull(main.findViewById(R.id.toggle));
		assertEquals("Probabilidad actual de lluvia N/A", ((TextView) main.findViewById(R.id.vacio)).getText().toString());

		ActionBar bar = main.getSupportActionBar();
		assertEquals("Temperatura", bar.getTabAt(1).getText());
		bar.selectTab(bar.getTabAt(1));
		Device.settle();
		assertNull(main.findViewById(R.id.toggle));
		assertEquals("Max N/A", ((TextView) main.findViewById(R.id.tmax)).getText().toString());
	}
}
