/*
 * Plays one music track for native code through a single Android MediaPlayer, taken from either a
 * named file or a byte range inside a resource file. Native code records the source and loop
 * count, then switchMusicState(true) discards any old player, builds a new one and prepares it
 * asynchronously; when preparation ends it starts and notifies native code unless paused. Each
 * completion counts down the loops and restarts the track until the count reaches zero, then
 * reports the finish. Pause, resume and stop act on the live player, and saveState and
 * restoreState carry the track settings through a Bundle.
 */
package com.lanmenix.ror2;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaLink  implements IJNILink {
    public static native void nativeMusicTrackStarted();
    public static native void nativeMusicTrackFinished();
    /**
     * Assigned by the static initializer and again by every constructor, so it holds the most
     * recently created MediaLink.
     */
    public static MediaLink sInstance;

    static {
        sInstance = new MediaLink();
    }

    public static MediaLink getInstance() {
        return sInstance;
    }
    /**
     * Bundle keys used by saveState; restoreState reads back only the status, file and loop
     * entries.
     */
    private final static String STATE_PLAYER_FMODE = "player fmode";
    private final static String STATE_PLAYER_FILE = "current track";
    private final static String STATE_PLAYER_LOOP = "player loop count";
    private final static String STATE_PLAYER_STATUS = "player status";
    private final static String STATE_PLAYER_OFFSET = "player offset";
    private final static String STATE_PLAYER_VOLUME = "player volume";
    private final static String STATE_PLAYER_SIZE = "player size";

    /**
     * Picks the source in playbackStart: true reads the byte range of mResourceName, false reads
     * mPlayerFile.
     */
    private boolean mFromResource = false;
    private MediaPlayer mMediaPlayer = null;
    private String mPlayerFile;
    /**
     * Read live by the current player's completion listener, so a new value set mid-track also
     * changes how many more times the running track repeats.
     */
    private int mPlayerLoop;
    /**
     * Set by pause and cleared by resume; a player whose preparation ends while this is set stays
     * silent until resume starts it.
     */
    private boolean mIsPaused = false;
    /**
     * Used for both left and right channels and applied to every new player as it is created.
     */
    private float mPlayerVolume;
    private int mPlayerOffset;
    private int mPlayerSize;

    private RandomAccessFile mResourceFile;
    private Activity mCtx;
    private static String LOG_TAG = "MediaLink";

    public static String sResourceName;
    private String mResourceName;

    public MediaLink() {
        sInstance = this;
    }

    /**
     * Only records the path; the file is opened by playbackStart on the next resource-backed
     * start.
     */
    void setResourceFile(String fname) {
        mResourceName = fname;
    }

    /**
     * The loop argument is the number of plays before native is told the track finished; -1 never
     * reaches zero, so the track restarts endlessly.
     */
    public boolean audioSetDataSourceFromFile(String filename, int loop) {
        Log.i(LOG_TAG, "audioSetDataSourceFromFile: " + filename );
        // Only records the source; a running player keeps its track until switchMusicState(true)
        // builds a new one.
        mPlayerFile = filename;
        mFromResource = false;
        mPlayerLoop = loop;
        return true;
    }

    /**
     * Offset and size select the byte range of the track inside the file set by setResourceFile;
     * loop counts plays as in the file variant.
     */
    public boolean audioSetDataSourceFromResource(int offset, int size, int loop) {
        Log.i(LOG_TAG, "audioSetDataSourceFromResource: " + offset + ", " + size );
        mPlayerOffset = offset;
        mPlayerSize = size;
        mFromResource = true;
        mPlayerLoop = loop;
        return true;
    }

    public void audioSetVolume(float vol) {
        // Kept even with no player, so the next player created picks it up.
        mPlayerVolume = vol;
        applyVolume();
    }

    public void applyVolume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(mPlayerVolume, mPlayerVolume);
        }
    }

    private void playbackStart() throws IOException {
        // Releasing the old player first means at most one MediaPlayer and one open resource file
        // exist at a time.
        playbackStop();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setVolume(mPlayerVolume, mPlayerVolume);
        if (mFromResource) {
            // The resource file is opened anew on every start and kept in a field so its
            // descriptor stays open while the player reads it; playbackStop closes it.
            mResourceFile = new RandomAccessFile(mResourceName, "r");
            FileDescriptor fd = mResourceFile.getFD();
            mMediaPlayer.setDataSource(fd, mPlayerOffset, mPlayerSize);
        } else {
            // With no file name the new player is left unprepared in mMediaPlayer; it never
            // starts, and the next playbackStop releases it.
            if (TextUtils.isEmpty(mPlayerFile)) {
                Log.w(LOG_TAG, "Player source file is empty");
                return;
            }
            mMediaPlayer.setDataSource(mPlayerFile);
        }
        // Looping is off so every end of the track reaches the completion listener, which does the
        // counting and restarts by hand.
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {


            @Override
            public void onPrepared(MediaPlayer mp) {

                // When paused here, neither start nor the native notice happens; resume later
                // starts the player directly without sending that notice.
                if(!mIsPaused) {
                    MediaLink.nativeMusicTrackStarted();
                    mp.start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With loop 3: the first completion leaves 2 and restarts, the second leaves 1 and
                // restarts, the third leaves 0 and reports the finish, so three plays; 0 and 1
                // both give one play, and -1 is never decremented.
                if (mPlayerLoop > 0) mPlayerLoop--;
                if (mPlayerLoop == 0) {
                    MediaLink.nativeMusicTrackFinished();
                }

                else {
                    Log.d(LOG_TAG, String.format("Repeating loop [%1$d]", mPlayerLoop));
                    mMediaPlayer.start();
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(LOG_TAG, String.format(">>on Error [%1$d]", what));
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener and no loop is counted.
                return true;
            }
        });
        // Returns before playback begins; playback starts in onPrepared once preparation finishes.
        mMediaPlayer.prepareAsync();
    }

    /**
     * Listeners are detached before release so no callback fires on a released player; a player
     * that cannot be stopped, such as one left unprepared, is still released.
     */
    private void playbackStop() {
        Log.d(LOG_TAG, "Stopping player");
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.d(LOG_TAG, "mMediaPlayer in wrong state (IllegalStateException): " + e.getMessage());
            } catch (NullPointerException e) {
                Log.d(LOG_TAG, "mMediaPlayer is null (NullPointerException): " + e.getMessage());
            }
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mResourceFile != null) {
            try {
                mResourceFile.close();
            } catch (IOException e) {
                Log.d(LOG_TAG, "Could not close the resource file: " + e.getMessage());
            }
            mResourceFile = null;
        }
    }

    /**
     * true always rebuilds the player from the stored source, so a track already playing restarts
     * from its beginning; false releases the player.
     */
    public void switchMusicState(boolean busePlayer) {
        if (busePlayer) { // switch to custom player

            try {
                playbackStart();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Could not start Playback!", e);
            }

            applyVolume();

        } else if (mMediaPlayer != null) {
            playbackStop();
        } else {
            Log.w(LOG_TAG, "Mediaplayer is not playing now");
        }
    }

    @Override
    public void setContext(Activity ctx) {
        mCtx = ctx;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        playbackStop();
    }

    @Override
    public void pause() {mIsPaused = true;
        // Only a playing player is paused; the flag set above covers a player still preparing.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }

    @Override
    public void resume() {
        mIsPaused = false;
        // With no player, as after stop, a new one is built from the stored source and the track
        // starts over.
        if (mMediaPlayer == null) {
            Log.i(LOG_TAG, "mMediaPlayer was null");
            switchMusicState(true);
        }
        else
            if (mMediaPlayer != null) {
                // An existing player that is not playing continues from where pause left it, with
                // the volume reapplied.
                if (!mMediaPlayer.isPlaying()) {
                    applyVolume();
                    mMediaPlayer.start();
                }
            }
    }

    @Override
    public void saveState(Bundle out) {
        // Nothing is written when no player exists, so restoreState then falls back to its
        // defaults.
        if (mMediaPlayer != null) {
            // If isPlaying throws in the player's current state, the track is recorded as playing
            // so a restore restarts it.
            boolean isPlaying = true;
            try {
                isPlaying = mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                Log.d(LOG_TAG, "saveState error: " + e.getMessage());
            }
            out.putBoolean(STATE_PLAYER_STATUS, isPlaying);
            out.putString(STATE_PLAYER_FILE, mPlayerFile);
            out.putInt(STATE_PLAYER_LOOP, mPlayerLoop);
            out.putBoolean(STATE_PLAYER_FMODE, mFromResource);
            out.putFloat(STATE_PLAYER_VOLUME, mPlayerVolume);
            out.putInt(STATE_PLAYER_OFFSET, mPlayerOffset);
            out.putInt(STATE_PLAYER_SIZE, mPlayerSize);
        }
    }

    @Override
    public void restoreState(Bundle in) {

        // Missing keys give not playing and a loop count of -1, which repeats endlessly once
        // started.
        boolean isPlaying = in.getBoolean(STATE_PLAYER_STATUS, false);
        String file = in.getString(STATE_PLAYER_FILE);
        int loop = in.getInt(STATE_PLAYER_LOOP, -1);

        Log.w(LOG_TAG, String.format("restoreState: %s", mPlayerFile));
        // Only a MediaLink holding no track, as in a new process, takes the saved one; a track it
        // already holds is kept.
        if (TextUtils.isEmpty(mPlayerFile)) {
            audioSetDataSourceFromFile(file, loop);
            // With isPlaying false and no player, switchMusicState only logs, so the source is
            // recorded but nothing plays.
            switchMusicState(isPlaying);
        }
    }
}
