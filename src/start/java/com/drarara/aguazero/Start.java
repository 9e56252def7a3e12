package com.drarara.aguazero;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.actionbarsherlock.app.ActionBar;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity main = controller.get();
			ActionBar bar = main.getSupportActionBar();
			Device.settle();
			print("Lluvia, al empezar", main);
			for (int tab = 0; tab < 2; tab++) {
				bar.selectTab(bar.getTabAt(tab));
				Device.settle();
				main.findViewById(R.id.selectlocation).performClick();
				controller.pause();
				Device.chooseInMadrid(main, "MADRID");
				controller.resume();
				Device.settle();
				print(bar.getTabAt(tab).getText() + ", con Madrid elegido", main);
			}
		} finally {
			Device.tearDown();
		}
	}

	private static void print(String title, MainActivity main) {
		System.out.println("== " + title);
		print(main.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
