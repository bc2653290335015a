/*
 * Polls the start state for up to 200 × 50 ms, about 10 seconds, idling the main looper so the
 * server's answer gets handled. It then prints every getter and the visibility of each child of
 * the main layout. Nothing is asserted, so a start that timed out still prints, with init state 0.
 */
package com.beldabex.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, run under Robolectric (the Android host) and against the stand-in ad server
 * (see README): starts the library on the domain and language of -Dgame.domain and -Dgame.lang,
 * waits for its settings, prints them, and shows the main banner. Not a test: `mvn test` leaves it
 * out; `mvn test -Dtest=GameExample` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void run() throws InterruptedException {
		// The activity must be set before the library is built.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		BecomeAdLibrary library = new BecomeAdLibrary();
		library.startLibrary(System.getProperty("game.domain", "A00002"), System.getProperty("game.lang", "ko"));

		for (int i = 0; i < 200 && library.getInitLibrary() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("init state: " + library.getInitLibrary());
		System.out.println("alert: " + library.getAlertData());
		System.out.println("cpm: " + library.getCPMData());
		System.out.println("live cpm: " + library.getLiveCPMData());
		System.out.println("apps: " + library.getAppsData());
		System.out.println("offerwall: " + library.getOfferwall() + " " + library.getOfferwallVersion());
		System.out.println("app code: " + library.getAppCode());
		System.out.println("timers: " + library.getCPMTimer() + " " + library.getLiveCPMTimer());

		library.initBannerView("cauly-key", "admob-key");
		library.showBannerMain();
		// Each child is printed by its class's simple name, such as AdView, together with its
		// visibility.
		for (int i = 0; i < library.mMainLayout.getChildCount(); i++) {
			View banner = library.mMainLayout.getChildAt(i);
			System.out.println("main banner " + banner.getClass().getSimpleName() + ": "
					+ (banner.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		}
	}
}
