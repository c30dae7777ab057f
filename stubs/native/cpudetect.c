/*
 * Stand-in for the native libraries that org.obdarix.util.cpu.CpuDetect loads. Built with
 * -DPCPUDETECT it is libpcpudetect, whose cpu() answers this machine's CPU kind; built without,
 * it is libi2air_generic or libi2air_neon, empty libraries that only load.
 */
#ifdef PCPUDETECT
#include <jni.h>

JNIEXPORT jstring JNICALL Java_org_obdarix_util_cpu_CpuDetect_cpu(JNIEnv *env, jobject self)
{
#if defined(__ARM_NEON) || defined(__ARM_NEON__)
    return (*env)->NewStringUTF(env, "neon");
#elif defined(__ARM_ARCH_7A__)
    return (*env)->NewStringUTF(env, "armv7");
#elif defined(__arm__)
    return (*env)->NewStringUTF(env, "arm");
#else
    return (*env)->NewStringUTF(env, "generic");
#endif
}
#endif
