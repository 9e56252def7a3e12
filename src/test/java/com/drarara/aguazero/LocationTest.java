/*
 * Tests the your-location button on both screens. network sets the shadow LocationManager's
 * network provider state and last known fix, and the locality the DeviceGeocoder shadow answers
 * with, which @Config installs for this class. With the provider off, a dialog leads to the
 * location settings; with no fix, a toast appears. A fix plus a locality lets the screen find the
 * municipality and download its forecast.
 */
package com.drarara.aguazero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.DeviceGeocoder.class)
public class LocationTest extends Device {

	/** Network provider on or off, with a last fix or none, and the Geocoder's locality. */
	private static void network(boolean on, boolean fix, String locality) {
		LocationManager manager = (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		// The coordinates never affect the answer, because the Geocoder shadow returns the same
		// locality for any position.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(40.49);
		location.setLongitude(-3.87);
		// A missing fix is modelled as a null last known location.
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix ? location : null);
		Device.DeviceGeocoder.locality = locality;
	}

	@Test
	public void rainScreenFindsMunicipalityAndFetchesForecast() throws Exception {
		network(true, true, "Las Rozas de Madrid");
		Device.forecast("28127", 70);
		MainActivity main = Device.launch().get();
		main.findViewById(R.id.yourlocation).performClick();
		Device.settle();
		// The Geocoder's "Las Rozas de Madrid" must be matched to the database name "ROZAS DE
		// MADRID, LAS", code 28127, the code under which the forecast file was written.
		assertEquals("ROZAS DE MADRID, LAS", Device.text(main, R.id.texto2));
		assertEquals("Probabilidad actual de lluvia 70%", Device.text(main, R.id.vacio));
	}

	@Test
	public void temperatureScreenFindsMunicipalityAndFetchesForecast() throws Exception {
		network(true, true, "Madrid");
		Device.forecast("28079", 0);
		MainActivity main = Device.launch().get();
		Device.temperatureTab(main);
		main.findViewById(R.id.yourlocation).performClick();
		Device.settle();
		assertEquals("MADRID", Device.text(main, R.id.textopueblo));
		assertEquals("Max 12º", Device.text(main, R.id.tmax));
	}

	@Test
	public void providerOffAsksToTurnLocationOn() {
		network(false, true, "Madrid");
		MainActivity main = Device.launch().get();
		main.findViewById(R.id.yourlocation).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Activar ubicación", shadowOf(dialog).getTitle().toString());

		Device.temperatureTab(main);
		main.findViewById(R.id.yourlocation).performClick();
		// The dialog is confirmed on the temperature tab, and its positive button must open the
		// system location settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.settle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void noFixSaysLocationNotFound() {
		network(true, false, null);
		MainActivity main = Device.launch().get();
		main.findViewById(R.id.yourlocation).performClick();
		Device.settle();
		assertEquals("No se ha podido encontrar su ubicación", ShadowToast.getTextOfLatestToast());
	}
}
