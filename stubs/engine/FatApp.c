/*
 * Stand-in for the native game engine (libFatApp), which is not part of this library. It
 * implements every native method the Java code declares. Each call logs one line through
 * android.util.Log, tag "FatApp", with its arguments. Settings the Java code asks the engine for
 * come from the environment: FATAPP_FLURRY_ID (the Flurry id; null when unset) and
 * FATAPP_CHARTBOOST ("appId,signature,prefix"; the array it was given when unset).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(cls, name) Java_com_welletec_android_library_##cls##_##name

/* Logs len bytes of text, decoded as UTF-8 by Java so any bytes are safe. */
static void logBytes(JNIEnv *env, const char *text, size_t len)
{
	jclass logClass = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
	jbyteArray bytes = (*env)->NewByteArray(env, (jsize)len);
	(*env)->SetByteArrayRegion(env, bytes, 0, (jsize)len, (const jbyte *)text);
	jobject msg = (*env)->NewObject(env, stringClass, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
	(*env)->CallStaticIntMethod(env, logClass, info, (*env)->NewStringUTF(env, "FatApp"), msg);
}

static void say(JNIEnv *env, const char *fmt, ...)
{
	char buf[4096];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	logBytes(env, buf, strlen(buf));
}

/* Appends a Java string (or "null") to out, which holds room bytes. */
static void append(JNIEnv *env, char *out, size_t room, jstring s)
{
	const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
	strncat(out, chars, room - strlen(out) - 1);
	if (s) (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT jobjectArray JNICALL FN(FatApp, getChartboostIdentifierSignatureAndPrefix)(JNIEnv *env, jclass cls, jobjectArray ids)
{
	const char *setting = getenv("FATAPP_CHARTBOOST");
	say(env, "getChartboostIdentifierSignatureAndPrefix");
	if (!setting) return ids;

	jobjectArray parts = (*env)->NewObjectArray(env, 3, (*env)->FindClass(env, "java/lang/String"), NULL);
	char copy[1024];
	snprintf(copy, sizeof copy, "%s", setting);
	char *rest = copy;
	for (int i = 0; i < 3; ++i) {
		char *part = strsep(&rest, ",");
		if (part) (*env)->SetObjectArrayElement(env, parts, i, (*env)->NewStringUTF(env, part));
	}
	return parts;
}

JNIEXPORT jstring JNICALL FN(FatApp, getFlurryIdentifier)(JNIEnv *env, jclass cls)
{
	const char *setting = getenv("FATAPP_FLURRY_ID");
	say(env, "getFlurryIdentifier");
	return setting ? (*env)->NewStringUTF(env, setting) : NULL;
}

JNIEXPORT void JNICALL FN(Gateway, mainThreadUpdate)(JNIEnv *env, jclass cls)
{
	say(env, "mainThreadUpdate");
}

JNIEXPORT void JNICALL FN(Gateway, inputActivityPauseResume)(JNIEnv *env, jclass cls, jboolean isPause)
{
	say(env, "inputActivityPauseResume %s", isPause ? "true" : "false");
}

JNIEXPORT void JNICALL FN(Gateway, inputTouchEvent)(JNIEnv *env, jclass cls, jfloat time, jint type, jfloat x, jfloat y)
{
	say(env, "inputTouchEvent %g %d %g %g", time, type, x, y);
}

JNIEXPORT void JNICALL FN(Gateway, inputAccelerometerUpdate)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
	say(env, "inputAccelerometerUpdate %g %g %g", x, y, z);
}

JNIEXPORT void JNICALL FN(Gateway, inputBackButtonPress)(JNIEnv *env, jclass cls, jfloat time)
{
	say(env, "inputBackButtonPress %g", time);
}

JNIEXPORT void JNICALL FN(Gateway, inputOptionsButtonPress)(JNIEnv *env, jclass cls, jfloat time)
{
	say(env, "inputOptionsButtonPress %g", time);
}

JNIEXPORT void JNICALL FN(Gateway, inputResponseToAskForReview)(JNIEnv *env, jclass cls, jint response)
{
	say(env, "inputResponseToAskForReview %d", response);
}

JNIEXPORT void JNICALL FN(Gateway, nativeActivityCreate)(JNIEnv *env, jclass cls, jclass gateway, jobject activity)
{
	char line[512] = "nativeActivityCreate ";
	jmethodID getName = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Class"), "getName", "()Ljava/lang/String;");
	append(env, line, sizeof line, (jstring)(*env)->CallObjectMethod(env, gateway, getName));
	strncat(line, activity ? " with activity" : " with no activity", sizeof line - strlen(line) - 1);
	say(env, "%s", line);
}

JNIEXPORT void JNICALL FN(Gateway, nativeActivityDestroy)(JNIEnv *env, jclass cls)
{
	say(env, "nativeActivityDestroy");
}

JNIEXPORT void JNICALL FN(Gateway, onRenderSurfaceCreated)(JNIEnv *env, jclass cls)
{
	say(env, "onRenderSurfaceCreated");
}

JNIEXPORT void JNICALL FN(Gateway, onRenderSurfaceChanged)(JNIEnv *env, jclass cls, jint width, jint height, jint rot)
{
	say(env, "onRenderSurfaceChanged %d %d %d", width, height, rot);
}

JNIEXPORT jboolean JNICALL FN(Gateway, onRenderDrawFrame)(JNIEnv *env, jclass cls)
{
	say(env, "onRenderDrawFrame");
	return JNI_TRUE;
}

/* Logs the id and the body: the first blockSizes[i] bytes of each block, joined. */
JNIEXPORT void JNICALL FN(DownloadManager, downloadCompleted)(JNIEnv *env, jclass cls, jint id, jintArray blockSizes, jobjectArray blocks)
{
	jsize count = (*env)->GetArrayLength(env, blockSizes);
	jint *sizes = (*env)->GetIntArrayElements(env, blockSizes, NULL);
	size_t total = 0;
	for (jsize i = 0; i < count; ++i) total += sizes[i];

	char *line = malloc(total + 64);
	size_t len = (size_t)sprintf(line, "downloadCompleted %d ", id);
	for (jsize i = 0; i < count; ++i) {
		jbyteArray block = (jbyteArray)(*env)->GetObjectArrayElement(env, blocks, i);
		(*env)->GetByteArrayRegion(env, block, 0, sizes[i], (jbyte *)(line + len));
		len += sizes[i];
	}
	(*env)->ReleaseIntArrayElements(env, blockSizes, sizes, JNI_ABORT);
	logBytes(env, line, len);
	free(line);
}

JNIEXPORT void JNICALL FN(DownloadManager, downloadFailed)(JNIEnv *env, jclass cls, jint id)
{
	say(env, "downloadFailed %d", id);
}

JNIEXPORT void JNICALL FN(BillingCallbacks, purchaseProductCompleted)(JNIEnv *env, jobject self, jint result)
{
	say(env, "purchaseProductCompleted %d", result);
}

/* Logs each product as id|price|title, separated by ", ". */
JNIEXPORT void JNICALL FN(BillingCallbacks, nativeQueryProductsCompleted)(JNIEnv *env, jobject self, jint result, jobjectArray ids, jobjectArray prices, jobjectArray titles)
{
	char line[4096];
	snprintf(line, sizeof line, "queryProductsCompleted %d", result);
	jsize count = ids ? (*env)->GetArrayLength(env, ids) : 0;
	for (jsize i = 0; i < count; ++i) {
		strncat(line, i ? ", " : " ", sizeof line - strlen(line) - 1);
		append(env, line, sizeof line, (jstring)(*env)->GetObjectArrayElement(env, ids, i));
		strncat(line, "|", sizeof line - strlen(line) - 1);
		append(env, line, sizeof line, (jstring)(*env)->GetObjectArrayElement(env, prices, i));
		strncat(line, "|", sizeof line - strlen(line) - 1);
		append(env, line, sizeof line, (jstring)(*env)->GetObjectArrayElement(env, titles, i));
	}
	say(env, "%s", line);
}

JNIEXPORT void JNICALL FN(BillingCallbacks, nativeConsumeCompleted)(JNIEnv *env, jobject self, jstring sku, jboolean success)
{
	char line[512] = "consumeCompleted ";
	append(env, line, sizeof line, sku);
	say(env, "%s %s", line, success ? "true" : "false");
}
