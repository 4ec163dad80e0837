/* Stand-in for the game's C++ side (cocos2d-x native code): each native method that the Java
 * calls writes one line "name(arguments)" through android.util.Log.i under the tag "GameNative". */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void log_line(JNIEnv *env, const char *fmt, ...) {
    char buf[128];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "GameNative"), (*env)->NewStringUTF(env, buf));
}

static const char *b(jboolean v) { return v ? "true" : "false"; }

JNIEXPORT void JNICALL Java_jp_brinobex_Anokure_Anokure_showHouseAdPopup(JNIEnv *env, jclass c) {
    log_line(env, "showHouseAdPopup()");
}

JNIEXPORT void JNICALL Java_jp_brinobex_Anokure_Anokure_buyItemComplete(JNIEnv *env, jclass c, jint requestCode) {
    log_line(env, "buyItemComplete(%d)", (int) requestCode);
}

JNIEXPORT void JNICALL Java_jp_brinobex_Anokure_Anokure_restoreItemComplete(JNIEnv *env, jclass c, jint result) {
    log_line(env, "restoreItemComplete(%d)", (int) result);
}

JNIEXPORT void JNICALL Java_jp_brinobex_Anokure_Anokure_requestPermissionsResultExternalStorage(JNIEnv *env, jclass c, jboolean result) {
    log_line(env, "requestPermissionsResultExternalStorage(%s)", b(result));
}

JNIEXPORT jint JNICALL Java_jp_brinobex_Anokure_Anokure_continueToGame(JNIEnv *env, jclass c, jboolean isComplete) {
    log_line(env, "continueToGame(%s)", b(isComplete));
    return 0;
}

JNIEXPORT void JNICALL Java_jp_brinobex_GameUtils_Rewards_HintHelper_hintNormCompleted(JNIEnv *env, jclass c, jboolean isComplete) {
    log_line(env, "hintNormCompleted(%s)", b(isComplete));
}
