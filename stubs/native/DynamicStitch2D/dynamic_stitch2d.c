/*
 * Stand-in for the native 2D stitch renderer behind DynamicStitch2D (library DynamicStitch2D),
 * which can't be had. There is no GL here: initialize hands out a texture name for the input
 * frames (1, 2, ... in turn, as GL names them), release takes it back, and the stitching and
 * drawing calls draw nothing.
 */
#include <jni.h>

static int textureId; /* 0 while not initialized */
static int nextTextureId = 1;

JNIEXPORT void JNICALL Java_com_samsung_android_secvision_stitch360_DynamicStitch2D_nativeInitialize(JNIEnv *env,
        jobject self, jint streamType, jdoubleArray tMatrix, jdoubleArray intrinsic, jdoubleArray distortion) {
    textureId = nextTextureId++;
}

JNIEXPORT jint JNICALL Java_com_samsung_android_secvision_stitch360_DynamicStitch2D_nativeGetTextureOES(JNIEnv *env,
        jobject self) {
    return textureId;
}

JNIEXPORT void JNICALL Java_com_samsung_android_secvision_stitch360_DynamicStitch2D_nativeRelease(JNIEnv *env,
        jobject self) {
    textureId = 0;
}

JNIEXPORT void JNICALL Java_com_samsung_android_secvision_stitch360_DynamicStitch2D_nativeImageStitch(JNIEnv *env,
        jobject self, jstring leftFile, jstring rightFile, jint width, jint height, jboolean needDistortion,
        jboolean needRotation) {
}

JNIEXPORT void JNICALL Java_com_samsung_android_secvision_stitch360_DynamicStitch2D_nativeProcessDP2FBO(JNIEnv *env,
        jobject self, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_samsung_android_secvision_stitch360_DynamicStitch2D_nativeRenderViewMode(JNIEnv *env,
        jobject self, jint renderMode, jint viewMode, jint fboId, jfloatArray rm, jfloatArray hd, jboolean reset) {
}
