/*
 * Robolectric tests of the game activity's bridge to native code. They cover lifecycle, saved
 * music state, touch and pinch, keys and the soft keyboard, double-back quit, billing results,
 * links, connectivity, tablet size and stored booleans. Each test starts from a fresh GLActivity
 * built in startGame with NativeOutput recording. Tests usually check native calls with await,
 * since many arrive later through the GL thread. NativeOutput.record is called again where only
 * the lines after that point should count.
 */
package com.lanmenix.ror2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.NativeOutput.await;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.lanmenix.roadsofrome2.freem.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import support.NativeOutput;

@RunWith(RobolectricTestRunner.class)
public class GLActivityTest {
	private ActivityController<GLActivity> controller;
	private GLActivity activity;

	@Before
	public void startGame() {
		NativeOutput.record();
		controller = Robolectric.buildActivity(GLActivity.class).setup();
		activity = controller.get();
	}

	private GLSurface surface() {
		return activity.findViewById(R.id.glView);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheGameSurfaceAndReadiesEngineAdsAndBilling() throws Exception {
		// mRenderer is a private field of GLSurfaceView, read by reflection to show that
		// setRenderer received a GLRenderer.
		assertTrue(ReflectionHelpers.getField(surface(), "mRenderer") instanceof GLRenderer);
		assertTrue(await("ror2: initFMOD()"));
		assertTrue(await("ror2: nativeSetupAssets(AssetManager, file:///android_asset/)"));
		assertTrue(await("ror2: nativeResume()"));
		idle();
		// The main looper is idled before checking that both a rewarded video and an interstitial
		// are ready.
		assertEquals(1, OfferwallManager.nativeIsHasVideo(0));
		assertEquals(1, OfferwallManager.nativeIsHasInterstitial(0));
		// Billing readiness shows only as a log line under the GLActivity tag.
		assertTrue(ShadowLog.getLogsForTag("GLActivity").stream()
				.anyMatch(log -> log.msg.equals("Billing Subsystem Initialized")));
	}

	@Test
	public void lifecycleReachesTheEngine() throws Exception {
		// Every media source reports a 1000 ms duration and no preparation delay, so the player
		// can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaLink.getInstance().audioSetDataSourceFromFile("/sdcard/music/theme.ogg", 1);
		MediaLink.getInstance().switchMusicState(true);
		Bundle saved = new Bundle();
		// Saving while a track is loaded stores its path under the key current track.
		controller.saveInstanceState(saved);
		assertEquals("/sdcard/music/theme.ogg", saved.getString("current track"));

		controller.pause();
		assertTrue(await("ror2: nativePause()"));
		// Recording restarts so that the nativeResume awaited next comes from this resume, not
		// from setup.
		NativeOutput.record();
		controller.resume();
		assertTrue(await("ror2: nativeResume()"));
		controller.pause().stop();
		assertTrue(await("ror2: nativeStop()"));
		controller.destroy();
		assertTrue(await("ror2: releaseFMOD()"));
		// After destroy, the static instance is cleared to null.
		assertNull(GLActivity.getInstance());
	}

	@Test
	public void savedStateIsRestoredInANewProcess() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaLink.getInstance().audioSetDataSourceFromFile("/sdcard/ror2/music/march.ogg", 2);
		MediaLink.getInstance().switchMusicState(true);
		assertTrue(await("ror2: nativeMusicTrackStarted()"));
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		controller.pause().stop().destroy();

		// Clearing the static MediaLink field and building a new MediaLink imitates a fresh
		// process. The restored activity is expected to hand its saved bundle to this new
		// instance.
		ReflectionHelpers.setStaticField(GLActivity.class, "mMediaLink", null);
		MediaLink music = new MediaLink();
		NativeOutput.record();
		GLActivity restored = Robolectric.buildActivity(GLActivity.class).setup(saved).get();
		assertEquals(restored, GLActivity.getInstance());
		assertEquals("/sdcard/ror2/music/march.ogg", ReflectionHelpers.getField(music, "mPlayerFile"));
		assertTrue(await("ror2: nativeMusicTrackStarted()"));
		idle();
		assertTrue(ReflectionHelpers.<MediaPlayer>getField(music, "mMediaPlayer").isPlaying());
		// The track start must be reported exactly once after restoring, so the restore must not
		// start the track twice.
		assertEquals(1, NativeOutput.lines().stream().filter("ror2: nativeMusicTrackStarted()"::equals).count());
	}

