/*
 * Stand-in for the native Asura engine: the natives of com.velsatia.asura.amazon (Amazon in-app
 * purchasing and GameCircle). See engine.h.
 */
#include <stdio.h>
#include "engine.h"

#define FN(name) Java_com_velsatia_asura_amazon_AsuraAmazonAPI_##name

JNIEXPORT void JNICALL FN(onInitialisationComplete)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraAmazonAPI.onInitialisationComplete()");
}

JNIEXPORT void JNICALL FN(onProductDataReceived)(JNIEnv *env, jclass c, jstring name, jstring title, jstring description, jstring price)
{
	char a[128], b[128], d[256], e[64];
	engine_trace(env, "AsuraAmazonAPI.onProductDataReceived(\"%s\", \"%s\", \"%s\", \"%s\")", engine_string(env, name, a, sizeof(a)),
		engine_string(env, title, b, sizeof(b)), engine_string(env, description, d, sizeof(d)), engine_string(env, price, e, sizeof(e)));
}

JNIEXPORT void JNICALL FN(onFailedToRetrieveProductData)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraAmazonAPI.onFailedToRetrieveProductData()");
}

JNIEXPORT void JNICALL FN(onPurchasesRestored)(JNIEnv *env, jclass c, jintArray hashes)
{
	char text[800] = "";
	int len = 0;
	jsize n = (*env)->GetArrayLength(env, hashes);
	jint *hash = (*env)->GetIntArrayElements(env, hashes, NULL);
	for (jsize i = 0; i < n && len < (int)sizeof(text) - 16; ++i)
	{
		len += snprintf(text + len, sizeof(text) - len, "%s0x%08x", i ? ", " : "", hash[i]);
	}
	(*env)->ReleaseIntArrayElements(env, hashes, hash, JNI_ABORT);
	engine_trace(env, "AsuraAmazonAPI.onPurchasesRestored([%s])", text);
}

JNIEXPORT void JNICALL FN(onFinishedRestoringPurchases)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraAmazonAPI.onFinishedRestoringPurchases()");
}
