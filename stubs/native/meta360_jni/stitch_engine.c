/*
 * Stand-in for the native 360 stitcher behind StitchEngine (library meta360_jni), a renderer that
 * can't be had. Video frames are not drawn: there is no GL here, so init hands out a texture name
 * and drawFrame draws nothing. stitchImage does a plain stitch: it maps a dual-fisheye JPEG (two
 * 180-degree equidistant circles side by side) onto an equirectangular JPEG of the given size.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <setjmp.h>
#include <jpeglib.h>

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

struct failure {
    struct jpeg_error_mgr mgr;
    jmp_buf jump;
};

static void fail(j_common_ptr info) {
    longjmp(((struct failure *) info->err)->jump, 1);
}

/* The RGB pixels of a JPEG file, or NULL when it can't be read. */
static unsigned char *read_jpeg(const char *path, int *w, int *h) {
    struct jpeg_decompress_struct d;
    struct failure err;
    unsigned char *volatile pixels = NULL;
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    d.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = fail;
    jpeg_create_decompress(&d);
    if (setjmp(err.jump)) {
        free(pixels);
        pixels = NULL;
    } else {
        jpeg_stdio_src(&d, f);
        jpeg_read_header(&d, TRUE);
        d.out_color_space = JCS_RGB;
        jpeg_start_decompress(&d);
        *w = d.output_width;
        *h = d.output_height;
        pixels = malloc((size_t) *w * *h * 3);
        while (d.output_scanline < d.output_height) {
            JSAMPROW row = pixels + (size_t) d.output_scanline * *w * 3;
            jpeg_read_scanlines(&d, &row, 1);
        }
        jpeg_finish_decompress(&d);
    }
    jpeg_destroy_decompress(&d);
    fclose(f);
    return pixels;
}

static void write_jpeg(const char *path, const unsigned char *pixels, int w, int h) {
    struct jpeg_compress_struct c;
    struct failure err;
    FILE *f = fopen(path, "wb");
    if (!f) return;
    c.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = fail;
    jpeg_create_compress(&c);
    if (!setjmp(err.jump)) {
        jpeg_stdio_dest(&c, f);
        c.image_width = w;
        c.image_height = h;
        c.input_components = 3;
        c.in_color_space = JCS_RGB;
        jpeg_set_defaults(&c);
        jpeg_set_quality(&c, 90, TRUE);
        jpeg_start_compress(&c, TRUE);
        while (c.next_scanline < c.image_height) {
            JSAMPROW row = (JSAMPROW) pixels + (size_t) c.next_scanline * w * 3;
            jpeg_write_scanlines(&c, &row, 1);
        }
        jpeg_finish_compress(&c);
    }
    jpeg_destroy_compress(&c);
    fclose(f);
}

/* Nearest-neighbour remap. The main lens (the left circle, or the right one when isFront is
 * false) looks forward, at the middle of the result; upside down (top false) flips it. */
static void stitch(const char *in, const char *out, int width, int height, int top, int isFront) {
    int w, h;
    unsigned char *src = read_jpeg(in, &w, &h);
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
    write_jpeg(out, dst, width, height);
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
