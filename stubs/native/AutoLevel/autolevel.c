/*
 * Stand-in for the native library AutoLevel (io.almetec.android.sdk.str.Autolevel), which is not to
 * be had: it levels an equirectangular JPEG taken with the given roll and pitch (degrees). For small
 * angles the horizon of such a panorama lies pitch*cos(lon) + roll*sin(lon) degrees off the middle
 * row at longitude lon, so each column is moved back by that much. It reports through
 * autolevelCallback: 20 with the output path, or -1.
 */
#include <jni.h>
#include <math.h>
#include "../jpeg.h"

JNIEXPORT void JNICALL Java_io_almetec_android_sdk_str_Autolevel_fixLevel(JNIEnv *env, jobject thiz, jstring input,
                                                                          jfloat roll, jfloat pitch, jstring output) {
    const char *in = (*env)->GetStringUTFChars(env, input, NULL);
    const char *out = (*env)->GetStringUTFChars(env, output, NULL);
    size_t len;
    int w, h, ok = 0;
    unsigned char *data = read_file(in, &len);
    unsigned char *rgb = data ? jpeg_decode(data, len, &w, &h) : NULL;
    unsigned char *level = rgb ? calloc((size_t) w * h, 3) : NULL;
    if (level) {
        for (int x = 0; x < w; x++) {
            double lon = (x + 0.5) * 2 * M_PI / w - M_PI;
            int shift = (int) lround((pitch * cos(lon) + roll * sin(lon)) * h / 180);
            for (int y = 0; y < h; y++) {
                int sy = y + shift;
                if (sy >= 0 && sy < h) memcpy(level + ((size_t) y * w + x) * 3, rgb + ((size_t) sy * w + x) * 3, 3);
            }
        }
        ok = jpeg_encode(out, level, w, h) == 0;
    }
    free(level);
    free(rgb);
    free(data);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID callback = (*env)->GetMethodID(env, cls, "autolevelCallback", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, thiz, callback, ok ? 20 : -1, ok ? output : input);
    (*env)->ReleaseStringUTFChars(env, input, in);
    (*env)->ReleaseStringUTFChars(env, output, out);
}
