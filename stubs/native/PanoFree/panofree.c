/*
 * Stand-in for the rotator stitching library PanoFree (io.almetec.android.sdk.str.Stitcher), which
 * is not to be had: it places the sweep's shots side by side into an equirectangular JPEG (see
 * ../pano.h), reporting through stitchingCallback, addShotCallback and logCallback.
 */
#include "../pano.h"

#define JNI(name) Java_io_almetec_android_sdk_str_Stitcher_##name

static float sweep_pitch; /* the phone's pitch when the sweep started, from makeTemplates */

JNIEXPORT void JNICALL JNI(config)(JNIEnv *env, jobject thiz, jboolean calibration, jboolean squash, jstring json) {
    pano_config(env, json);
}

JNIEXPORT jint JNICALL JNI(init)(JNIEnv *env, jobject thiz, jstring json, jint camWidth, jint camHeight,
                                 jint lensSet, jint panoHeight, jboolean video, jboolean hdr) {
    return pano_init(lensSet, panoHeight);
}

JNIEXPORT void JNICALL JNI(makeTemplates)(JNIEnv *env, jobject thiz, jfloat pitch) {
    sweep_pitch = pitch;
    pano_clear();
}

/* a JPEG shot, or the luminance plane of a YUV_420_888 one */
JNIEXPORT jboolean JNICALL JNI(addShot)(JNIEnv *env, jobject thiz, jint width, jint height, jobject data, jint format) {
    const unsigned char *bytes = (*env)->GetDirectBufferAddress(env, data);
    jlong len = (*env)->GetDirectBufferCapacity(env, data);
    int w = width, h = height, ok = 0;
    unsigned char *rgb = NULL;
    if (bytes && format == 0x100) {
        rgb = jpeg_decode(bytes, (size_t) len, &w, &h);
    } else if (bytes && format == 0x23 && len >= (jlong) width * height) {
        rgb = malloc((size_t) width * height * 3);
        for (long i = 0; rgb && i < (long) width * height; i++) rgb[i * 3] = rgb[i * 3 + 1] = rgb[i * 3 + 2] = bytes[i];
    }
    ok = pano_place(rgb, w, h, sweep_pitch);
    free(rgb);
    call_log(env, thiz, ok ? "shot placed" : "shot not placed");
    call_add_shot(env, thiz, ok);
    return (jboolean) ok;
}

/* an HDR shot as three files (low, normal, high exposure), fused by averaging */
JNIEXPORT jboolean JNICALL JNI(addShotHdrURL)(JNIEnv *env, jobject thiz, jstring url1, jstring url2, jstring url3) {
    jstring urls[3] = {url1, url2, url3};
    unsigned char *rgb[3] = {NULL, NULL, NULL};
    int w[3] = {0}, h[3] = {0}, ok = 0;
    for (int i = 0; i < 3; i++) {
        const char *path = urls[i] ? (*env)->GetStringUTFChars(env, urls[i], NULL) : NULL;
        size_t len;
        unsigned char *data = path ? read_file(path, &len) : NULL;
        if (data) rgb[i] = jpeg_decode(data, len, &w[i], &h[i]);
        free(data);
        if (path) (*env)->ReleaseStringUTFChars(env, urls[i], path);
    }
    if (rgb[0] && rgb[1] && rgb[2] && w[0] == w[1] && w[1] == w[2] && h[0] == h[1] && h[1] == h[2]) {
        for (long i = 0; i < (long) w[1] * h[1] * 3; i++) rgb[1][i] = (unsigned char) ((rgb[0][i] + rgb[1][i] + rgb[2][i]) / 3);
        ok = pano_place(rgb[1], w[1], h[1], sweep_pitch);
    }
    for (int i = 0; i < 3; i++) free(rgb[i]);
    call_add_shot(env, thiz, ok);
    return (jboolean) ok;
}

/* an HDR shot as three JPEG buffers */
JNIEXPORT jboolean JNICALL JNI(addShotHdr)(JNIEnv *env, jobject thiz, jobject low, jobject normal, jobject high) {
    const unsigned char *bytes = (*env)->GetDirectBufferAddress(env, normal);
    int w, h, ok = 0;
    unsigned char *rgb = bytes ? jpeg_decode(bytes, (size_t) (*env)->GetDirectBufferCapacity(env, normal), &w, &h) : NULL;
    ok = pano_place(rgb, w, h, sweep_pitch);
    free(rgb);
    call_add_shot(env, thiz, ok);
    return (jboolean) ok;
}

JNIEXPORT void JNICALL JNI(stitch)(JNIEnv *env, jobject thiz, jstring folder, jint camSet, jint previewWidth,
                                   jbyteArray augImage) {
    pano_stitch(env, thiz, folder, augImage, 0);
}

JNIEXPORT void JNICALL JNI(cancel)(JNIEnv *env, jobject thiz) {
    pano_clear();
}
