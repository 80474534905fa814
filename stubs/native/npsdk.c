/*
 * Stand-in for the SDK's native library libNPSdk.so: NPSdkImpl loads it, and the Java code
 * declares no native method, so it holds nothing but the load hook.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
