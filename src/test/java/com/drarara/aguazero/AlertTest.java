/*
 * Tests the rain alert toggle and the alarm it schedules, using Robolectric's shadows of
 * AlarmManager, NotificationManager and Toast. alertOnForMadrid stores Madrid as the chosen place,
 * writes a forecast whose current entry holds the given probability, launches the app and switches
 * the toggle on. The tests then inspect the scheduled repeating alarm, fire it by sending its
 * PendingIntent, and check whether the notification with id 2323 is posted.
 */
package com.drarara.aguazero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertTest extends Device {

	private ActivityController<MainActivity> controller;

	/**
	 * The shadow of the app's alarm service, where scheduled alarms can be read and their
	 * PendingIntents fired.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE));
	}

	/** Starts the app with Madrid chosen and switches the rain alert on. */
	private ToggleButton alertOnForMadrid(int probNow) throws Exception {
		// The chosen code and name live in the perfil preferences; without them the toggle
		// refuses, as toggleWithoutPlaceAsksForOneAndGoesOff shows.
		Device.prefs("perfil").edit().putString("CODIGO", "28079").putString("MUNICIPIO", "MADRID").commit();
		Device.forecast("28079", probNow);
		controller = Device.launch();
		ToggleButton toggle = (ToggleButton) controller.get().findViewById(R.id.toggle);
		toggle.performClick();
		// Settling lets any background work started by the click finish before the caller looks at
		// the alarms.
		Device.settle();
		return toggle;
	}

	@Test
	public void toggleSchedulesSixHourAlarmFromNextSlotAndCancels() throws Exception {
		ToggleButton toggle = alertOnForMadrid(0);
		assertEquals("Alarma activada", ShadowToast.getTextOfLatestToast());
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// Device.setUp puts local time near 16:30, so the first trigger is expected at today's
		// 17:00 exactly, with seconds and milliseconds at zero.
		Calendar at17 = new GregorianCalendar();
		at17.set(Calendar.HOUR_OF_DAY, 17);
		at17.set(Calendar.MINUTE, 0);
		at17.set(Calendar.SECOND, 0);
		at17.set(Calendar.MILLISECOND, 0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(at17.getTimeInMillis(), alarm.getTriggerAtMs());
		// Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
		assertEquals(6 * 60 * 60 * 1000L, alarm.getIntervalMs());
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationService.class.getName(), broadcast.getComponent().getClassName());
		assertEquals("28079", broadcast.getStringExtra("CODIGO"));

		// A pause and resume must not reset the toggle; it has to come back checked while the
		// alarm is on.
		controller.pause().resume();
		Device.settle();
		assertTrue(toggle.isChecked());

		toggle.performClick();
		assertEquals("Alarma desactivada", ShadowToast.getTextOfLatestToast());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void toggleWithoutPlaceAsksForOneAndGoesOff() {
		MainActivity main = Device.launch().get();
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.toggle);
		toggle.performClick();
		assertEquals("Por favor, primero selecciona una localización", ShadowToast.getTextOfLatestToast());
		assertFalse(toggle.isChecked());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void alarmPostsVibratingAlertThatOpensTheApp() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putBoolean("vibr", true).commit();
		alertOnForMadrid(45);
		// Sending the alarm's PendingIntent delivers the broadcast as the alarm would, and settle
		// runs the download that follows.
		alarms().peekNextScheduledAlarm().operation.send();
		Device.settle();
		Notification alert = shadowOf((NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2323);
		assertEquals("Alerta de precipitaciones", alert.tickerText.toString());
		assertEquals("Probabilidad de precipitación 45%", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Masking with both flags checks that vibration is on and sound is off, since only vibr
		// was set in the default preferences.
		assertEquals(Notification.DEFAULT_VIBRATE, alert.defaults & (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND));
		assertEquals(MainActivity.class.getName(), shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmBelowThirtyPercentPostsNothing() throws Exception {
		// 29 is one below the thirty percent named in the test, so no notification may appear.
		alertOnForMadrid(29);
		alarms().peekNextScheduledAlarm().operation.send();
		Device.settle();
		assertNull(shadowOf((NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2323));
	}
}
