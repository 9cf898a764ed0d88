/*
 * Walks the app from its launch intent, building each screen, giving it a second to run and
 * printing its action-bar title, or its window title when there is none. It then follows the next
 * intent that screen started. The walk stops after five screens, when nothing is started, or when
 * the target cannot be loaded as an Activity, in which case the raw intent is printed.
 */
package com.galdador.my.acc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start, as the launcher would do it (README: the start command): launches SplashScreen,
 * lets it run, and prints each screen that opens with its title.
 */
public class Start extends AppTest {

	@Test
	public void run() {
		Class<? extends Activity> oNext = SplashScreen.class;
		Intent oIntent = new Intent(Intent.ACTION_MAIN);
		for (int i = 0; i < 5 && oIntent != null; i++) {
			Activity oActivity = Robolectric.buildActivity(oNext, oIntent).setup().get();
			settle(1000);
			// The action-bar title is preferred. The window title is used when the bar or its
			// title is null.
			CharSequence oTitle = oActivity.getActionBar() != null && oActivity.getActionBar().getTitle() != null
					? oActivity.getActionBar().getTitle() : oActivity.getTitle();
			System.out.println("Screen: " + oActivity.getClass().getSimpleName() + " \"" + oTitle + "\"");
			oIntent = shadowOf(oActivity).getNextStartedActivity();
			if (oIntent != null) {
				try {
					// An implicit intent has no component, so getComponent() throws, and a class
					// outside this classpath fails in forName. The catch turns either case into
					// the printed "Opens:" line.
					oNext = Class.forName(oIntent.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (Exception e) {
					System.out.println("Opens: " + oIntent);
					oIntent = null;
				}
			}
		}
	}
}
