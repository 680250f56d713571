// Stand-in for the FMOD audio engine's Java part (org.fmod.FMOD), which ships with FMOD's native
// library and is not served by any registry. Only the members the game calls are here.
package org.fmod;

import android.content.Context;

public class FMOD {
    private static Context sContext;

    /** Hands the engine the application context it opens audio through. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void close() {
        sContext = null;
    }
}
