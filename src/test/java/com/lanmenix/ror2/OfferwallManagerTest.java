/*
 * Tests the ad bridge that native code polls and triggers. With ads ready after GLActivity setup,
 * a rewarded video reports opened, a reward and closed, and an interstitial reports closed; both
 * are ready again afterwards. A manager with nothing loaded must still report closed, and that
 * report must travel through the GL thread's queue.
 */
package com.lanmenix.ror2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.NativeOutput.await;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import support.NativeOutput;

@RunWith(RobolectricTestRunner.class)
public class OfferwallManagerTest {
	@Before
	public void startGame() {
		NativeOutput.record();
		Robolectric.buildActivity(GLActivity.class).setup();
	}

	@Test
	public void rewardedVideoAndInterstitialReachTheEngine() throws Exception {
		assertEquals(1, OfferwallManager.nativeIsHasVideo(0));
		OfferwallManager.nativeDoShowVideo(0);
		assertTrue(await("ror2: nativeOnVideoOpened()"));
		// nativeOnVideoClosed carries false after a shown video, and true below when nothing was
		// loaded.
		assertTrue(await("ror2: nativeOnReceiveReward(0, 1)"));
		assertTrue(await("ror2: nativeOnVideoClosed(false)"));
		assertEquals(1, OfferwallManager.nativeIsHasVideo(0));

		assertEquals(1, OfferwallManager.nativeIsHasInterstitial(0));
		OfferwallManager.nativeDoShowInterstitial(0);
		assertTrue(await("ror2: nativeOnInterstitialClosed()"));
		assertEquals(1, OfferwallManager.nativeIsHasInterstitial(0));
	}

	@Test
	public void withNoAdReadyTheEngineHearsClosed() throws Exception {
		OfferwallManager notLoaded = new OfferwallManager();
		// The close goes through the GL thread's queue, as every other callback does.
		CountDownLatch glThreadHeld = new CountDownLatch(1);
		// The GL thread is held on a latch, so the close cannot arrive until the latch is
		// released. Seeing no close line while it is held shows the close was queued rather than
		// called directly.
		GLActivity.queueOnGLThread(() -> {
			try {
				glThreadHeld.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		try {
			notLoaded.doShowRewardedVideo();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(NativeOutput.lines().contains("ror2: nativeOnVideoClosed(true)"));
		} finally {
			// Released in finally, so a failed assertion does not leave the GL thread blocked.
			glThreadHeld.countDown();
		}
		assertTrue(await("ror2: nativeOnVideoClosed(true)"));

		AtomicBoolean callbackRan = new AtomicBoolean();
		notLoaded.doShowInterstitial(() -> callbackRan.set(true));
		assertTrue(await("ror2: nativeOnInterstitialClosed()"));
		// The interstitial callback may run after the close line appears, so it is polled for up
		// to about one second.
		for (int i = 0; i < 100 && !callbackRan.get(); i++) {
			Thread.sleep(10);
		}
		assertTrue(callbackRan.get());
	}
}
