/*
 * Stand-in for the native Asura engine: the core natives of com.velsatia.asura.
 * See engine.h.
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdint.h>
#include <string.h>
#include "engine.h"

#define FN(cls, name) Java_com_velsatia_asura_##cls##_##name

void engine_trace(JNIEnv *env, const char *fmt, ...)
{
	char line[1024] = "engine: ";
	va_list args;
	va_start(args, fmt);
	vsnprintf(line + 8, sizeof(line) - 8, fmt, args);
	va_end(args);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass stream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, stream);
	(*env)->DeleteLocalRef(env, out);
	(*env)->DeleteLocalRef(env, system);
}

const char *engine_string(JNIEnv *env, jstring s, char *buf, int size)
{
	if (s == NULL)
	{
		snprintf(buf, size, "null");
		return buf;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

#define VOID0(cls, name) \
	JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jclass c) { engine_trace(env, #cls "." #name "()"); }

VOID0(AsuraLib, onCreate)
VOID0(AsuraLib, onApplicationCreate)
VOID0(AsuraLib, onLowBattery)
VOID0(AsuraLib, onStart)
VOID0(AsuraLib, onStop)
VOID0(AsuraLib, onSurfaceCreated)
VOID0(AsuraLib, onSurfaceDestroyed)
VOID0(AsuraLib, onRestart)
VOID0(AsuraLib, onSaveInstanceState)
VOID0(AsuraLib, onFocusGained)
VOID0(AsuraLib, onFocusLost)
VOID0(AsuraLib, onResume)
VOID0(AsuraLib, onPause)
VOID0(AsuraLib, onDestroy)
VOID0(AsuraLib, endTextInput)

JNIEXPORT void JNICALL FN(AsuraLib, init)(JNIEnv *env, jclass c, jint a, jint b)
{
	engine_trace(env, "AsuraLib.init(%d, %d)", a, b);
}

JNIEXPORT jboolean JNICALL FN(AsuraLib, onBackPressed)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraLib.onBackPressed()");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL FN(AsuraLib, setTouchInfo)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys)
{
	char text[800] = "";
	int len = 0;
	jsize n = (*env)->GetArrayLength(env, ids);
	jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
	jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
	jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
	for (jsize i = 0; i < n && len < (int)sizeof(text) - 64; ++i)
	{
		len += snprintf(text + len, sizeof(text) - len, "%s%d@%.0f,%.0f", i ? " " : "", id[i], x[i], y[i]);
	}
	(*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
	engine_trace(env, "AsuraLib.setTouchInfo([%s])", text);
}

JNIEXPORT void JNICALL FN(AsuraLib, setTextBuffer)(JNIEnv *env, jclass c, jstring text, jint cursor)
{
	char buf[512];
	engine_trace(env, "AsuraLib.setTextBuffer(\"%s\", %d)", engine_string(env, text, buf, sizeof(buf)), cursor);
}

JNIEXPORT jboolean JNICALL FN(AsuraLib, setAxis)(JNIEnv *env, jclass c, jint id, jfloat value)
{
	engine_trace(env, "AsuraLib.setAxis(%d, %.2f)", id, value);
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(AsuraLib, setKey)(JNIEnv *env, jclass c, jint id, jboolean down)
{
	engine_trace(env, "AsuraLib.setKey(%d, %s)", id, down ? "true" : "false");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL FN(AsuraLib, setDeviceDownDirection)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
	engine_trace(env, "AsuraLib.setDeviceDownDirection(%.2f, %.2f, %.2f)", x, y, z);
}

/* One frame of the engine's main update: it hands the tapped alarms on. */
JNIEXPORT jboolean JNICALL FN(AsuraLib, step)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraLib.step()");
	jclass alarms = (*env)->FindClass(env, "com/velsatia/asura/AsuraAlarmSystem");
	(*env)->CallStaticVoidMethod(env, alarms, (*env)->GetStaticMethodID(env, alarms, "update", "()V"));
	(*env)->DeleteLocalRef(env, alarms);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(AsuraLib, setPaths)(JNIEnv *env, jclass c, jstring ext, jstring local, jstring boot)
{
	char a[256], b[256], d[256];
	engine_trace(env, "AsuraLib.setPaths(%s, %s, %s)", engine_string(env, ext, a, sizeof(a)),
		engine_string(env, local, b, sizeof(b)), engine_string(env, boot, d, sizeof(d)));
}

JNIEXPORT void JNICALL FN(AsuraLib, setPathsForExpansionAPK)(JNIEnv *env, jclass c, jstring main, jstring patch)
{
	char a[256], b[256];
	engine_trace(env, "AsuraLib.setPathsForExpansionAPK(%s, %s)", engine_string(env, main, a, sizeof(a)),
		engine_string(env, patch, b, sizeof(b)));
}

