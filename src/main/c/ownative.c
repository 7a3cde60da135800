/* libownative: the JNI side of mobi.oneway.sdk.common.util.NativeInfoUtil. */
#include <jni.h>
#include <stdio.h>
#include <sys/stat.h>

/* The bytes of the kernel's boot id, or an empty array when it cannot be read. */
JNIEXPORT jbyteArray JNICALL
Java_mobi_oneway_sdk_common_util_NativeInfoUtil_getBoot(JNIEnv *env, jclass cls)
{
    char buf[64];
    size_t n = 0;
    FILE *f = fopen("/proc/sys/kernel/random/boot_id", "r");
    if (f != NULL) {
        n = fread(buf, 1, sizeof(buf), f);
        fclose(f);
    }
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) n, (const jbyte *) buf);
    return bytes;
}

/* The access time of /data/data as seconds "." nanoseconds, as getDataAccessTime gives it. */
JNIEXPORT jstring JNICALL
Java_mobi_oneway_sdk_common_util_NativeInfoUtil_getUpdate(JNIEnv *env, jclass cls)
{
    char buf[64] = "";
    struct stat st;
    if (stat("/data/data", &st) == 0) {
        snprintf(buf, sizeof(buf), "%lld.%ld", (long long) st.st_atim.tv_sec, (long) st.st_atim.tv_nsec);
    }
    return (*env)->NewStringUTF(env, buf);
}
