/*
 * Test base and helper set that controls the world the app runs in. serve holds AsyncTask work on
 * a paused executor and starts an AemetServer on a folder of forecast files. setUp also shifts the
 * default time zone so local time reads about 16:30 and clears the Geocoder answer, and tearDown
 * stops the server and restores the zone. The static helpers drive the app as a user would, and
 * because all this state is static, each test depends on the @Before and @After hooks to reset it.
 */
package com.drarara.aguazero;

import static org.robolectric.Shadows.shadowOf;

import aemet.AemetServer;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.actionbarsherlock.app.ActionBar;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The device and the world around the app in a test: SIM, clock, Geocoder, AEMET stand-in. Tests
 * extend it to get a fresh one each.
 */
abstract class Device {

	/**
	 * Holds the app's AsyncTask work until settle runs it, so tests decide when downloads
	 * complete.
	 */
	static PausedExecutorService tasks;
	static AemetServer aemet;
	static File forecasts;
	/**
	 * The zone in force before setUp, which tearDown puts back.
	 */
	static TimeZone zone;

	/** Runs the app's background tasks on demand and the AEMET stand-in on folder. */
	static void serve(File folder) throws IOException {
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		forecasts = folder;
		aemet = new AemetServer(folder);
		zone = TimeZone.getDefault();
	}

	/** Serves an empty folder and puts local time at about 16:30, in the 12-18 window. */
	static void setUp() throws IOException {
		serve(Files.createTempDirectory("aemet").toFile());
		// Milliseconds since UTC midnight. The offset is 16:30 in milliseconds minus that, so
		// local time lands at 16:30. For example, at 10:00 UTC, now is 36,000,000 and the offset
		// is 59,400,000 − 36,000,000 = 23,400,000, which is six and a half hours.
		long now = System.currentTimeMillis() % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) ((16 * 60 + 30) * 60000L - now), "test"));
		// A null locality makes the Geocoder shadow return an empty list until a test sets one.
		DeviceGeocoder.locality = null;
	}

	static void tearDown() {
		aemet.stop();
		TimeZone.setDefault(zone);
	}

	@Before
	public void startDevice() throws IOException {
		setUp();
	}

	@After
	public void stopDevice() {
		tearDown();
	}

	/** Runs the background tasks and the main looper until both are idle. */
	static void settle() {
		// Idling the looper can queue new background work, and finished tasks post results back to
		// the looper, so the loop repeats until a pass runs no task.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.runAll() > 0);
	}

	/** Starts the app as from the launcher and lets its first downloads finish. */
	static ActivityController<MainActivity> launch() {
		// setup takes the activity through create, start and resume, which starts its first
		// downloads; settle then lets them finish.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller;
	}

	/** Switches to the temperature tab and lets its download finish. */
	static void temperatureTab(MainActivity main) {
		ActionBar bar = main.getSupportActionBar();
		bar.selectTab(bar.getTabAt(1));
		settle();
	}

	/** On the visible screen: "select location", Madrid, municipality name, back to the screen. */
	static void selectInMadrid(ActivityController<MainActivity> controller, String name) throws Exception {
		controller.get().findViewById(R.id.selectlocation).performClick();
		// The main activity is paused while the lists are in front and resumed afterwards, as it
		// would be behind them on a device.
		controller.pause();
		chooseInMadrid(controller.get(), name);
		controller.resume();
		settle();
	}

	/** In the province list that the last click on from opened, Madrid, then municipality name. */
	static void chooseInMadrid(Activity from, String name) throws Exception {
		ListActivity provinces = opened(from);
		// The helper depends on position 27 of the province list being Madrid.
		shadowOf(provinces.getListView()).performItemClick(27);
		ListActivity municipalities = opened(provinces);
		ListAdapter rows = municipalities.getListAdapter();
		// Column 3 is NOMBRE in the order DataBaseHelper selects. Every row with exactly that name
		// is clicked, and none is clicked when the name is absent.
		for (int i = 0; i < rows.getCount(); i++)
			if (name.equals(((Cursor) rows.getItem(i)).getString(3)))
				shadowOf(municipalities.getListView()).performItemClick(i);
	}

	/** The activity that from started last, created and resumed. */
	static <T extends Activity> T opened(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent it returns, so each call yields the next
		// activity started, or null once none is left.
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE.
		return app().getSharedPreferences(name, 0);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void sim(String country) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
	}

	/** A two-day forecast whose 12-18 entry of the first day is probNow. */
	static void forecast(String code, int probNow) throws IOException {
		// Each day gets seven probabilities p = 0..6, valued 10·d + p, except the sixth of day 0,
		// which is probNow; day 0 reads 0,1,2,3,4,probNow,6 and day 1 reads 10..16. Temperatures
		// are max 12+d, min 2+d and hourly 10·d + h, giving 1..4 on day 0 and 11..14 on day 1.
		StringBuilder x = new StringBuilder("<root><prediccion>");
		for (int d = 0; d < 2; d++) {
			x.append("<dia fecha=\"2026-12-1").append(5 + d).append("\">");
			for (int p = 0; p < 7; p++)
				x.append("<prob_precipitacion>").append(d == 0 && p == 5 ? probNow : 10 * d + p).append("</prob_precipitacion>");
			x.append("<temperatura><maxima>").append(12 + d).append("</maxima><minima>").append(2 + d).append("</minima>");
			for (int h = 1; h <= 4; h++)
				x.append("<dato hora=\"").append(6 * h).append("\">").append(d * 10 + h).append("</dato>");
			x.append("</temperatura></dia>");
		}
		// The file goes into the served folder as localidad_ plus the code and overwrites an
		// earlier file for the same code, so a second call changes what the next download returns.
		Files.write(new File(forecasts, "localidad_" + code + ".xml").toPath(), x.append("</prediccion></root>").toString().getBytes());
	}

	/** The device's Geocoder: every instance answers with the locality a test gives. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static, so it applies to every Geocoder the app creates; setUp resets it to null.
		 */
		static String locality;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> addresses = new ArrayList<Address>();
			if (locality != null) {
				Address address = new Address(java.util.Locale.getDefault());
				address.setLocality(locality);
				addresses.add(address);
			}
			return addresses;
		}
	}
}
