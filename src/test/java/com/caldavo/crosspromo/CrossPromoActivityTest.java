/*
 * Robolectric tests of the cross-promotion screen, opened the way GeneralActivity's button opens
 * it. Most tests go through create and awaitRecords, which idle the main looper until every game
 * button has a drawable. They then check titles, row layout, banners, store links, values served
 * to native code, id-list parsing and the record monitor thread. The assertions expect four games
 * and two banners, with the titles and image files named in the first test.
 */
package com.caldavo.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageButton;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import support.NativeOutput;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoActivityTest {
	/**
	 * A game's expected store link is this prefix plus a short name, e.g. caravan for Desert
	 * Caravan.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.";

	/**
	 * Set by create and read later, so nativeIsServedTheDeviceIdLanguageAndPath can compare files
	 * directories.
	 */
	private GeneralActivity general;

	/** Opens the screen as GeneralActivity's button does, up to onCreate. */
	private ActivityController<CrossPromoActivity> create() {
		general = Robolectric.buildActivity(GeneralActivity.class).setup().get();
		// onClick(null) makes GeneralActivity start its intent. getNextStartedActivity pops that
		// intent, so CrossPromoActivity receives the same intent it would on a device.
		general.onClick(null);
		return Robolectric.buildActivity(CrossPromoActivity.class, shadowOf(general).getNextStartedActivity()).create();
	}

	/** Idles the main looper until every game icon has been shown, for at most five seconds. */
	private static CrossPromoActivity awaitRecords(CrossPromoActivity promo) throws InterruptedException {
		// 500 rounds with a 10 ms sleep give the five-second limit. The sleep lets work on other
		// threads progress between idles.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A drawable on every game button is taken as the sign that all records have arrived.
			if (Arrays.stream(promo.ButtonRow).allMatch(button -> button.getDrawable() != null)) {
				return promo;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the catalogue's records did not all arrive");
	}

	private CrossPromoActivity open() throws InterruptedException {
		return awaitRecords(create().start().resume().visible().get());
	}

	private static int children(CrossPromoActivity promo, int row) {
		return ((TableRow) promo.findViewById(row)).getChildCount();
	}

	private Uri tap(ImageButton button) {
		button.performClick();
		// Returns null when the click started nothing, which the do-nothing test relies on.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return started == null ? null : started.getData();
	}

	@Test
	public void catalogueGamesAndBannersFillTheScreenAsRecordsArrive() throws Exception {
		ActivityController<CrossPromoActivity> controller = create();
		CrossPromoActivity promo = controller.get();
		// Before start, the first button still carries its loading animation as background.
		assertTrue(promo.ButtonRow[0].getBackground() instanceof AnimationDrawable);
		awaitRecords(controller.start().resume().visible().get());

		String[] titles = {"Harbor Builder", "Desert Caravan", "Castle Keep", "River Farm"};
		String[] images = {"harbor.png", "caravan.png", "castle.png", "farm.png"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], promo.titleRow[i].getText().toString());
			// Once loaded, each button's animation background is gone and its scale is back to 1.
			assertFalse(promo.ButtonRow[i].getBackground() instanceof AnimationDrawable);
			assertEquals(1f, promo.ButtonRow[i].getScaleX(), 0f);
			assertTrue(new File(promo.getFilesDir(), images[i]).isFile());
		}
		// On the default screen, four games split two and two and the third row stays empty.
		assertEquals(2, children(promo, R.id.Line_1_Ico));
		assertEquals(2, children(promo, R.id.Line_2_Ico));
		assertEquals(0, children(promo, R.id.Line_3_Ico));
		assertEquals(2, children(promo, R.id.BannerIco));
		assertTrue(promo.ButtonRowBanners[0].getDrawable() != null);
		assertTrue(promo.ButtonRowBanners[1].getDrawable() != null);
		assertTrue(new File(promo.getFilesDir(), "castle_banner.png").isFile());
	}

	@Test
	public void tapsOpenStoreLinksAndStartClosesTheScreen() throws Exception {
		CrossPromoActivity promo = open();
		assertEquals(Uri.parse(STORE + "caravan"), tap(promo.ButtonRow[1]));
		// The second banner belongs to game 3, which is the third game.
		assertEquals(Uri.parse(STORE + "castle"), tap(promo.ButtonRowBanners[1]));
		// startGame closes the screen instead of starting anything.
		promo.startGame.performClick();
		assertTrue(promo.isFinishing());
	}

	@Test
	public void nativeIsServedTheDeviceIdLanguageAndPath() throws Exception {
		// ANDROID_ID is set before the screen opens, so the request logged by native code carries
		// it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-42");
		NativeOutput.record();
		open();
		assertTrue(NativeOutput.lines().contains("NativeLibAndroid: request for device device-42, language en"));
		assertEquals("device-42", CrossPromoActivity.nativeGetDeviceID());
		assertEquals("en", CrossPromoActivity.nativeGetSystemLanguage());
		assertEquals(general.getFilesDir().getAbsolutePath(), CrossPromoActivity.nativeGetDestinationPath());
	}

	@Test
	public void idListsFromNativeAreParsed() {
		CrossPromoActivity promo = Robolectric.buildActivity(CrossPromoActivity.class).get();
		// The lists are static fields, set before the getters parse them. A separate activity then
		// checks that an empty banner list yields zero banners.
		CrossPromoActivity.gameList = "[3,7,12]";
		CrossPromoActivity.bannerList = "[7]";
		assertEquals(3, promo.getAmountObjects());
		assertEquals(Arrays.asList(3, 7, 12), promo.gameListArray);
		assertEquals(1, promo.getAmountBanners());
		assertEquals(Arrays.asList(7), promo.bannerListArray);

		CrossPromoActivity noBanners = Robolectric.buildActivity(CrossPromoActivity.class).get();
		CrossPromoActivity.bannerList = "";
		assertEquals(0, noBanners.getAmountBanners());
	}

	@Test
	public void titlesAreSplitOnCommasAndShownWhenTheirCommaComes() throws Exception {
		CrossPromoActivity promo = open();
		// A title reaches its row only when a comma follows it. Alpha is shown. Beta, with no
		// comma after it, is stored in tempTitle, padded with empty slots to four, while row 1
		// keeps Desert Caravan.
		promo.setGameTitles("Alpha,Beta");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Alpha", "Beta", "", ""), Arrays.asList(promo.tempTitle));
		assertEquals("Alpha", promo.titleRow[0].getText().toString());
		assertEquals("Desert Caravan", promo.titleRow[1].getText().toString());
	}

	@Test
	public void onlyALargeBoxyScreenGetsAThirdRow() throws Exception {
		CrossPromoActivity phone = open();
		assertFalse(phone.isNeedThirdLine());
		// Calling setScaleGameIco with these numbers on the phone screen still leaves
		// isNeedThirdLine false.
		phone.setScaleGameIco(1280, 800, 160);
		assertFalse(phone.isNeedThirdLine());

		// A 1024 by 768 dp mdpi screen gets a third row, and its four icons split two, one and
		// one.
		RuntimeEnvironment.setQualifiers("w1024dp-h768dp-mdpi");
		CrossPromoActivity tablet = open();
		assertTrue(tablet.isNeedThirdLine());
		assertEquals(2, children(tablet, R.id.Line_1_Ico));
		assertEquals(1, children(tablet, R.id.Line_2_Ico));
		assertEquals(1, children(tablet, R.id.Line_3_Ico));
	}

	@Test
	public void aTapOnABannerWithNoGameOrAGameWithNoRecordDoesNothing() throws Exception {
		CrossPromoActivity promo = open();
		// Banner 1 is pointed at id 99, which no game has, so tapping it starts nothing.
		promo.bannerListArray.set(1, 99);
		assertNull(tap(promo.ButtonRowBanners[1]));
		// After initArrayBuffer with the game count, a game button tap also starts nothing and the
		// screen stays open.
		promo.initArrayBuffer(promo.getNumGames());
		assertNull(tap(promo.ButtonRow[0]));
		assertFalse(promo.isFinishing());
	}

	@Test
	public void theRecordMonitorEndsWithNoGamesAndOnceTheScreenIsGone() throws Exception {
		ActivityController<CrossPromoActivity> controller = create();
		CrossPromoActivity promo = awaitRecords(controller.start().resume().visible().get());
		// With zero games the monitor thread ends on its own. After destroy it ends even with four
		// games set.
		promo.setNumGames(0);
		assertMonitorEnds(promo);
		promo.setNumGames(4);
		controller.pause().stop().destroy();
		assertMonitorEnds(promo);
	}

	private static void assertMonitorEnds(CrossPromoActivity promo) throws InterruptedException {
		// promo.new Monitor builds the inner class bound to this activity. The join waits at most
		// five seconds before checking the thread has ended.
		CrossPromoActivity.Monitor monitor = promo.new Monitor();
		monitor.start();
		monitor.t.join(5000);
		assertFalse(monitor.t.isAlive());
	}
}
