/*
 * Broadcast receiver that checks a precipitation forecast for one municipality and shows or clears
 * a notification. onReceive keeps the context and the CODIGO extra in fields, then starts an
 * AsyncTask. Its background step downloads the municipality's XML forecast, parses it with
 * RssHandler and picks one probability by the current hour. It posts a notification when that
 * probability is at least 30. Any exception in that step ends it silently.
 */
package com.drarara.aguazero;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NotificationService extends BroadcastReceiver {

	/**
	 * Entries parsed from the last download; only indexes 4, 5, 10 and 11 are read.
	 */
	private List<ParsedExampleDataSet> misDatos;
	Context ctx;
	/**
	 * Set by onReceive before the task starts, and read by the task on its background thread.
	 */
	String codigo = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;

		Bundle extras = intent.getExtras();
		if (extras != null) {
			codigo = extras.getString("CODIGO");
		}

		new populatefields().execute();
	}

	class populatefields extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... unused) {

			// The forecast file name ends with the municipality code, e.g. code 01002 gives
			// localidad_01002.xml.
			String webxml = "http://www.aemet.es/xml/municipios/localidad_"
					+ codigo + ".xml";

			try {

				DefaultHttpClient hc = new DefaultHttpClient();
				ResponseHandler<String> res = new BasicResponseHandler();
				HttpPost postMethod = new HttpPost(webxml);
				// BasicResponseHandler returns the body as a string and throws for error statuses;
				// the outer catch absorbs that.
				String response = hc.execute(postMethod, res);

				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Do not resolve external entities from the downloaded document
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// Parser does not support these features
				}

				RssHandler handler = new RssHandler();

				xr.setContentHandler(handler);

				InputSource inputSource = new InputSource();
				inputSource.setEncoding("UTF-8");
				inputSource.setCharacterStream(new StringReader(response));

				xr.parse(inputSource);

				misDatos = handler.getDatos();

				Calendar cal2 = new GregorianCalendar();
				cal2.setTimeInMillis(System.currentTimeMillis());
				Date date = cal2.getTime();
				int hour = date.getHours();
				// 101 means no value was chosen; it fails the upper bound below, so at hours
				// without a mapping nothing is posted.
				int probabilidad = 101;
				
				
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(ctx);
				boolean useVibrator = prefs.getBoolean("vibr", false);
				boolean useTune = prefs.getBoolean("tono", false);


				// Each pair of hours selects one fixed entry: hours 4 and 5 read index 11, 10 and
				// 11 read 4, 16 and 17 read 5, and 22 and 23 read 10.
				if (hour == 5 || hour==4)
					probabilidad = misDatos.get(11).getProb();
				if (hour == 11 || hour==10)
					probabilidad = misDatos.get(4).getProb();
				if (hour == 17 || hour==16)
					probabilidad = misDatos.get(5).getProb();
				if (hour == 23 || hour==22)
					probabilidad = misDatos.get(10).getProb();
				
					

				// Constant with an arbitrary notification id.
		        int notifID = 2323;
		        // Obtain a reference to the system-wide notification manager.
		        NotificationManager notifMgr =
		          (NotificationManager) ctx.getSystemService(
		                          Context.NOTIFICATION_SERVICE);
		        // Dismiss the notification for the given ID.
		        notifMgr.cancel(notifID);

				// The previous notification is already cancelled at this point, so a probability
				// below 30 or the 101 default leaves none showing. For example, 45 posts a text
				// ending in 45%.
				if (probabilidad >= 30 && probabilidad < 101) { // Precipitaciones

					int icon = R.drawable.stripe;
					CharSequence tickerText = "Alerta de precipitaciones";
					long when = System.currentTimeMillis();
					Notification notification = new Notification(icon, tickerText, when);

					CharSequence contentTitle = "Alerta de precipitaciones";
					String horas = Integer.toString(probabilidad)+"%";
					CharSequence contentText = "Probabilidad de precipitación "+horas;

					Intent notificationIntent = new Intent(ctx, MainActivity.class);
					// Tapping the notification opens MainActivity.
					PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
					
					notification.setLatestEventInfo(ctx, contentTitle, contentText, contentIntent);
					// vibr and tono come from the default shared preferences and add vibration or
					// sound to the defaults only when set.
					if (useVibrator) {
						notification.defaults |= Notification.DEFAULT_VIBRATE;
					}
					
					if (useTune) {
						notification.defaults |= Notification.DEFAULT_SOUND;
					}
					
					notifMgr.notify(notifID, notification);

				}

				

			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			
			
			

		}

	}
}
