/*
 * Stand-in for the Samsung camera SDK's native core (library scamera_jni), which can't be had.
 * The SDK's Java side only loads it; it holds no calls.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
