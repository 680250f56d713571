/*
 * Prints a readable report of the cross-promotion screen. After the click and setup, it polls
 * allImagesShown up to 500 times with 10 ms sleeps, then walks the three icon rows and the banner
 * row. Each row child's view id is used as the index into titleRow, ButtonRow and models. Each
 * banner's game is found by id through getBannerIDByIndex and getModelIndexByID. The screen is
 * paused, stopped and destroyed at the end.
 */
package com.caldavo.crosspromo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the cross-promo screens as Android would (mvn -q test -Dtest=CrossPromoStart): the
 * GeneralActivity's button is pressed, the CrossPromoActivity it asks for is started, and once the
 * catalogue's records have arrived the titles, rows and images on screen are printed. This is the
 * host's part only.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoStart {
	@Test
	public void start() throws InterruptedException {
		GeneralActivity general = Robolectric.buildActivity(GeneralActivity.class).setup().get();
		((ViewGroup) general.findViewById(android.R.id.content)).getChildAt(0).performClick();
		Intent asked = shadowOf(general).getNextStartedActivity();

		ActivityController<CrossPromoActivity> screen = Robolectric.buildActivity(CrossPromoActivity.class, asked).setup();
		CrossPromoActivity promo = screen.get();
		// The loop gives up after about five seconds even if images are still loading. The report
		// then marks those images as loading.
		for (int i = 0; i < 500 && !allImagesShown(promo); i++) {
			Thread.sleep(10);
		}

		System.out.println("game: " + ((TextView) promo.findViewById(R.id.GameName)).getText());
		int[] rows = {R.id.Line_1_Ico, R.id.Line_2_Ico, R.id.Line_3_Ico};
		for (int r = 0; r < rows.length; r++) {
			TableRow row = promo.findViewById(rows[r]);
			StringBuilder line = new StringBuilder("row " + (r + 1) + ":");
			for (int c = 0; c < row.getChildCount(); c++) {
				int index = row.getChildAt(c).getId();
				line.append("  ").append(promo.titleRow[index].getText())
						.append(shown(promo.ButtonRow[index], promo.models.get(index).uri));
			}
			System.out.println(line);
		}
		TableRow banners = promo.findViewById(R.id.BannerIco);
		for (int b = 0; b < banners.getChildCount(); b++) {
			Model game = promo.models.get(promo.getModelIndexByID(promo.getBannerIDByIndex(b)));
			System.out.println("banner " + (b + 1) + ": " + game.title + shown(promo.ButtonRowBanners[b], game.bannerUri));
		}

		screen.pause().stop().destroy();
	}

	private static String shown(ImageButton button, String image) {
		// Only the file name of the image path is printed, e.g. harbor.png, followed by whether
		// the button already has a drawable.
		return " [" + new File(image).getName() + (button.getDrawable() != null ? ", shown]" : ", loading]");
	}

	private static boolean allImagesShown(CrossPromoActivity promo) {
		// Idles first, so image updates posted to the main thread land before the check.
		shadowOf(Looper.getMainLooper()).idle();
		for (ImageButton button : promo.ButtonRow) {
			if (button.getDrawable() == null) {
				return false;
			}
		}
		return true;
	}
}
