/*
 * Tests the music player bridge: volume, pause and resume, playing a byte range of a resource
 * file, loop counts, and saving and restoring the current track. startGame makes every media
 * source report a 1000 ms duration. It brings up GLActivity so MediaLink.getInstance has an
 * instance, then starts recording native lines. play loads a file, starts it, waits for
 * nativeMusicTrackStarted and then resets the recording.
 */
package com.lanmenix.ror2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.NativeOutput.await;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import support.NativeOutput;

@RunWith(RobolectricTestRunner.class)
public class MediaLinkTest {
	private MediaLink music;

	@Before
	public void startGame() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Robolectric.buildActivity(GLActivity.class).setup();
		music = MediaLink.getInstance();
		NativeOutput.record();
	}

	private MediaPlayer player() {
		// mMediaPlayer is private, so it is read by reflection.
		return ReflectionHelpers.getField(music, "mMediaPlayer");
	}

	private void play(String file, int loop) throws InterruptedException {
		music.audioSetDataSourceFromFile(file, loop);
		music.switchMusicState(true);
		assertTrue(await("ror2: nativeMusicTrackStarted()"));
		NativeOutput.record();
	}

	@Test
	public void tracksPlayAtTheirVolumeAndTellTheEngine() throws Exception {
		// A volume set before playing applies to the new player, and later changes reach it at
		// once. The checks read 0.5 on the left channel and 0.25 on the right.
		music.audioSetVolume(0.5f);
		play("/sdcard/music/theme.ogg", 1);
		assertTrue(player().isPlaying());
		assertEquals(0.5f, shadowOf(player()).getLeftVolume(), 0f);
		music.audioSetVolume(0.25f);
		assertEquals(0.25f, shadowOf(player()).getRightVolume(), 0f);

		music.pause();
		assertFalse(player().isPlaying());
		music.resume();
		assertTrue(player().isPlaying());

		// Simulating the end of a track played with loop count 1 reports it finished.
		shadowOf(player()).invokeCompletionListener();
		assertTrue(await("ror2: nativeMusicTrackFinished()"));
	}

	@Test
	public void resourceTracksPlayAByteRangeOfTheResourceFile() throws Exception {
		File resources = File.createTempFile("resources", ".dat");
		Files.write(resources.toPath(), new byte[4096]);
		music.setResourceFile(resources.getPath());
		// The two numbers select a byte range inside the 4096-byte file, and -1 loops without end,
		// as the next test shows.
		music.audioSetDataSourceFromResource(1024, 2048, -1);
		music.switchMusicState(true);
		assertTrue(await("ror2: nativeMusicTrackStarted()"));
		assertTrue(player().isPlaying());
	}

	@Test
	public void loopCountsPlaysDownBeforeTheTrackFinishes() throws Exception {
		// With loop count 2, the first completion restarts the track without reporting, and the
		// second reports it finished. With -1, the track keeps restarting after any number of
		// completions.
		play("/sdcard/music/battle.ogg", 2);
		shadowOf(player()).invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player().isPlaying());
		assertFalse(NativeOutput.lines().contains("ror2: nativeMusicTrackFinished()"));
		shadowOf(player()).invokeCompletionListener();
		assertTrue(await("ror2: nativeMusicTrackFinished()"));

		NativeOutput.record();
		play("/sdcard/music/menu.ogg", -1);
		for (int i = 0; i < 3; i++) {
			shadowOf(player()).invokeCompletionListener();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player().isPlaying());
		assertFalse(NativeOutput.lines().contains("ror2: nativeMusicTrackFinished()"));
	}

	@Test
	public void saveKeepsTheTrackAndRestoreOnlyRefillsAnEmptyTrack() throws Exception {
		Bundle none = new Bundle();
		// After stop, saveState writes nothing to the bundle.
		music.stop();
		music.saveState(none);
		assertTrue(none.isEmpty());

		play("/sdcard/music/theme.ogg", 3);
		Bundle saved = new Bundle();
		music.saveState(saved);
		assertEquals("/sdcard/music/theme.ogg", saved.getString("current track"));
		assertEquals(3, saved.getInt("player loop count"));
		assertTrue(saved.getBoolean("player status"));

		// restoreState leaves a non-empty current track alone. Only an empty track is refilled,
		// and refilling restarts playback.
		music.audioSetDataSourceFromFile("/sdcard/music/other.ogg", 1);
		music.restoreState(saved);
		assertEquals("/sdcard/music/other.ogg", ReflectionHelpers.getField(music, "mPlayerFile"));

		music.audioSetDataSourceFromFile("", 1);
		music.restoreState(saved);
		assertEquals("/sdcard/music/theme.ogg", ReflectionHelpers.getField(music, "mPlayerFile"));
		assertTrue(await("ror2: nativeMusicTrackStarted()"));

		NativeOutput.record();
		// A brand-new MediaLink also takes the saved track and starts it.
		MediaLink fresh = new MediaLink();
		fresh.restoreState(saved);
		assertEquals("/sdcard/music/theme.ogg", ReflectionHelpers.getField(fresh, "mPlayerFile"));
		assertTrue(await("ror2: nativeMusicTrackStarted()"));
	}
}
