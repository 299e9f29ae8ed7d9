/*
 * Stand-in for the engine's game services natives (AsuraGoogleGameServicesAPI). One trace line
 * per call; a sign-out asked for from the prompt is carried out by calling signOut.
 */
#include <stdio.h>
#include <string.h>
#include "engine.h"

#define GS(name) Java_com_velsatia_asura_googleplay_gameservices_AsuraGoogleGameServicesAPI_##name
#define DEFAULT_LEADERBOARD "default_leaderboard"

#define GS_VOID0(name) \
	JNIEXPORT void JNICALL GS(name)(JNIEnv *env, jclass c) { engine_trace(env, "AsuraGoogleGameServicesAPI." #name "()"); }

GS_VOID0(onConnectionFail)
GS_VOID0(onConnectionSuccess)
GS_VOID0(onDisconnected)
GS_VOID0(onFriendsDownloadError)

/* Appends ", [a, b, ...]" of a long[] (strings NULL) or of a String[] to text. */
static void append_list(JNIEnv *env, jarray list, int strings, char *text, size_t size)
{
	size_t len = strlen(text);
	jsize n = (*env)->GetArrayLength(env, list);
	jlong *values = strings ? NULL : (*env)->GetLongArrayElements(env, (jlongArray)list, NULL);
	len += snprintf(text + len, size - len, ", [");
	for (jsize i = 0; i < n && len < size; ++i)
	{
		char item[128];
		if (strings)
		{
			jstring s = (jstring)(*env)->GetObjectArrayElement(env, (jobjectArray)list, i);
			engine_string(env, s, item, sizeof(item));
			(*env)->DeleteLocalRef(env, s);
		}
		else
		{
			snprintf(item, sizeof(item), "%lld", (long long)values[i]);
		}
		len += snprintf(text + len, size - len, "%s%s", i ? ", " : "", item);
	}
	if (len < size)
	{
		snprintf(text + len, size - len, "]");
	}
	if (values)
	{
		(*env)->ReleaseLongArrayElements(env, (jlongArray)list, values, JNI_ABORT);
	}
}

JNIEXPORT jstring JNICALL GS(getDefaultLeaderboard)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraGoogleGameServicesAPI.getDefaultLeaderboard()");
	return (*env)->NewStringUTF(env, DEFAULT_LEADERBOARD);
}

JNIEXPORT void JNICALL GS(onFriendsDownloaded)(JNIEnv *env, jclass c, jobjectArray ids, jobjectArray names)
{
	char text[1000] = "";
	append_list(env, ids, 1, text, sizeof(text));
	append_list(env, names, 1, text, sizeof(text));
	engine_trace(env, "AsuraGoogleGameServicesAPI.onFriendsDownloaded(%s)", text + 2);
}

JNIEXPORT void JNICALL GS(onScoresDownloadError)(JNIEnv *env, jclass c, jint handle)
{
	engine_trace(env, "AsuraGoogleGameServicesAPI.onScoresDownloadError(%d)", handle);
}

JNIEXPORT void JNICALL GS(onScoresLoaded)(JNIEnv *env, jclass c, jint handle, jlongArray ranks, jlongArray scores, jobjectArray names, jobjectArray tags)
{
	char text[1000] = "";
	append_list(env, ranks, 0, text, sizeof(text));
	append_list(env, scores, 0, text, sizeof(text));
	append_list(env, names, 1, text, sizeof(text));
	append_list(env, tags, 1, text, sizeof(text));
	engine_trace(env, "AsuraGoogleGameServicesAPI.onScoresLoaded(%d%s)", handle, text);
}

/* The engine answers the sign-out prompt's Yes by signing out. */
JNIEXPORT void JNICALL GS(requestSignOut)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraGoogleGameServicesAPI.requestSignOut()");
	(*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "signOut", "()V"));
}
