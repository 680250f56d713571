/* Stand-in for the cross-promo library (libNativeLibAndroid), which fetches the catalogue of games
 * and their images from the cross-promo server. That server can't be had, so this serves a local
 * catalogue file instead, named by the environment variable CROSSPROMO_CATALOGUE. One line a game:
 *
 *     id|title|image file|image type|store url|banner file|banner type
 *
 * (the banner fields are empty for a game without a banner). The images lie beside the catalogue
 * as <file>.<type>; nativeInit copies them into the destination path, as a download would. */
#include "say.h"

#include <stdlib.h>
#include <string.h>

#define MAX_GAMES 64
#define CLASS(name) Java_com_caldavo_crosspromo_CrossPromoActivity_##name

struct game {
    int id;
    char title[128], file[128], type[16], url[512], banner_file[128], banner_type[16];
};

static struct game games[MAX_GAMES];
static int game_count;
static int next_record;     /* the record nativeGetModelID hands over next */
static int current = -1;    /* the record the other getters answer for */
static char destination[1024];

/* Takes the next '|'-separated field of *line into out; empty fields stay empty. */
static void field(char **line, char *out, size_t size) {
    size_t length = strcspn(*line, "|\r\n");
    snprintf(out, size, "%.*s", (int) length, *line);
    *line += length;
    if (**line == '|') {
        (*line)++;
    }
}

static void copy_image(JNIEnv *env, const char *dir, const char *file, const char *type) {
    char from[2048], to[2048], buf[8192];
    snprintf(from, sizeof from, "%s/%s.%s", dir, file, type);
    snprintf(to, sizeof to, "%s/%s.%s", destination, file, type);
    FILE *in = fopen(from, "rb");
    FILE *out = in ? fopen(to, "wb") : NULL;
    if (in == NULL || out == NULL) {
        say(env, "NativeLibAndroid: cannot copy %s to %s", from, to);
    } else {
        size_t n;
        while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
            fwrite(buf, 1, n, out);
        }
    }
    if (in) fclose(in);
    if (out) fclose(out);
}

static void read_catalogue(JNIEnv *env) {
    const char *path = getenv("CROSSPROMO_CATALOGUE");
    FILE *in = path ? fopen(path, "r") : NULL;
    game_count = 0;
    if (in == NULL) {
        say(env, "NativeLibAndroid: no catalogue (CROSSPROMO_CATALOGUE=%s)", path ? path : "");
        return;
    }
    char dir[1024], line[2048], id[16];
    snprintf(dir, sizeof dir, "%s", path);
    char *slash = strrchr(dir, '/');
    if (slash) {
        *slash = '\0';
    } else {
        snprintf(dir, sizeof dir, ".");
    }

    while (game_count < MAX_GAMES && fgets(line, sizeof line, in)) {
        char *rest = line;
        struct game *g = &games[game_count];
        field(&rest, id, sizeof id);
        if (id[0] == '\0') {
            continue;
        }
        g->id = atoi(id);
        field(&rest, g->title, sizeof g->title);
        field(&rest, g->file, sizeof g->file);
        field(&rest, g->type, sizeof g->type);
        field(&rest, g->url, sizeof g->url);
        field(&rest, g->banner_file, sizeof g->banner_file);
        field(&rest, g->banner_type, sizeof g->banner_type);
        copy_image(env, dir, g->file, g->type);
        if (g->banner_file[0]) {
            copy_image(env, dir, g->banner_file, g->banner_type);
        }
        game_count++;
    }
    fclose(in);
    say(env, "NativeLibAndroid: %d games from %s", game_count, path);
}

JNIEXPORT void JNICALL Java_com_util_NativeHelper_nativeSetContext(JNIEnv *env, jclass cls, jobject ctx) {
    jclass ctxClass = (*env)->GetObjectClass(env, ctx);
    jmethodID getName = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Class"), "getName", "()Ljava/lang/String;");
    char name[256];
    say(env, "NativeLibAndroid: nativeSetContext(%s)",
            text_of(env, (jstring) (*env)->CallObjectMethod(env, ctxClass, getName), name, sizeof name));
}

JNIEXPORT void JNICALL CLASS(nativeSetDestinationPath)(JNIEnv *env, jclass cls, jstring path) {
    text_of(env, path, destination, sizeof destination);
    say(env, "NativeLibAndroid: nativeSetDestinationPath(%s)", destination);
}

/* Asks the Java side what the server request would carry, then takes the catalogue. */
JNIEXPORT void JNICALL CLASS(nativeInit)(JNIEnv *env, jclass cls) {
    jmethodID getDeviceID = (*env)->GetStaticMethodID(env, cls, "nativeGetDeviceID", "()Ljava/lang/String;");
    jmethodID getLanguage = (*env)->GetStaticMethodID(env, cls, "nativeGetSystemLanguage", "()Ljava/lang/String;");
    char device[256], language[64];
    text_of(env, (jstring) (*env)->CallStaticObjectMethod(env, cls, getDeviceID), device, sizeof device);
    text_of(env, (jstring) (*env)->CallStaticObjectMethod(env, cls, getLanguage), language, sizeof language);
    say(env, "NativeLibAndroid: request for device %s, language %s", device, language);
    read_catalogue(env);
}

/* Hands the lists to CrossPromoActivity.nativeInputInfo: titles each followed by a comma, ids as
 * "[1,2,3]", an empty list as "". The records are then handed over again from the first. */
JNIEXPORT void JNICALL CLASS(nativeUpdateInfo)(JNIEnv *env, jclass cls) {
    static char titles[MAX_GAMES * 130], ids[MAX_GAMES * 12], banners[MAX_GAMES * 12];
    size_t t = 0, i = 0, b = 0;
    titles[0] = ids[0] = banners[0] = '\0';
    for (int n = 0; n < game_count; n++) {
        t += snprintf(titles + t, sizeof titles - t, "%s,", games[n].title);
        i += snprintf(ids + i, sizeof ids - i, "%c%d", i ? ',' : '[', games[n].id);
        if (games[n].banner_file[0]) {
            b += snprintf(banners + b, sizeof banners - b, "%c%d", b ? ',' : '[', games[n].id);
        }
    }
    if (i) strcat(ids, "]");
    if (b) strcat(banners, "]");

    next_record = 0;
    current = -1;
    jmethodID input = (*env)->GetStaticMethodID(env, cls, "nativeInputInfo",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, input, (*env)->NewStringUTF(env, titles),
            (*env)->NewStringUTF(env, ids), (*env)->NewStringUTF(env, banners));
}

JNIEXPORT jint JNICALL CLASS(nativeGetModelID)(JNIEnv *env, jclass cls) {
    current = next_record < game_count ? next_record++ : -1;
    return current < 0 ? -1 : games[current].id;
}

#define GETTER(name, member) \
    JNIEXPORT jstring JNICALL CLASS(name)(JNIEnv *env, jclass cls) { \
        return (*env)->NewStringUTF(env, current < 0 ? "" : games[current].member); \
    }

GETTER(nativeGetModelTitle, title)
GETTER(nativeGetModelFileName, file)
GETTER(nativeGetUrlStore, url)
GETTER(nativeGetImageType, type)
GETTER(nativeGetBannerFileName, banner_file)
GETTER(nativeGetBannerImgType, banner_type)
