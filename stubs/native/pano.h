/*
 * Part of the native stand-ins PanoFree and HandheldFree (the stitching libraries are not to be had):
 * their shared panorama. A sweep of N shots covers 360 degrees, so shot k fills the k-th of N
 * columns of an equirectangular image twice as wide as high; each shot is scaled to its column's
 * width, keeps its aspect ratio and sits on the horizon, moved up or down by the pitch it was taken
 * at. The watermark (augImage) goes to the bottom centre, the nadir. The result is a JPEG in the
 * output folder, reported to the Java side as the Pano JSON it reads.
 */
#ifndef STANDIN_PANO_H
#define STANDIN_PANO_H

#include <jni.h>
#include <time.h>
#include "jpeg.h"

static struct {
    int shots;              /* shots in a full sweep */
    int added;              /* shots placed so far */
    int width, height;
    unsigned char *rgb;
    float top, bottom;      /* degrees of the band the shots cover */
    char folder[1024];      /* from config(): where the caller keeps its shot files */
} pano;

/* shots a sweep needs for a lens set, the same numbers as assets/stitcher_config.csv */
static int shots_for_lens(int lens) {
    switch (lens) {
        case 1: case 11: return 8;   /* fisheye 120 */
        case 2: case 12: return 6;   /* fisheye 150 */
        case 3: case 13: return 8;   /* LG wide */
        case 10: return 12;          /* handheld, no lens */
        default: return 18;          /* rotator, no lens: 20 degree steps */
    }
}

static void pano_reset(void) {
    free(pano.rgb);
    pano.rgb = NULL;
    pano.added = 0;
    pano.top = 0;
    pano.bottom = 0;
}

/* a new sweep on the same canvas */
static void pano_clear(void) {
    pano.added = 0;
    if (pano.rgb) memset(pano.rgb, 0, (size_t) pano.width * pano.height * 3);
}

static int pano_init(int lens, int panoHeight) {
    pano_reset();
    pano.shots = shots_for_lens(lens);
    pano.height = panoHeight > 0 ? panoHeight : 2400;
    pano.width = pano.height * 2;
    pano.rgb = calloc((size_t) pano.width * pano.height, 3);
    return pano.rgb ? pano.shots : 0;
}

static void pano_config(JNIEnv *env, jstring folder) {
    const char *s = folder ? (*env)->GetStringUTFChars(env, folder, NULL) : NULL;
    snprintf(pano.folder, sizeof(pano.folder), "%s", s ? s : "");
    if (s) (*env)->ReleaseStringUTFChars(env, folder, s);
}

/* places a decoded shot into the next column; 0 when there is no room or no canvas */
static int pano_place(const unsigned char *rgb, int w, int h, float pitch) {
    if (!pano.rgb || !rgb || pano.added >= pano.shots || w <= 0 || h <= 0) return 0;
    int colw = pano.width / pano.shots;
    int tileh = (int) ((long) colw * h / w);
    int x0 = pano.added * colw;
    int y0 = pano.height / 2 - tileh / 2 - (int) (pitch * pano.height / 180);
    for (int y = 0; y < tileh; y++) {
        int py = y0 + y;
        if (py < 0 || py >= pano.height) continue;
        for (int x = 0; x < colw; x++) {
            const unsigned char *s = rgb + ((size_t) (y * h / tileh) * w + x * w / colw) * 3;
            memcpy(pano.rgb + ((size_t) py * pano.width + x0 + x) * 3, s, 3);
        }
    }
    float top = 90 - (float) (y0 < 0 ? 0 : y0) * 180 / pano.height;
    float bottom = 90 - (float) (y0 + tileh > pano.height ? pano.height : y0 + tileh) * 180 / pano.height;
    if (pano.added == 0 || top > pano.top) pano.top = top;
    if (pano.added == 0 || bottom < pano.bottom) pano.bottom = bottom;
    pano.added++;
    return 1;
}

