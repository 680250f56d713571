package com.lanmenix.ror2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android would (mvn -q test -Dtest=GameStart): GLActivity comes up, the lines
 * the engine stand-in prints show what the engine was told, and the activity is then paused,
 * stopped and destroyed. This is the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws InterruptedException {
		ActivityController<GLActivity> game = Robolectric.buildActivity(GLActivity.class).setup();
		// Settling first lets posted layout and GL-queue work finish before the screen is read.
		settle();

		View screen = ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("screen: " + screen.getClass().getName() + " (" + screen.getWidth() + "x"
				+ screen.getHeight() + "), focused: " + screen.isFocused());
		System.out.println("ads ready: rewarded video " + OfferwallManager.nativeIsHasVideo(0)
				+ ", interstitial " + OfferwallManager.nativeIsHasInterstitial(0));

		game.pause().stop().destroy();
		// Settling after destroy lets shutdown calls print before the test ends.
		settle();
	}

	/** Runs what was posted to the main thread and gives the GL thread time for its queue. */
	private static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// The GL thread cannot be idled like the main looper, so it gets a fixed 300 ms.
		Thread.sleep(300);
	}
}
