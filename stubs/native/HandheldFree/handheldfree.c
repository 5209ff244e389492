/*
 * Stand-in for the handheld stitching library HandheldFree (io.almetec.android.sdk.str.Handheld),
 * which is not to be had: it places the shot files side by side into an equirectangular JPEG (see
 * ../pano.h), in the order they were taken, each at its pitch; an early stop stitches the shots so
 * far into a part panorama. It reports through stitchingCallback, addShotCallback and logCallback.
 */
#include "../pano.h"

#define JNI(name) Java_io_almetec_android_sdk_str_Handheld_##name

JNIEXPORT void JNICALL JNI(config)(JNIEnv *env, jobject thiz, jboolean calibration, jboolean squash, jstring json) {
    pano_config(env, json);
}

JNIEXPORT jint JNICALL JNI(init)(JNIEnv *env, jobject thiz, jstring json, jint camWidth, jint camHeight,
                                 jint lensSet, jint panoHeight) {
    return pano_init(lensSet, panoHeight);
}

/* the shot file, taken at the given pitch (degrees up) and roll */
JNIEXPORT jboolean JNICALL JNI(addShotURL)(JNIEnv *env, jobject thiz, jstring url, jfloat pitch, jfloat roll) {
    const char *path = url ? (*env)->GetStringUTFChars(env, url, NULL) : NULL;
    int ok = path && pano_place_file(path, pitch);
    if (path) (*env)->ReleaseStringUTFChars(env, url, path);
    call_log(env, thiz, ok ? "shot placed" : "shot not placed");
    call_add_shot(env, thiz, ok);
    return (jboolean) ok;
}

JNIEXPORT void JNICALL JNI(stitch)(JNIEnv *env, jobject thiz, jstring folder, jint camSet, jint previewWidth,
                                   jbyteArray augImage) {
    pano_stitch(env, thiz, folder, augImage, 0);
}

JNIEXPORT void JNICALL JNI(stitchHalf)(JNIEnv *env, jobject thiz, jstring folder, jint camSet, jint previewWidth,
                                       jbyteArray augImage) {
    pano_stitch(env, thiz, folder, augImage, 1);
}

JNIEXPORT void JNICALL JNI(cancel)(JNIEnv *env, jobject thiz) {
    pano_clear();
}