	@Test
	public void touchAndPinchReachTheEngine() throws Exception {
		long t = SystemClock.uptimeMillis();
		// A single pointer, id 0, goes down at 120,80. ACTION_DOWN is reported as 0.
		surface().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 80, 0));
		assertTrue(await("ror2: nativeTouch(0, 1, [0], [120], [80])"));

		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		fingers[0].id = 0;
		fingers[1].id = 1;
		// The second finger goes down, with pointer index 1 packed into the action's index bits.
		surface().dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 100));
		// Spreads of 120, 180, 240 and 300 move both fingers outward, which the scale detector
		// reads as a pinch.
		for (int spread = 120; spread <= 300; spread += 60) {
			surface().dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, fingers, spread));
		}
		surface().dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 300));
		// After masking, the pointer-down action is 5, with two pointers, ids 0 and 1. Only the
		// start of the line is given because the coordinates vary.
		assertTrue(await("ror2: nativeTouch(5, 2, [0, 1]"));
		assertTrue(await("ror2: nativeScaleBegin("));
		assertTrue(await("ror2: nativeScale("));
		assertTrue(await("ror2: nativeScaleEnd()"));
	}

	private static MotionEvent pinch(long t, int action, MotionEvent.PointerProperties[] fingers, int spread) {
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		// The fingers sit at 400 minus and plus spread on y 200. The focus therefore stays at
		// 400,200 while the span grows, and the event time grows with spread so the moves are
		// ordered.
		at[0].x = 400 - spread;
		at[1].x = 400 + spread;
		at[0].y = at[1].y = 200;
		return MotionEvent.obtain(t, t + spread, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void keysReachTheEngineButBackDoesNot() throws Exception {
		// Back goes down first and must not reach native code. The A key is sent as keycode 29
		// with character 97.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertTrue(await("ror2: nativeKeyEvent(29, 97)"));
		assertFalse(NativeOutput.lines().contains("ror2: nativeKeyEvent(4, 0)"));

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The main looper is idled after each showKeyboard call before the state is checked.
		GLActivity.showKeyboard(true);
		idle();
		assertTrue(GLActivity.isKeyboardActive());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		GLActivity.showKeyboard(false);
		idle();
		assertFalse(GLActivity.isKeyboardActive());
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// After the keyboard is hidden, focus stays on the game surface.
		assertTrue(surface().isFocused());
		assertEquals(imm.isAcceptingText(), GLActivity.isKeyboardAcceptingText());
	}

	@Test
	public void backTwiceWithinTwoSecondsQuits() {
		// The first back shows the click_quit toast and opens a two-second window. A second back
		// inside that window finishes the activity.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.click_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAgainAfterTwoSecondsDoesNotQuit() {
		activity.onBackPressed();
		// 2001 ms is just past the window, so the next back starts a new window instead of
		// quitting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void purchaseAndRestoreReportToTheEngine() throws Exception {
		// In this environment, a purchase ends with billing_unavailable, and a restore reports
		// restored.
		GLActivity.purchase("gold_pack");
		assertTrue(await("ror2: nativeAsyncResult(purchase_error, billing_unavailable)"));
		GLActivity.restorePurchases();
		assertTrue(await("ror2: nativeAsyncResult(purchase_history, restored)"));
		// A completed purchase is reported with its product id.
		activity.onProductPurchased("gold_pack");
		assertTrue(await("ror2: nativeAsyncResult(purchase_ok, gold_pack)"));
	}

	@Test
	public void billingErrorsMapToEngineResults() throws Exception {
		// Code 1 yields no result line, so the seven codes give six lines. The rest map as: -2
		// invalid signature, 2 response error, 3 unavailable, 5 developer error, 6 other error,
		// and 4 purchase_unavailable. Awaiting that last line first means the earlier ones are
		// already in.
		int[] codes = {1, -2, 2, 3, 5, 6, 4};
		for (int code : codes) {
			activity.onBillingError(code);
		}
		assertTrue(await("ror2: nativeAsyncResult(purchase_unavailable, )"));
		String[] expected = {
				"ror2: nativeAsyncResult(purchase_error, billing_invalid_signature)",
				"ror2: nativeAsyncResult(purchase_error, billing_response_error)",
				"ror2: nativeAsyncResult(purchase_error, billing_unavailable)",
				"ror2: nativeAsyncResult(purchase_error, billing_developer_error)",
				"ror2: nativeAsyncResult(purchase_error, billing_other_error)",
				"ror2: nativeAsyncResult(purchase_unavailable, )"};
		assertEquals(Arrays.asList(expected), NativeOutput.lines().stream()
				.filter(line -> line.startsWith("ror2: nativeAsyncResult")).collect(Collectors.toList()));
	}

	@Test
	public void linksOpenInTheBrowserOrStore() {
		// A link without a scheme gets http put in front. openURL goes through the main looper,
		// while OpenUrl starts the activity at once.
		GLActivity.openURL("example.com/news");
		idle();
		assertEquals(Uri.parse("http://example.com/news"), shadowOf(activity).getNextStartedActivity().getData());
		GLActivity.openURL("https://example.com/help");
		idle();
		assertEquals(Uri.parse("https://example.com/help"), shadowOf(activity).getNextStartedActivity().getData());
		GLActivity.OpenUrl("https://example.com/forum");
		assertEquals(Uri.parse("https://example.com/forum"), shadowOf(activity).getNextStartedActivity().getData());
		// The rate link first targets the store app by package name.
		GLActivity.OpenRateURL();
		assertEquals(Uri.parse("market://details?id=com.lanmenix.roadsofrome2.freem"),
				shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void rateLinkFallsBackToTheWebWithoutAStore() {
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.lanmenix.roadsofrome2.freem"));
		// checkActivities makes startActivity fail for intents that nothing resolves. The
		// store-app link therefore fails, and the web store page registered here is opened
		// instead.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		GLActivity.OpenRateURL();
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void isOnlineNeedsAnActiveNetworkWithInternet() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Capabilities without INTERNET count as offline (0). Adding INTERNET gives 1, and with no
		// active network info the result is 0 again.
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		assertEquals(0, GLActivity.isOnline(0));
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		assertEquals(1, GLActivity.isOnline(0));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, GLActivity.isOnline(0));
	}

	@Test
	public void isTabletMeasuresTheScreenDiagonal() {
		// The default test screen is not a tablet, while a 1280 by 800 dp mdpi screen is.
		assertFalse(GLActivity.isTablet());
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
		activity = Robolectric.buildActivity(GLActivity.class).setup().get();
		assertTrue(GLActivity.isTablet());
	}

	@Test
	public void booleanValuesAreKept() {
		// Values are kept in the activity's private preferences and default to false.
		assertFalse(GLActivity.getBooleanValue("music_on"));
		GLActivity.putBooleanValue("music_on", true);
		assertTrue(GLActivity.getBooleanValue("music_on"));
		assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("music_on", false));
	}
}
