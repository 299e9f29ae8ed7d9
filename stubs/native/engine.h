/*
 * Stand-in for the native Asura engine (libAsura_Android), which is not part of this project.
 * Every JNI entry point prints one trace line through Java's System.out and gives a fixed,
 * plain answer, so that the Java side runs as a whole.
 */
#ifndef ENGINE_H
#define ENGINE_H

#include <jni.h>

#define ENGINE_PROJECT_NAME "Asura"

/* The request code of the billing purchase flow; Game Services use their own getAPIID (9001). */
#define ENGINE_BILLING_API_ID 10001

/* Prints "engine: " and the formatted text through System.out.println. */
void engine_trace(JNIEnv *env, const char *fmt, ...);

/* Copies a Java string into buf (truncated, always terminated); "null" for a null string. */
const char *engine_string(JNIEnv *env, jstring s, char *buf, int size);

#endif
