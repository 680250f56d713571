/*
 * Loads the native library, then passes the given Activity to native code as its context.
 */
package com.util;

import android.app.Activity;
import android.content.Context;

public class NativeHelper {

    public static void init(Activity activity) {
        System.loadLibrary("NativeLibAndroid");
        nativeSetContext(activity);
    }

    private static native void nativeSetContext(Context context);
}
