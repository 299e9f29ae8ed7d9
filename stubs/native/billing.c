/*
 * Stand-in for the native Asura engine: the natives of Google Play billing v3
 * (AsuraGooglePlayBilling_V3, AsuraIAPSystem, AsuraGooglePlayAPI). See engine.h.
 */
#include "engine.h"

#define V3(name) Java_com_velsatia_asura_googleplay_billing_v3_AsuraGooglePlayBilling_1V3_##name

JNIEXPORT jint JNICALL V3(getAPIID)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraGooglePlayBilling_V3.getAPIID() = %d", ENGINE_BILLING_API_ID);
	return ENGINE_BILLING_API_ID;
}

JNIEXPORT jstring JNICALL V3(getPurchaseErrorMessage)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraGooglePlayBilling_V3.getPurchaseErrorMessage()");
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL V3(onConnected)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraGooglePlayBilling_V3.onConnected()");
}

JNIEXPORT void JNICALL V3(onProductDataReceived)(JNIEnv *env, jclass c, jstring id, jstring title, jstring desc, jstring price)
{
	char a[128], b[256], d[512], e[64];
	engine_trace(env, "AsuraGooglePlayBilling_V3.onProductDataReceived(\"%s\", \"%s\", \"%s\", \"%s\")",
		engine_string(env, id, a, sizeof(a)), engine_string(env, title, b, sizeof(b)),
		engine_string(env, desc, d, sizeof(d)), engine_string(env, price, e, sizeof(e)));
}

JNIEXPORT void JNICALL V3(onPurchaseRestored)(JNIEnv *env, jclass c, jint id)
{
	engine_trace(env, "AsuraGooglePlayBilling_V3.onPurchaseRestored(0x%08x)", id);
}

JNIEXPORT void JNICALL V3(onTransactionsRestored)(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraGooglePlayBilling_V3.onTransactionsRestored()");
}

/* The stand-in's products are all consumable. */
JNIEXPORT jboolean JNICALL Java_com_velsatia_asura_AsuraIAPSystem_isPurchaseConsumable(JNIEnv *env, jclass c, jstring id)
{
	char buf[256];
	engine_trace(env, "AsuraIAPSystem.isPurchaseConsumable(\"%s\")", engine_string(env, id, buf, sizeof(buf)));
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_velsatia_asura_AsuraIAPSystem_setFailedPurchaseID(JNIEnv *env, jclass c, jint id)
{
	engine_trace(env, "AsuraIAPSystem.setFailedPurchaseID(0x%08x)", id);
}

JNIEXPORT jstring JNICALL Java_com_velsatia_asura_googleplay_AsuraGooglePlayAPI_getPublicKey(JNIEnv *env, jclass c)
{
	engine_trace(env, "AsuraGooglePlayAPI.getPublicKey()");
	return (*env)->NewStringUTF(env, "stand-in public key");
}
