/*
 * Checks that starting GeneralActivity logs the context and files-directory calls to native code.
 * It also checks that both the click on its first content view and the static
 * openCrossPromoActivity start CrossPromoActivity. Each getNextStartedActivity call pops one
 * started intent, so the second assertion sees only the intent from the static call.
 */
package com.caldavo.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.NativeOutput;

@RunWith(RobolectricTestRunner.class)
public class GeneralActivityTest {
	@Test
	public void startHandsNativeTheContextAndPathAndTheButtonOpensCrossPromo() {
		// Recording starts before setup, so calls made during onCreate are captured.
		NativeOutput.record();
		GeneralActivity general = Robolectric.buildActivity(GeneralActivity.class).setup().get();
		assertTrue(NativeOutput.lines().contains("NativeLibAndroid: nativeSetContext(com.caldavo.crosspromo.GeneralActivity)"));
		assertTrue(NativeOutput.lines().contains(
				"NativeLibAndroid: nativeSetDestinationPath(" + general.getFilesDir().getAbsolutePath() + ")"));

		((ViewGroup) general.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals(CrossPromoActivity.class.getName(),
				shadowOf(general).getNextStartedActivity().getComponent().getClassName());

		GeneralActivity.openCrossPromoActivity();
		assertEquals(CrossPromoActivity.class.getName(),
				shadowOf(general).getNextStartedActivity().getComponent().getClassName());
	}
}
