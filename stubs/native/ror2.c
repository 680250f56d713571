/* Stand-in for the game's native engine (libror2), which is not part of this source. It implements
 * every native method that GLActivity and MediaLink declare and prints each call it receives with its
 * arguments, one line each, e.g. "ror2: nativeAsyncResult(purchase_error, billing_unavailable)".
 * It draws nothing and keeps no game state; nativeValidateResource accepts every package. */
#include "say.h"

#define GAME(name) Java_com_lanmenix_ror2_GLActivity_##name
#define MUSIC(name) Java_com_lanmenix_ror2_MediaLink_##name

/* Formats an int[] as "[a, b, c]". */
static const char *ints_of(JNIEnv *env, jintArray array, char *buf, size_t size) {
    if (array == NULL) {
        snprintf(buf, size, "null");
        return buf;
    }
    jsize length = (*env)->GetArrayLength(env, array);
    jint *values = (*env)->GetIntArrayElements(env, array, NULL);
    size_t used = snprintf(buf, size, "[");
    for (jsize i = 0; i < length && used < size; i++) {
        used += snprintf(buf + used, size - used, i ? ", %d" : "%d", values[i]);
    }
    if (used < size) {
        snprintf(buf + used, size - used, "]");
    }
    (*env)->ReleaseIntArrayElements(env, array, values, JNI_ABORT);
    return buf;
}

JNIEXPORT void JNICALL GAME(nativeInit)(JNIEnv *env, jclass cls, jstring profilePath, jstring language) {
    char a[1024], b[1024];
    say(env, "ror2: nativeInit(%s, %s)", text_of(env, profilePath, a, sizeof a), text_of(env, language, b, sizeof b));
}

JNIEXPORT void JNICALL GAME(initFMOD)(JNIEnv *env, jclass cls) { say(env, "ror2: initFMOD()"); }
JNIEXPORT void JNICALL GAME(releaseFMOD)(JNIEnv *env, jclass cls) { say(env, "ror2: releaseFMOD()"); }
JNIEXPORT void JNICALL GAME(nativeRecreate)(JNIEnv *env, jclass cls) { say(env, "ror2: nativeRecreate()"); }
JNIEXPORT void JNICALL GAME(nativeStop)(JNIEnv *env, jclass cls) { say(env, "ror2: nativeStop()"); }
JNIEXPORT void JNICALL GAME(nativePause)(JNIEnv *env, jclass cls) { say(env, "ror2: nativePause()"); }
JNIEXPORT void JNICALL GAME(nativeResume)(JNIEnv *env, jclass cls) { say(env, "ror2: nativeResume()"); }
JNIEXPORT void JNICALL GAME(nativeRender)(JNIEnv *env, jclass cls) { say(env, "ror2: nativeRender()"); }
JNIEXPORT void JNICALL GAME(nativeScaleEnd)(JNIEnv *env, jclass cls) { say(env, "ror2: nativeScaleEnd()"); }
JNIEXPORT void JNICALL GAME(nativeOnInterstitialClosed)(JNIEnv *env, jclass cls) { say(env, "ror2: nativeOnInterstitialClosed()"); }
JNIEXPORT void JNICALL GAME(nativeOnVideoOpened)(JNIEnv *env, jclass cls) { say(env, "ror2: nativeOnVideoOpened()"); }

JNIEXPORT void JNICALL GAME(nativeSetupAssets)(JNIEnv *env, jclass cls, jobject assets, jstring path) {
    char p[1024];
    say(env, "ror2: nativeSetupAssets(%s, %s)", assets ? "AssetManager" : "null", text_of(env, path, p, sizeof p));
}

JNIEXPORT void JNICALL GAME(nativeResize)(JNIEnv *env, jclass cls, jint width, jint height) {
    say(env, "ror2: nativeResize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL GAME(nativeTouch)(JNIEnv *env, jclass cls, jint motion, jint count,
        jintArray fingerIds, jintArray x, jintArray y) {
    char ids[512], xs[512], ys[512];
    say(env, "ror2: nativeTouch(%d, %d, %s, %s, %s)", motion, count, ints_of(env, fingerIds, ids, sizeof ids),
            ints_of(env, x, xs, sizeof xs), ints_of(env, y, ys, sizeof ys));
}

JNIEXPORT void JNICALL GAME(nativeScaleBegin)(JNIEnv *env, jclass cls, jfloat scale, jfloat x, jfloat y) {
    say(env, "ror2: nativeScaleBegin(%g, %g, %g)", scale, x, y);
}

JNIEXPORT void JNICALL GAME(nativeScale)(JNIEnv *env, jclass cls, jfloat scale, jfloat x, jfloat y) {
    say(env, "ror2: nativeScale(%g, %g, %g)", scale, x, y);
}

JNIEXPORT void JNICALL GAME(nativeOnVideoClosed)(JNIEnv *env, jclass cls, jboolean ok) {
    say(env, "ror2: nativeOnVideoClosed(%s)", ok ? "true" : "false");
}

JNIEXPORT void JNICALL GAME(nativeOnReceiveReward)(JNIEnv *env, jclass cls, jint amount, jint type) {
    say(env, "ror2: nativeOnReceiveReward(%d, %d)", amount, type);
}

JNIEXPORT void JNICALL GAME(nativeAsyncResult)(JNIEnv *env, jclass cls, jstring event, jstring payload) {
    char e[256], p[1024];
    say(env, "ror2: nativeAsyncResult(%s, %s)", text_of(env, event, e, sizeof e), text_of(env, payload, p, sizeof p));
}

JNIEXPORT jboolean JNICALL GAME(nativeValidateResource)(JNIEnv *env, jclass cls, jstring package) {
    char p[512];
    say(env, "ror2: nativeValidateResource(%s)", text_of(env, package, p, sizeof p));
    return JNI_TRUE;
}

JNIEXPORT void JNICALL GAME(nativeKeyEvent)(JNIEnv *env, jclass cls, jint event, jint unichar) {
    say(env, "ror2: nativeKeyEvent(%d, %d)", event, unichar);
}

JNIEXPORT void JNICALL MUSIC(nativeMusicTrackStarted)(JNIEnv *env, jclass cls) { say(env, "ror2: nativeMusicTrackStarted()"); }
JNIEXPORT void JNICALL MUSIC(nativeMusicTrackFinished)(JNIEnv *env, jclass cls) { say(env, "ror2: nativeMusicTrackFinished()"); }
