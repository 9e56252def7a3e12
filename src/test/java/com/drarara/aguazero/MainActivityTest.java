/*
 * Checks a first launch with no place chosen. The rain screen shows its toggle and N/A for the
 * probability, and the second tab is labelled Temperatura. Switching to that tab replaces the rain
 * views, so the toggle is gone and the maximum reads N/A.
 */
package com.drarara.aguazero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import com.actionbarsherlock.app.ActionBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Device {

	@Test
	public void startShowsRainScreenAndTemperatureTab() {
		MainActivity main = Device.launch().get();
		assertNotNull(main.findViewById(R.id.toggle));
		assertEquals("Probabilidad actual de lluvia N/A", ((TextView) main.findViewById(R.id.vacio)).getText().toString());

		ActionBar bar = main.getSupportActionBar();
		assertEquals("Temperatura", bar.getTabAt(1).getText());
		Device.temperatureTab(main);
		assertNull(main.findViewById(R.id.toggle));
		assertEquals("Max N/A", ((TextView) main.findViewById(R.id.tmax)).getText().toString());
	}
}
