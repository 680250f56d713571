// Stand-in for androidx.multidex.MultiDex (served only as an .aar from Google's repository).
// On the JVM and on Android 5.0 and later there is no secondary dex to install, so this does nothing.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
