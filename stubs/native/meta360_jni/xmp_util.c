/*
 * Stand-in for the native part of XmpUtil (library meta360_jni), which can't be had. It keeps the
 * 360 values of a JPEG in the file's XMP packet (an APP1 segment), as attributes of its
 * rdf:Description: the panorama values under GPano, the stitch state and the lens calibration
 * (Opai, Opax, as hex) under the meta360 prefix. Reads give -1, false or null when a file is not
 * a JPEG or lacks the value. Nothing is kept in memory between calls.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

#define XMP_HEADER "http://ns.adobe.com/xap/1.0/" /* with its NUL, 29 bytes */
#define XMP_HEADER_LEN 29
#define GPANO_NS "http://ns.google.com/photos/1.0/panorama/"
#define META360_NS "urn:meta360:1.0/"

typedef struct {
    unsigned char *d;
    long n;
} Jpeg;

static int load(const char *path, Jpeg *j) {
    FILE *f = fopen(path, "rb");
    j->d = NULL;
    if (!f) return -1;
    fseek(f, 0, SEEK_END);
    j->n = ftell(f);
    rewind(f);
    j->d = malloc(j->n > 0 ? j->n : 1);
    if (fread(j->d, 1, j->n, f) != (size_t) j->n || j->n < 4 || j->d[0] != 0xFF || j->d[1] != 0xD8) {
        fclose(f);
        free(j->d);
        j->d = NULL;
        return -1;
    }
    fclose(f);
    return 0;
}

/* Walks the header segments. Returns the offset of the XMP segment (its length, marker included,
 * in *len), or -1 with *at set to the place for a new one: after the leading APP0/APP1 segments. */
static long find_xmp(const Jpeg *j, long *len, long *at, int *width, int *height) {
    long p = 2;
    *at = 2;
    while (p + 4 <= j->n && j->d[p] == 0xFF) {
        int m = j->d[p + 1];
        long l = (j->d[p + 2] << 8) | j->d[p + 3];
        if (m == 0xDA || m == 0xD9 || p + 2 + l > j->n) break;
        if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC && width) {
            *height = (j->d[p + 5] << 8) | j->d[p + 6];
            *width = (j->d[p + 7] << 8) | j->d[p + 8];
        }
        if (m == 0xE1 && l >= 2 + XMP_HEADER_LEN && memcmp(j->d + p + 4, XMP_HEADER, XMP_HEADER_LEN) == 0) {
            *len = 2 + l;
            return p;
        }
        if ((m == 0xE0 || m == 0xE1) && *at == p) *at = p + 2 + l;
        p += 2 + l;
    }
    return -1;
}

/* The XMP packet as a new string, or NULL when the file has none. */
static char *packet(const Jpeg *j) {
    long len, at;
    long p = find_xmp(j, &len, &at, NULL, NULL);
    if (p < 0) return NULL;
    long n = len - 4 - XMP_HEADER_LEN;
    char *s = malloc(n + 1);
    memcpy(s, j->d + p + 4 + XMP_HEADER_LEN, n);
    s[n] = 0;
    return s;
}

/* Where the value of attribute name starts in the packet, or NULL. */
static char *attr(char *xmp, const char *name) {
    size_t k = strlen(name);
    for (char *s = strstr(xmp, name); s; s = strstr(s + 1, name)) {
        if (s > xmp && isspace((unsigned char) s[-1]) && s[k] == '=' && s[k + 1] == '"') return s + k + 2;
    }
    return NULL;
}

