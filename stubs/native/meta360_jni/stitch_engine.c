/*
 * Stand-in for the StitchEngine part of the native 360 stitcher (library meta360_jni), which no
 * registry serves. It is a plain stand-in, not a renderer: it keeps the engine's settings, hands
 * out a texture name, counts the frames it is asked to draw, and "stitches" a still image by
 * copying the input file to the output, so that the Java code around it runs.
 */
#include <jni.h>
#include <stdio.h>

#define STITCH_ENGINE(name) Java_com_samsung_android_sdk_gear360_core_stitching_common_StitchEngine_##name

static struct {
    int mode;
    int texture;
    int width;
    int height;
    long frames;
} engine;

static int next_texture = 1;

JNIEXPORT void JNICALL STITCH_ENGINE(init)(JNIEnv *env, jobject self, jint mode, jdoubleArray opax,
        jdoubleArray lsc_front, jdoubleArray lsc_rear) {
    engine.mode = mode;
    engine.texture = next_texture++;
    engine.width = 0;
    engine.height = 0;
    engine.frames = 0;
}

JNIEXPORT jint JNICALL STITCH_ENGINE(getTextureId)(JNIEnv *env, jobject self) {
    return engine.texture;
}

JNIEXPORT void JNICALL STITCH_ENGINE(setViewSize)(JNIEnv *env, jobject self, jint width, jint height) {
    engine.width = width;
    engine.height = height;
}

JNIEXPORT void JNICALL STITCH_ENGINE(drawFrame)(JNIEnv *env, jobject self, jint width, jint height,
        jint view_mode, jfloat yaw, jfloat pitch, jfloat roll, jfloat scale, jfloat fov, jint rotation,
        jfloat offset_x, jfloat offset_y, jboolean flip) {
    engine.frames++;
}

JNIEXPORT void JNICALL STITCH_ENGINE(stitchImage)(JNIEnv *env, jobject self, jstring input_path,
        jstring output_path, jint width, jint height, jboolean top, jboolean is_front) {
    const char *in_name = (*env)->GetStringUTFChars(env, input_path, NULL);
    const char *out_name = (*env)->GetStringUTFChars(env, output_path, NULL);
    FILE *in = fopen(in_name, "rb");
    FILE *out = in != NULL ? fopen(out_name, "wb") : NULL;
    if (out != NULL) {
        char buffer[65536];
        size_t n;
        while ((n = fread(buffer, 1, sizeof buffer, in)) > 0) {
            fwrite(buffer, 1, n, out);
        }
        fclose(out);
    }
    if (in != NULL) {
        fclose(in);
    }
    (*env)->ReleaseStringUTFChars(env, input_path, in_name);
    (*env)->ReleaseStringUTFChars(env, output_path, out_name);
}

JNIEXPORT void JNICALL STITCH_ENGINE(release)(JNIEnv *env, jobject self) {
    engine.texture = 0;
    engine.frames = 0;
}
