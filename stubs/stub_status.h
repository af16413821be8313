/*
 * Status codes that the native stand-ins put on their exceptions (the mErrCode field), in the
 * PerfErrors layout: severity in bits 30-31, customer bit 29, facility in bits 16-27, code in
 * bits 0-15. Utils.getErrorMsg (perfUtilsBridge.c) answers with the text of each. A stand-in that
 * sets a new code adds its line to STUB_STATUS_TABLE.
 */
#ifndef STUB_STATUS_H
#define STUB_STATUS_H

#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define STUB_FACILITY_UTILS 0x010
#define STUB_FACILITY_CL    0x011   /* launcher client */

/* severity error (3), customer bit, facility, code */
#define STUB_ERROR(facility, code) ((int)(0xE0000000u | ((unsigned)(facility) << 16) | (unsigned)(code)))

/* X(name, value, text) */
#define STUB_STATUS_TABLE(X) \
	X(UTILS_NO_SUCH_FOLDER, STUB_ERROR(STUB_FACILITY_UTILS, 0x0001), "the folder does not exist") \
	X(UTILS_FOLDER_UNREADABLE, STUB_ERROR(STUB_FACILITY_UTILS, 0x0002), "the folder can't be read") \
	X(UTILS_ENV_NOT_SET, STUB_ERROR(STUB_FACILITY_UTILS, 0x0003), "the environment variable could not be set") \
	X(CL_END_OF_ENUM, STUB_ERROR(STUB_FACILITY_CL, 0x0025), "no more entries in the enumeration") \
	X(CL_NOT_CONNECTED, STUB_ERROR(STUB_FACILITY_CL, 0x0001), "not connected to a launcher service") \
	X(CL_HOST_UNREACHABLE, STUB_ERROR(STUB_FACILITY_CL, 0x0002), "the host is not this machine") \
	X(CL_NOT_AUTHENTICATED, STUB_ERROR(STUB_FACILITY_CL, 0x0003), "the launcher service needs its password") \
	X(CL_WRONG_PASSWORD, STUB_ERROR(STUB_FACILITY_CL, 0x0004), "wrong launcher service password") \
	X(CL_AGENT_NOT_REGISTERED, STUB_ERROR(STUB_FACILITY_CL, 0x0005), "the agent is not registered") \
	X(CL_UNKNOWN_AGENT_ID, STUB_ERROR(STUB_FACILITY_CL, 0x0006), "no agent was started with this id") \
	X(CL_LOCKED, STUB_ERROR(STUB_FACILITY_CL, 0x0007), "the launcher service is locked by another owner") \
	X(CL_START_FAILED, STUB_ERROR(STUB_FACILITY_CL, 0x0008), "the agent file cannot be started") \
	X(CL_FILE_ERROR, STUB_ERROR(STUB_FACILITY_CL, 0x0009), "a file or folder cannot be copied or made") \
	X(CL_EXEC_FAILED, STUB_ERROR(STUB_FACILITY_CL, 0x000A), "the command cannot run") \
	X(CL_MISSING_ARGUMENT, STUB_ERROR(STUB_FACILITY_CL, 0x000B), "a required argument is missing") \
	X(CL_SYSTEM, STUB_ERROR(STUB_FACILITY_CL, 0x000C), "a system call of the launcher service failed")

#define STUB_STATUS_ENUM(name, value, text) STATUS_##name = value,
enum { STUB_STATUS_TABLE(STUB_STATUS_ENUM) STATUS_TABLE_END_ };

/* Throws a new exception of class cls (e.g. "com/velbetia/core/utils/UtilsException") with a
 * printf-style message and, when code is not 0, its mErrCode field set to code. */
static inline void stub_throw(JNIEnv *env, const char *cls, int code, const char *fmt, ...)
{
	char msg[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(msg, sizeof msg, fmt, ap);
	va_end(ap);
	jclass c = (*env)->FindClass(env, cls);
	if (c == NULL)
		return;
	jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;)V");
	jstring jmsg = (*env)->NewStringUTF(env, msg);
	jthrowable ex = (jthrowable)(*env)->NewObject(env, c, ctor, jmsg);
	if (ex == NULL)
		return;
	if (code != 0) {
		jfieldID f = (*env)->GetFieldID(env, c, "mErrCode", "I");
		if (f != NULL)
			(*env)->SetIntField(env, ex, f, code);
		else
			(*env)->ExceptionClear(env);
	}
	(*env)->Throw(env, ex);
}

/* Sets the static int field name of cls to value; a field cls doesn't have is passed over. */
static inline void stub_set_static_int(JNIEnv *env, jclass cls, const char *name, int value)
{
	jfieldID f = (*env)->GetStaticFieldID(env, cls, name, "I");
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	(*env)->SetStaticIntField(env, cls, f, value);
}

/* A malloc'd copy of a Java string (free it); NULL for a null string or when out of memory.
 * A caller that reads null otherwise handles it where it calls. */
static inline char *stub_jstr(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return NULL;
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	if (u == NULL)
		return NULL;
	char *r = strdup(u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return r;
}

#endif
