/*
 * Tests the forecast screens and the two XML handlers. The screen tests store a chosen place in
 * perfil, write a forecast file, launch the app and check the displayed texts. One of them checks
 * that a download left running while the user switches tabs still stores its result. The parser
 * test feeds a hand-written document through the same kind of SAX reader the screens use and
 * checks document order, 101 for empty values, and the stripping of stray characters.
 */
package com.drarara.aguazero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.StringReader;
import java.util.List;
import javax.xml.parsers.SAXParserFactory;
import com.actionbarsherlock.app.ActionBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest extends Device {

	@Test
	public void rainScreenShowsCurrentProbabilityAndRefreshes() throws Exception {
		// CODIGO and MUNICIPIO are the rain screen's keys; the temperature screen uses CODIGOT and
		// MUNICIPIOT, as the next test shows.
		Device.prefs("perfil").edit().putString("CODIGO", "28079").putString("MUNICIPIO", "MADRID").commit();
		Device.forecast("28079", 35);
		MainActivity main = Device.launch().get();
		assertEquals("MADRID", Device.text(main, R.id.texto2));
		// 35 comes from the sixth probability of the first day, the slot that Device.forecast
		// reserves for probNow.
		assertEquals("Probabilidad actual de lluvia 35%", Device.text(main, R.id.vacio));

		// Rewriting the file and choosing the refresh item shows that the screen downloads again
		// rather than keeping the first value.
		Device.forecast("28079", 60);
		shadowOf(main).clickMenuItem(R.id.actu);
		Device.settle();
		assertEquals("Probabilidad actual de lluvia 60%", Device.text(main, R.id.vacio));
	}

	@Test
	public void temperatureScreenShowsTwoDays() throws Exception {
		Device.prefs("perfil").edit().putString("CODIGOT", "28079").putString("MUNICIPIOT", "MADRID").commit();
		Device.forecast("28079", 0);
		MainActivity main = Device.launch().get();
		Device.temperatureTab(main);
		assertEquals("MADRID", Device.text(main, R.id.textopueblo));
		// The expected values follow from Device.forecast: max 12+d, min 2+d and hourly 10·d+h,
		// with d = 0 for the first day and d = 1 for the second.
		assertEquals("PRONÓSTICO 15-12-2026", Device.text(main, R.id.texto));
		assertEquals("Max 12º", Device.text(main, R.id.tmax));
		assertEquals("Min 2º", Device.text(main, R.id.tmin));
		assertEquals("1º 2º 3º 4º", Device.text(main, R.id.t1) + " " + Device.text(main, R.id.t2) + " "
				+ Device.text(main, R.id.t3) + " " + Device.text(main, R.id.t4));
		assertEquals("PRONÓSTICO 16-12-2026", Device.text(main, R.id.texto2));
		assertEquals("Max 13º", Device.text(main, R.id.tmax2));
		assertEquals("Min 3º", Device.text(main, R.id.tmin2));
		assertEquals("11º 12º 13º 14º", Device.text(main, R.id.t12) + " " + Device.text(main, R.id.t22) + " "
				+ Device.text(main, R.id.t32) + " " + Device.text(main, R.id.t42));
	}

	@Test
	public void downloadFinishingAfterTheScreenWasLeftIsStored() throws Exception {
		// Both codes are set, so each tab starts a download of its own.
		Device.prefs("perfil").edit().putString("CODIGO", "28079").putString("CODIGOT", "28079").commit();
		Device.forecast("28079", 35);
		MainActivity main = Device.launch().get();
		// Refresh is started on the rain tab and the tab is switched before any settle, so both
		// downloads complete only after their screens were left.
		shadowOf(main).clickMenuItem(R.id.actu);
		Device.temperatureTab(main);
		// tmx is removed so the final check proves that the pending temperature download wrote it;
		// 101 is only the fallback read when the key is missing.
		Device.prefs("perfil").edit().remove("tmx").commit();
		shadowOf(main).clickMenuItem(R.id.actu);
		ActionBar bar = main.getSupportActionBar();
		bar.selectTab(bar.getTabAt(0));
		Device.settle();
		assertEquals("Probabilidad actual de lluvia 35%", Device.text(main, R.id.vacio));
		assertEquals(12, Device.prefs("perfil").getInt("tmx", 101));
	}

	@Test
	public void parsersKeepOrderMarkEmptyTextAndCleanValues() throws Exception {
		// The document holds an empty probability, a value wrapped in newlines with a percent
		// sign, a spaced maxima, empty temperatures, an empty hourly value, and a sens_termica
		// maxima that must not count as the day's maximum.
		String xml = "<root><prediccion><dia fecha=\"2026-12-15\">"
				+ "<prob_precipitacion periodo=\"00-24\">10</prob_precipitacion>"
				+ "<prob_precipitacion periodo=\"00-12\"></prob_precipitacion>"
				+ "<temperatura><maxima> 21 </maxima><minima></minima>"
				+ "<dato hora=\"6\">-2</dato><dato hora=\"12\">7</dato><dato hora=\"18\">6</dato><dato hora=\"24\"></dato></temperatura>"
				+ "<sens_termica><maxima>30</maxima></sens_termica></dia>"
				+ "<dia fecha=\"2026-12-16\"><prob_precipitacion periodo=\"00-24\">\n 80%\n</prob_precipitacion></dia>"
				+ "</prediccion></root>";
		RssHandler rain = parse(xml, new RssHandler());
		List<ParsedExampleDataSet> probs = rain.getDatos();
		// Three probability elements across both days give three entries, kept in document order.
		assertEquals(3, probs.size());
		assertEquals(10, probs.get(0).getProb());
		assertEquals(101, probs.get(1).getProb());
		assertEquals(80, probs.get(2).getProb());
		assertEquals("2026-12-15", probs.get(1).getFecha());
		assertEquals("2026-12-16", probs.get(2).getFecha());

		// RssTemperatura makes one entry per day, and fields without a value read 101, including
		// every field of the second day, which has no temperatura element.
		List<TemperaturaDataSet> days = parse(xml, new RssTemperatura()).getDatos();
		assertEquals(2, days.size());
		assertEquals(21, days.get(0).getTempMax());
		assertEquals(101, days.get(0).getTempMin());
		assertEquals(-2, days.get(0).getTempU());
		assertEquals(101, days.get(0).getTempQ());
		assertEquals(101, days.get(1).getTempMax());
	}

	/** Parses as the screens do: the device's SAX parser, namespace aware. */
	private static <T extends ContentHandler> T parse(String xml, T handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX fill localName, which the handlers compare against;
		// without it, localName can be empty.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		return handler;
	}
}