/* Sets attribute name of the rdf:Description to value (escaped), in a new packet. */
static char *set_attr(char *xmp, const char *name, const char *value) {
    char esc[1024] = "";
    size_t e = 0;
    for (const char *c = value; *c && e < sizeof esc - 8; c++) {
        const char *r = *c == '&' ? "&amp;" : *c == '<' ? "&lt;" : *c == '"' ? "&quot;" : NULL;
        if (r) e += sprintf(esc + e, "%s", r);
        else esc[e++] = *c;
    }
    esc[e] = 0;
    char *v = attr(xmp, name), *out;
    if (v) {
        char *end = strchr(v, '"');
        if (!end) return NULL;
        out = malloc(strlen(xmp) + e + 1);
        sprintf(out, "%.*s%s%s", (int) (v - xmp), xmp, esc, end);
    } else {
        char *d = strstr(xmp, "<rdf:Description");
        if (!d) return NULL;
        d += strlen("<rdf:Description");
        out = malloc(strlen(xmp) + strlen(name) + e + 5);
        sprintf(out, "%.*s %s=\"%s\"%s", (int) (d - xmp), xmp, name, esc, d);
    }
    free(xmp);
    return out;
}

/* Writes the values into the file's XMP packet (made when missing). Returns 0, or -1 on failure. */
static int set_values(const char *path, int n, const char **names, const char **values) {
    Jpeg j;
    long len = 0, at;
    if (load(path, &j) < 0) return -1;
    long p = find_xmp(&j, &len, &at, NULL, NULL);
    char *xmp = packet(&j);
    if (!xmp) {
        xmp = strdup("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF"
                     " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                     "<rdf:Description rdf:about=\"\"/></rdf:RDF></x:xmpmeta>");
    }
    for (int i = 0; i < n && xmp; i++) xmp = set_attr(xmp, names[i], values[i]);
    int rc = -1;
    long size = xmp ? (long) strlen(xmp) : 0;
    FILE *f = xmp && 2 + XMP_HEADER_LEN + size <= 0xFFFF ? fopen(path, "wb") : NULL;
    if (f) {
        if (p < 0) p = at;
        long l = 2 + XMP_HEADER_LEN + size;
        unsigned char head[4] = {0xFF, 0xE1, (unsigned char) (l >> 8), (unsigned char) l};
        fwrite(j.d, 1, p, f);
        fwrite(head, 1, 4, f);
        fwrite(XMP_HEADER, 1, XMP_HEADER_LEN, f);
        fwrite(xmp, 1, size, f);
        fwrite(j.d + p + len, 1, j.n - p - len, f);
        rc = fclose(f) == 0 ? 0 : -1;
    }
    free(xmp);
    free(j.d);
    return rc;
}

/* Copies the value of attribute name into out. Returns 0, or -1 when the file or value is missing. */
static int get_value(const char *path, const char *name, char *out, size_t size) {
    Jpeg j;
    if (load(path, &j) < 0) return -1;
    char *xmp = packet(&j), *v = xmp ? attr(xmp, name) : NULL, *end = v ? strchr(v, '"') : NULL;
    int rc = -1;
    if (end && (size_t) (end - v) < size) {
        sprintf(out, "%.*s", (int) (end - v), v);
        rc = 0;
    }
    free(xmp);
    free(j.d);
    return rc;
}

static int set_int(JNIEnv *env, jstring path, const char *ns, const char *uri, const char *name, int value) {
    char text[16];
    sprintf(text, "%d", value);
    const char *names[] = {ns, name}, *values[] = {uri, text};
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int rc = set_values(p, 2, names, values);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return rc;
}

static int get_int(JNIEnv *env, jstring path, const char *name, int missing) {
    char text[32];
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int rc = get_value(p, name, text, sizeof text);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return rc < 0 ? missing : atoi(text);
}

static jbyteArray get_hex(JNIEnv *env, jstring path, const char *name) {
    char text[4096];
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int rc = get_value(p, name, text, sizeof text);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (rc < 0) return NULL;
    jsize n = (jsize) strlen(text) / 2;
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    for (jsize i = 0; i < n; i++) {
        unsigned int b;
        sscanf(text + 2 * i, "%2x", &b);
        jbyte v = (jbyte) b;
        (*env)->SetByteArrayRegion(env, bytes, i, 1, &v);
    }
    return bytes;
}

/* Marks the file as an equirectangular panorama of its own size, made by the device with the
 * given SDK version. */
