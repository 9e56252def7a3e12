/*
 * Tests choosing a place from the province and municipality lists and the DataBaseHelper lookups
 * behind them. The two screen tests walk the lists with Device.selectInMadrid, then check the code
 * stored in perfil, the shown name and the downloaded forecast; they also show that each screen
 * keeps its own key. The Ceuta test shows a province item that saves a place directly. The lookup
 * test calls createDataBase and then openDataBase, the order the helper requires, before any
 * query.
 */
package com.drarara.aguazero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest extends Device {

	@Test
	public void rainScreenPicksMunicipalityFromLists() throws Exception {
		Device.forecast("28127", 45);
		ActivityController<MainActivity> controller = Device.launch();
		MainActivity main = controller.get();
		Device.selectInMadrid(controller, "ROZAS DE MADRID, LAS");
		assertEquals("28127", Device.prefs("perfil").getString("CODIGO", null));
		assertEquals("ROZAS DE MADRID, LAS", Device.text(main, R.id.texto2));
		assertEquals("Probabilidad actual de lluvia 45%", Device.text(main, R.id.vacio));
	}

	@Test
	public void temperatureScreenPicksMunicipalityFromLists() throws Exception {
		Device.forecast("28079", 0);
		ActivityController<MainActivity> controller = Device.launch();
		MainActivity main = controller.get();
		Device.temperatureTab(main);
		Device.selectInMadrid(controller, "MADRID");
		assertEquals("28079", Device.prefs("perfil").getString("CODIGOT", null));
		// The temperature choice must leave the rain screen's CODIGO key untouched.
		assertNull(Device.prefs("perfil").getString("CODIGO", null));
		assertEquals("MADRID", Device.text(main, R.id.textopueblo));
		assertEquals("Max 12º", Device.text(main, R.id.tmax));
	}

	@Test
	public void ceutaIsSavedWithoutMunicipalityList() {
		ProvList provinces = Robolectric.buildActivity(ProvList.class).setup().get();
		// Position 50 is the item the test names Ceuta; it saves the code and name and finishes
		// without opening a municipality list.
		shadowOf(provinces.getListView()).performItemClick(50);
		assertEquals("51001", Device.prefs("perfil").getString("CODIGO", null));
		assertEquals("CEUTA", Device.prefs("perfil").getString("MUNICIPIO", null));
		assertTrue(provinces.isFinishing());
		assertNull(shadowOf(provinces).getNextStartedActivity());
	}

	@Test
	public void lookupsFindMunicipalitiesByTheKeysTheScreensBuild() throws Exception {
		DataBaseHelper db = new DataBaseHelper(Device.app());
		db.createDataBase();
		db.openDataBase();
		assertEquals("28079", code(db.fetchByName("MADRID")));
		// These keys are name parts followed by a separator, such as / or a comma, matched with
		// LIKE inside the longer names.
		assertEquals("03014", code(db.fetchNameContaining("ALICANTE/")));
		assertEquals("28127", code(db.fetchNameContaining("ROZAS DE MADRID,")));
		assertEquals("15030", code(db.fetchNameContaining("CORUÑA,")));
		// The doubled apostrophe is how callers write it; fetchWhere turns it back into a single
		// one before binding.
		assertEquals("08240", code(db.fetchByName("SANT SADURNÍ D''ANOIA")));
		try {
			// An exact match fails for a name that appears only inside a longer one, and reading
			// the unpositioned cursor throws, which the catch expects.
			code(db.fetchByName("ALICANTE"));
			throw new AssertionError("no municipality is named ALICANTE");
		} catch (RuntimeException expected) {
		}
		Cursor madrid = db.fetchMuni("28");
		assertEquals(179, madrid.getCount());
		madrid.moveToPosition(100);
		// fetchOne runs the same query and moves to the same position, so both cursors must give
		// the same name.
		assertEquals(madrid.getString(3), db.fetchOne("28", 100).getString(3));
	}

	/**
	 * Joins the province and municipality codes; for example, 28 and 079 give 28079.
	 */
	private static String code(Cursor note) {
		return note.getString(note.getColumnIndexOrThrow("CPRO")) + note.getString(note.getColumnIndexOrThrow("CMUN"));
	}
}
