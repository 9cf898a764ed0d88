package com.galdador.my.acc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: waits for the stand-in service (started by the build) and runs each
 * AsyncTask's background work inline, so a screen's service calls finish before the test looks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static boolean serviceUp = false;

	@Before
	public void startApp() throws Exception {
		awaitService();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static synchronized void awaitService() throws Exception {
		long oEnd = System.currentTimeMillis() + 120000;
		while (!serviceUp) {
			try (Socket oSocket = new Socket()) {
				oSocket.connect(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 1000);
				serviceUp = true;
			} catch (Exception e) {
				if (System.currentTimeMillis() > oEnd) {
					throw new IllegalStateException("the stand-in service did not answer", e);
				}
				Thread.sleep(250);
			}
		}
	}

	/** Runs what the main thread has queued, including work posted up to the given delay. */
	static void settle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void settle() {
		settle(100);
	}

	/** The message of the EmmaAlert on screen, or null when none is showing. */
	static String alertMessage() {
		Dialog oDialog = EmmaAlert.alertdialog;
		if (oDialog == null || !oDialog.isShowing()) {
			return null;
		}
		return ((TextView) oDialog.findViewById(R.id.txtdialohMsg)).getText().toString();
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