JNIEXPORT jint JNICALL Java_com_samsung_android_meta360_XmpUtil_make_1xmp(JNIEnv *env, jclass cls,
        jstring path, jstring deviceName, jstring sdkVersion) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    const char *device = (*env)->GetStringUTFChars(env, deviceName, NULL);
    const char *sdk = (*env)->GetStringUTFChars(env, sdkVersion, NULL);
    Jpeg j;
    long len, at;
    int w = 0, h = 0, rc = -1;
    if (load(p, &j) == 0) {
        find_xmp(&j, &len, &at, &w, &h);
        free(j.d);
        char ws[16], hs[16];
        sprintf(ws, "%d", w);
        sprintf(hs, "%d", h);
        const char *names[] = {"xmlns:GPano", "GPano:UsePanoramaViewer", "GPano:ProjectionType",
                "GPano:CaptureSoftware", "GPano:StitchingSoftware", "GPano:FullPanoWidthPixels",
                "GPano:FullPanoHeightPixels", "GPano:CroppedAreaImageWidthPixels",
                "GPano:CroppedAreaImageHeightPixels", "GPano:CroppedAreaLeftPixels",
                "GPano:CroppedAreaTopPixels"};
        const char *values[] = {GPANO_NS, "True", "equirectangular", device, sdk, ws, hs, ws, hs, "0", "0"};
        rc = set_values(p, 11, names, values);
    }
    (*env)->ReleaseStringUTFChars(env, sdkVersion, sdk);
    (*env)->ReleaseStringUTFChars(env, deviceName, device);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return rc;
}

/* Nothing is kept in memory between calls, so there is nothing to free. */
JNIEXPORT jint JNICALL Java_com_samsung_android_meta360_XmpUtil_meta_1to_1free(JNIEnv *env, jclass cls, jstring path) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_samsung_android_meta360_XmpUtil_read_1stitch_1state(JNIEnv *env, jclass cls, jstring path) {
    return get_int(env, path, "meta360:StitchState", -1);
}

JNIEXPORT jint JNICALL Java_com_samsung_android_meta360_XmpUtil_update_1stitch_1state(JNIEnv *env, jclass cls,
        jstring path, jint state) {
    return set_int(env, path, "xmlns:meta360", META360_NS, "meta360:StitchState", state);
}

/* The default orientation is the initial view heading, in degrees. */
JNIEXPORT jboolean JNICALL Java_com_samsung_android_meta360_XmpUtil_read_1default_1orientation(JNIEnv *env,
        jclass cls, jstring path) {
    return get_int(env, path, "GPano:InitialViewHeadingDegrees", -1) >= 0;
}

JNIEXPORT jboolean JNICALL Java_com_samsung_android_meta360_XmpUtil_update_1default_1orientation(JNIEnv *env,
        jclass cls, jstring path, jint orientation) {
    return set_int(env, path, "xmlns:GPano", GPANO_NS, "GPano:InitialViewHeadingDegrees", orientation) == 0;
}

JNIEXPORT jint JNICALL Java_com_samsung_android_meta360_XmpUtil_readIniv(JNIEnv *env, jclass cls, jstring path) {
    return get_int(env, path, "GPano:InitialViewHeadingDegrees", -1);
}

/* Sensor data is the camera pose: heading, pitch or roll. */
JNIEXPORT jboolean JNICALL Java_com_samsung_android_meta360_XmpUtil_read_1xmp_1sensor_1data(JNIEnv *env,
        jclass cls, jstring path) {
    return get_int(env, path, "GPano:PoseHeadingDegrees", -999) != -999
            || get_int(env, path, "GPano:PosePitchDegrees", -999) != -999
            || get_int(env, path, "GPano:PoseRollDegrees", -999) != -999;
}

JNIEXPORT jbyteArray JNICALL Java_com_samsung_android_meta360_XmpUtil_readOpai(JNIEnv *env, jclass cls, jstring path) {
    return get_hex(env, path, "meta360:Opai");
}

JNIEXPORT jbyteArray JNICALL Java_com_samsung_android_meta360_XmpUtil_readOpax(JNIEnv *env, jclass cls, jstring path) {
    return get_hex(env, path, "meta360:Opax");
}
