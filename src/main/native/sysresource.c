/* The natives of SystemResourceManager. */
#include <jni.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

/* Entry key of java.class.path as a new string, or NULL. */
static char *classPathEntry(JNIEnv *env, jint key) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring path = (*env)->CallStaticObjectMethod(env, system, (*env)->GetStaticMethodID(env, system,
            "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), (*env)->NewStringUTF(env, "java.class.path"));
    if (path == NULL || key < 0) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    const char *p = chars;
    while (key-- > 0 && (p = strchr(p, ':')) != NULL) {
        p++;
    }
    char *entry = p == NULL ? NULL : strndup(p, strcspn(p, ":"));
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return entry;
}

/* The entry member of the zip file base, or with read its bytes; else NULL. */
static jobject zipMember(JNIEnv *env, jclass cls, jstring base, jstring member, jboolean read) {
    jclass zipFile = (*env)->FindClass(env, "java/util/zip/ZipFile");
    jobject zip = (*env)->NewObject(env, zipFile,
            (*env)->GetMethodID(env, zipFile, "<init>", "(Ljava/lang/String;)V"), base);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jobject result = (*env)->CallObjectMethod(env, zip, (*env)->GetMethodID(env, zipFile,
            "getEntry", "(Ljava/lang/String;)Ljava/util/zip/ZipEntry;"), member);
    if (result != NULL && read) {
        jobject in = (*env)->CallObjectMethod(env, zip, (*env)->GetMethodID(env, zipFile,
                "getInputStream", "(Ljava/util/zip/ZipEntry;)Ljava/io/InputStream;"), result);
        result = (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls,
                "byteArrayFromStream", "(Ljava/io/InputStream;)[B"), in);
    }
    (*env)->CallVoidMethod(env, zip, (*env)->GetMethodID(env, zipFile, "close", "()V"));
    return result;
}

JNIEXPORT jstring JNICALL Java_sun_net_www_protocol_systemresource_SystemResourceManager_getEntryFromKey(
        JNIEnv *env, jclass cls, jint key) {
    char *entry = classPathEntry(env, key);
    jstring result = entry == NULL ? NULL : (*env)->NewStringUTF(env, entry);
    free(entry);
    return result;
}

JNIEXPORT jboolean JNICALL Java_sun_net_www_protocol_systemresource_SystemResourceManager_validateSystemResource(
        JNIEnv *env, jclass cls, jboolean isZip, jstring base, jstring member) {
    const char *b = (*env)->GetStringUTFChars(env, base, NULL);
    const char *m = (*env)->GetStringUTFChars(env, member, NULL);
    int valid = 0;
    char *entry;
    for (jint key = 0; !valid && (entry = classPathEntry(env, key)) != NULL; key++) {
        valid = strcmp(entry, b) == 0;
        free(entry);
    }
    if (valid && isZip) {
        valid = zipMember(env, cls, base, member, JNI_FALSE) != NULL;
    } else if (valid) {
        char path[PATH_MAX], realBase[PATH_MAX], realFile[PATH_MAX];
        struct stat st;
        snprintf(path, sizeof path, "%s/%s", b, m);
        valid = realpath(b, realBase) && realpath(path, realFile) && stat(realFile, &st) == 0
                && S_ISREG(st.st_mode) && strncmp(realFile, realBase, strlen(realBase)) == 0
                && realFile[strlen(realBase)] == '/';
    }
    (*env)->ReleaseStringUTFChars(env, base, b);
    (*env)->ReleaseStringUTFChars(env, member, m);
    return valid;
}

JNIEXPORT jbyteArray JNICALL Java_sun_net_www_protocol_systemresource_SystemResourceManager_getZipResourceByteArray(
        JNIEnv *env, jclass cls, jstring base, jstring member) {
    return zipMember(env, cls, base, member, JNI_TRUE);
}
