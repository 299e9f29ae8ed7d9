/*
 * Stand-in for the native Asura engine: the natives of the Tapjoy, AdColony and Flurry bridges.
 * See engine.h.
 */
#include <stdio.h>
#include "engine.h"

#define FN(pkg, cls, name) Java_com_velsatia_asura_##pkg##_##cls##_##name

JNIEXPORT void JNICALL FN(tapjoy, AsuraTapjoy, awardTapjoyPoints)(JNIEnv *env, jclass c, jint count)
{
	engine_trace(env, "AsuraTapjoy.awardTapjoyPoints(%d)", count);
}

JNIEXPORT jstring JNICALL FN(tapjoy, AsuraTapjoy, getAwardMessage)(JNIEnv *env, jclass c, jint points)
{
	char buf[64];
	engine_trace(env, "AsuraTapjoy.getAwardMessage(%d)", points);
	snprintf(buf, sizeof(buf), "You were awarded %d points", points);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT void JNICALL FN(adcolony, AsuraAdColony, onVideoFinished)(JNIEnv *env, jclass c, jstring zone)
{
	char buf[256];
	engine_trace(env, "AsuraAdColony.onVideoFinished(\"%s\")", engine_string(env, zone, buf, sizeof(buf)));
}

JNIEXPORT jboolean JNICALL FN(adcolony, AsuraAdColony, areAdsSkippable)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraAdColony.areAdsSkippable()");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL FN(adcolony, AsuraAdColony, onCurrencyAwarded)(JNIEnv *env, jclass c, jstring type, jint amount)
{
	char buf[256];
	engine_trace(env, "AsuraAdColony.onCurrencyAwarded(\"%s\", %d)", engine_string(env, type, buf, sizeof(buf)), amount);
}

JNIEXPORT jstring JNICALL FN(adcolony, AsuraAdColony, getStoreName)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraAdColony.getStoreName()");
	return (*env)->NewStringUTF(env, "google");
}

JNIEXPORT void JNICALL FN(flurry, AsuraFlurryAPI, onAdFinished)(JNIEnv *env, jclass c, jstring zone)
{
	char buf[256];
	engine_trace(env, "AsuraFlurryAPI.onAdFinished(\"%s\")", engine_string(env, zone, buf, sizeof(buf)));
}

JNIEXPORT void JNICALL FN(flurry, AsuraFlurryAPI, onVideoCompleted)(JNIEnv *env, jclass c, jstring zone)
{
	char buf[256];
	engine_trace(env, "AsuraFlurryAPI.onVideoCompleted(\"%s\")", engine_string(env, zone, buf, sizeof(buf)));
}
