package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the lines the native stand-ins print through System.out, and waits for those that
 * arrive later from the main looper or the GL thread.
 */
public final class NativeOutput {
	private static final List<String> lines = new ArrayList<>();
	private static boolean installed;

	/** Starts recording afresh; what was printed before is forgotten. */
	public static synchronized void record() {
		// Wrap System.out only once, because a second wrapper would record every line twice.
		if (!installed) {
			System.setOut(new PrintStream(System.out, true) {
				@Override
				public void println(String line) {
					// Lines may come from the GL thread, so this takes the lock the static methods
					// use.
					synchronized (NativeOutput.class) {
						lines.add(line);
					}
					super.println(line);
				}
			});
			installed = true;
		}
		lines.clear();
	}

	public static synchronized List<String> lines() {
		return new ArrayList<>(lines);
	}

	/** Idles the main looper until a line starting so has been printed, for at most five seconds. */
	public static boolean await(String start) throws InterruptedException {
		// 500 rounds with a 10 ms sleep give about five seconds.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (lines().stream().anyMatch(line -> line.startsWith(start))) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}
}