static int pano_place_file(const char *path, float pitch) {
    size_t len;
    int w, h, ok = 0;
    unsigned char *data = read_file(path, &len);
    unsigned char *rgb = data ? jpeg_decode(data, len, &w, &h) : NULL;
    if (rgb) ok = pano_place(rgb, w, h, pitch);
    free(rgb);
    free(data);
    return ok;
}

static void call_stitching(JNIEnv *env, jobject thiz, int status, int progress, const char *text) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, "stitchingCallback", "(IILjava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, thiz, m, status, progress, s);
}

static void call_add_shot(JNIEnv *env, jobject thiz, int ok) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "addShotCallback", "(Z)V"), (jboolean) ok);
}

static void call_log(JNIEnv *env, jobject thiz, const char *text) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "logCallback", "(Ljava/lang/String;)V"),
                           (*env)->NewStringUTF(env, text));
}

/*
 * Writes the panorama of the shots placed so far into the folder and reports it: 11, 12 and 13 as
 * it goes, then 20 with the Pano JSON, or -1 with a message. A half panorama keeps only the
 * columns that have shots.
 */
static void pano_stitch(JNIEnv *env, jobject thiz, jstring folder, jbyteArray augImage, int half) {
    char path[1200], json[1600];
    if (!pano.rgb || pano.added == 0 || !folder) {
        call_stitching(env, thiz, -1, 0, "no shots to stitch");
        return;
    }
    call_stitching(env, thiz, 11, 30, "finding_seams");
    if (augImage) {
        jsize n = (*env)->GetArrayLength(env, augImage);
        jbyte *bytes = (*env)->GetByteArrayElements(env, augImage, NULL);
        int w, h;
        unsigned char *mark = jpeg_decode((const unsigned char *) bytes, (size_t) n, &w, &h);
        (*env)->ReleaseByteArrayElements(env, augImage, bytes, JNI_ABORT);
        for (int y = 0; mark && y < h && y < pano.height; y++)
            for (int x = 0; x < w && x < pano.width; x++)
                memcpy(pano.rgb + ((size_t) (pano.height - h + y) * pano.width + (pano.width - w) / 2 + x) * 3,
                       mark + ((size_t) y * w + x) * 3, 3);
        free(mark);
    }
    call_stitching(env, thiz, 12, 60, "blending");
    int width = half ? pano.width / pano.shots * pano.added : pano.width;
    unsigned char *out = pano.rgb;
    if (width != pano.width) {
        out = malloc((size_t) width * pano.height * 3);
        for (int y = 0; out && y < pano.height; y++)
            memcpy(out + (size_t) y * width * 3, pano.rgb + (size_t) y * pano.width * 3, (size_t) width * 3);
    }
    const char *dir = (*env)->GetStringUTFChars(env, folder, NULL);
    snprintf(path, sizeof(path), "%s/pano_%ld.jpg", dir, (long) time(NULL));
    (*env)->ReleaseStringUTFChars(env, folder, dir);
    call_stitching(env, thiz, 13, 90, "finalizing");
    int failed = !out || jpeg_encode(path, out, width, pano.height) != 0;
    if (out != pano.rgb) free(out);
    if (failed) {
        call_stitching(env, thiz, -1, 0, "the panorama could not be written");
        return;
    }
    float hfov = 360.0f * width / pano.width;
    snprintf(json, sizeof(json), "{\"pano_url\":\"%s\",\"pano_width\":%d,\"pano_height\":%d,\"hfov\":%.2f,"
             "\"vlookatmin\":%.2f,\"vlookatmax\":%.2f,\"hlookatmin\":%.2f,\"hlookatmax\":%.2f,\"fisheye\":false}",
             path, width, pano.height, hfov, -pano.top, -pano.bottom, -hfov / 2, hfov / 2);
    call_stitching(env, thiz, 20, 100, json);
}

#endif
