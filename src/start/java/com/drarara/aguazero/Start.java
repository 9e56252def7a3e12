/*
 * Runs the app once end to end under Robolectric and prints the visible text of the content view
 * at three points: just after launch, after choosing Madrid on the rain tab, and after switching
 * to the temperature tab and choosing Madrid again. It calls Device.serve directly rather than
 * Device.setUp, so the host's own clock and time zone stay in force. The finally block always
 * stops the server and restores the zone, even when a step throws.
 */
package com.drarara.aguazero;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a run: starts MainActivity under Robolectric with the AEMET stand-in serving
 * stubs/forecasts, picks Madrid on both screens as a user would, and prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Device.serve(new File("stubs/forecasts"));
		try {
			ActivityController<MainActivity> controller = Device.launch();
			MainActivity main = controller.get();
			print("Lluvia, al empezar", main);
			Device.selectInMadrid(controller, "MADRID");
			print("Lluvia, con Madrid elegido", main);
			Device.temperatureTab(main);
			Device.selectInMadrid(controller, "MADRID");
			print("Temperatura, con Madrid elegido", main);
		} finally {
			Device.tearDown();
		}
	}

	private static void print(String title, MainActivity main) {
		System.out.println("== " + title);
		print(main.findViewById(android.R.id.content));
	}

	/**
	 * Walks the view tree depth first. The visibility check applies only to TextViews, so hidden
	 * ViewGroups are still searched and their visible children printed.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
