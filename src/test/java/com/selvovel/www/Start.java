/*
 * Starts StubServer, builds MainActivity, and waits until it either finishes or its pager gets an
 * adapter. If it finished after starting another screen, that screen is built from the recorded
 * intent. The shown screen's class name and visible texts are then printed. The server is stopped
 * in finally, even when the wait times out.
 */
package com.selvovel.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.selvovel.www.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stub.StubServer;

/**
 * The app's start under Robolectric: the backend stand-in, MainActivity, the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			TestSupport.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
					return main.isFinishing() || pager.getAdapter() != null;
				}
			});
			Activity shown = main;
			Intent next = shadowOf(main).getNextStartedActivity();
			// If MainActivity finishes without starting another screen, it is still the one
			// reported.
			if (main.isFinishing() && next != null) {
				shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			System.out.println("Screen: " + shown.getClass().getName());
			System.out.println("Texts: " + TestSupport.texts(shown));
		} finally {
			server.stop();
		}
	}
}
