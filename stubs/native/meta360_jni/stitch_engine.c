/*
 * Stand-in for the native 360 stitcher behind StitchEngine (library meta360_jni), a renderer that
 * can't be had. Video frames are not drawn: there is no GL here, so init hands out a texture name
 * and drawFrame draws nothing. stitchImage does a plain stitch: it maps a dual-fisheye JPEG (two
 * 180-degree equidistant circles side by side) onto an equirectangular JPEG of the given size.
 */
#include <jni.h>
#include <math.h>
#include "../jpeg.h"

static int textureId; /* 0 until init */
static int nextTextureId = 1;

JNIEXPORT void JNICALL Java_com_samsung_android_sdk_gear360_core_stitching_common_StitchEngine_init(JNIEnv *env,
        jobject self, jint mode, jdoubleArray opax, jdoubleArray lscFront, jdoubleArray lscRear) {
    textureId = nextTextureId++;
}

JNIEXPORT jint JNICALL Java_com_samsung_android_sdk_gear360_core_stitching_common_StitchEngine_getTextureId(JNIEnv *env,
        jobject self) {
    return textureId;
}

JNIEXPORT void JNICALL Java_com_samsung_android_sdk_gear360_core_stitching_common_StitchEngine_setViewSize(JNIEnv *env,
        jobject self, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_samsung_android_sdk_gear360_core_stitching_common_StitchEngine_drawFrame(JNIEnv *env,
        jobject self, jint width, jint height, jint viewMode, jfloat yaw, jfloat pitch, jfloat roll, jfloat scale,
        jfloat fov, jint rotation, jfloat offsetX, jfloat offsetY, jboolean flip) {
}

JNIEXPORT void JNICALL Java_com_samsung_android_sdk_gear360_core_stitching_common_StitchEngine_release(JNIEnv *env,
        jobject self) {
    textureId = 0;
}

/* Nearest-neighbour remap. The main lens (the left circle, or the right one when isFront is
 * false) looks forward, at the middle of the result; upside down (top false) flips it. */
static void stitch(const char *in, const char *out, int width, int height, int top, int isFront) {
    int w, h;
    size_t len;
    unsigned char *data = read_file(in, &len);
    unsigned char *src = data ? jpeg_decode(data, len, &w, &h) : NULL;
    free(data);
    if (!src || width <= 0 || height <= 0) {
        free(src);
        return;
    }
    double radius = (w / 2 < h ? w / 2 : h) / 2.0;
    unsigned char *dst = malloc((size_t) width * height * 3);
    for (int y = 0; y < height; y++) {
        double lat = (0.5 - (y + 0.5) / height) * M_PI * (top ? 1 : -1);
        for (int x = 0; x < width; x++) {
            double lon = ((x + 0.5) / width - 0.5) * 2 * M_PI;
            double dx = cos(lat) * sin(lon), dy = sin(lat), dz = cos(lat) * cos(lon);
            int front = dz >= 0;
            double theta = acos(front ? dz : -dz), phi = atan2(dy, front ? dx : -dx);
            double r = theta / (M_PI / 2) * radius;
            int circle = front == (isFront != 0) ? 0 : 1;
            int u = (int) (w / 4.0 + circle * w / 2.0 + r * cos(phi)), v = (int) (h / 2.0 - r * sin(phi));
            u = u < 0 ? 0 : u >= w ? w - 1 : u;
            v = v < 0 ? 0 : v >= h ? h - 1 : v;
            for (int k = 0; k < 3; k++) dst[((size_t) y * width + x) * 3 + k] = src[((size_t) v * w + u) * 3 + k];
        }
    }
    jpeg_encode(out, dst, width, height);
    free(src);
    free(dst);
}

JNIEXPORT void JNICALL Java_com_samsung_android_sdk_gear360_core_stitching_common_StitchEngine_stitchImage(JNIEnv *env,
        jobject self, jstring inputPath, jstring outputPath, jint width, jint height, jboolean top, jboolean isFront) {
    const char *in = (*env)->GetStringUTFChars(env, inputPath, NULL);
    const char *out = (*env)->GetStringUTFChars(env, outputPath, NULL);
    stitch(in, out, width, height, top, isFront);
    (*env)->ReleaseStringUTFChars(env, outputPath, out);
    (*env)->ReleaseStringUTFChars(env, inputPath, in);
}
