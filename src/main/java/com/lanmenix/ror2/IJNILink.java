/*
 * Lifecycle hooks a helper receives from an activity: its context, start, stop, pause, resume, and
 * Bundle state save and restore.
 */
package com.lanmenix.ror2;

import android.app.Activity;
import android.os.Bundle;

public interface IJNILink {

    void setContext(Activity ctx);
    void start();
    void stop();
    void pause();
    void resume();
    void saveState(Bundle b);
    void restoreState(Bundle b);
}
