/*
 * The key library that Funmilyframework loads (System.loadLibrary("RunupUserKey")).
 * getRunupURLKey(key, text): a keyed digest of text under key, the upper-case hex MD5 of the
 * two joined, worked out by FParame.getMD5StrX through JNI.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_milelix_login_RunupUserKey_getRunupURLKey(JNIEnv *env,
		jobject self, jstring key, jstring text)
{
	jclass string_class = (*env)->FindClass(env, "java/lang/String");
	jmethodID concat = (*env)->GetMethodID(env, string_class, "concat",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring joined = (jstring) (*env)->CallObjectMethod(env, key, concat, text);
	jclass fparame = (*env)->FindClass(env, "com/milelix/tools/FParame");
	if (fparame == NULL) {
		return NULL;
	}
	jmethodID md5 = (*env)->GetStaticMethodID(env, fparame, "getMD5StrX",
			"(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, fparame, md5, joined);
}