JNIEXPORT jstring JNICALL FN(AsuraLib, getProjectName)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraLib.getProjectName()");
	return (*env)->NewStringUTF(env, ENGINE_PROJECT_NAME);
}

JNIEXPORT jstring JNICALL FN(AsuraLib, getLocalisedString)(JNIEnv *env, jclass c, jint table, jint text)
{
	char buf[64];
	engine_trace(env, "AsuraLib.getLocalisedString(0x%08x, 0x%08x)", table, text);
	snprintf(buf, sizeof(buf), "text 0x%08x/0x%08x", table, text);
	return (*env)->NewStringUTF(env, buf);
}

/* 32-bit FNV-1a over the string's bytes. */
JNIEXPORT jint JNICALL FN(AsuraLib, getHashID)(JNIEnv *env, jclass c, jstring s)
{
	uint32_t hash = 2166136261u;
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	for (const unsigned char *p = (const unsigned char *)chars; *p; ++p)
	{
		hash = (hash ^ *p) * 16777619u;
	}
	engine_trace(env, "AsuraLib.getHashID(\"%s\") = 0x%08x", chars, hash);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return (jint)hash;
}

JNIEXPORT jboolean JNICALL FN(AsuraLib, isDebugOutputEnabled)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraLib.isDebugOutputEnabled()");
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(AsuraLib, isSubmissionBuild)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraLib.isSubmissionBuild()");
	return JNI_FALSE;
}

/* The engine hands each activity result to the API whose request code it carries. */
JNIEXPORT void JNICALL FN(AsuraLib, processActivityResult)(JNIEnv *env, jclass c, jint request, jint result)
{
	engine_trace(env, "AsuraLib.processActivityResult(%d, %d)", request, result);
	jclass games = (*env)->FindClass(env, "com/velsatia/asura/googleplay/gameservices/AsuraGoogleGameServicesAPI");
	jint gamesID = (*env)->CallStaticIntMethod(env, games, (*env)->GetStaticMethodID(env, games, "getAPIID", "()I"));
	jclass api = (request == gamesID) ? games
		: (request == ENGINE_BILLING_API_ID) ? (*env)->FindClass(env, "com/velsatia/asura/googleplay/billing/v3/AsuraGooglePlayBilling_V3")
		: NULL;
	if (api != NULL)
	{
		(*env)->CallStaticVoidMethod(env, api, (*env)->GetStaticMethodID(env, api, "handleActivityResult", "(I)V"), result);
	}
}

/* The stand-in takes every item but one whose name begins with "Refused" (as tests name one). */
JNIEXPORT jboolean JNICALL FN(AsuraLib, processItemPurchased)(JNIEnv *env, jclass c, jstring item)
{
	char buf[256];
	engine_trace(env, "AsuraLib.processItemPurchased(\"%s\")", engine_string(env, item, buf, sizeof(buf)));
	return strncmp(buf, "Refused", 7) == 0 ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT void JNICALL FN(AsuraLib, processItemRevoked)(JNIEnv *env, jclass c, jstring item)
{
	char buf[256];
	engine_trace(env, "AsuraLib.processItemRevoked(\"%s\")", engine_string(env, item, buf, sizeof(buf)));
}

JNIEXPORT jboolean JNICALL FN(AsuraIntentHandler, handleFacebookRequests)(JNIEnv *env, jclass c, jstring ids)
{
	char buf[256];
	engine_trace(env, "AsuraIntentHandler.handleFacebookRequests(\"%s\")", engine_string(env, ids, buf, sizeof(buf)));
	return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(AsuraConnectivityReceiver, onConnectivityChanged)(JNIEnv *env, jclass c, jint type)
{
	engine_trace(env, "AsuraConnectivityReceiver.onConnectivityChanged(%d)", type);
}

JNIEXPORT void JNICALL FN(AsuraDialogBox, OnButtonClicked)(JNIEnv *env, jclass c, jint index, jint guid)
{
	engine_trace(env, "AsuraDialogBox.OnButtonClicked(%d, %d)", index, guid);
}

JNIEXPORT jstring JNICALL FN(AsuraAlarmSystem, getAlarmTitle)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraAlarmSystem.getAlarmTitle()");
	return (*env)->NewStringUTF(env, ENGINE_PROJECT_NAME);
}

JNIEXPORT void JNICALL FN(AsuraAlarmSystem, alarmCallback)(JNIEnv *env, jclass c, jint handle, jbyteArray chunk)
{
	engine_trace(env, "AsuraAlarmSystem.alarmCallback(%d, %d bytes)", handle, chunk ? (*env)->GetArrayLength(env, chunk) : -1);
}

/* The engine's mixer would loop here writing buffers; the stand-in has nothing to play. */
JNIEXPORT void JNICALL FN(AsuraSDL, nativeRunAudioThread)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraSDL.nativeRunAudioThread()");
}
