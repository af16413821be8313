/*
 * Stand-in for sgElmBridgeDll, the evaluation licence manager behind sgelm.EvalLicenseManager.
 *
 * What it does instead: it ALWAYS refuses. No evaluation is installed and none can be: every
 * licence name and version gives NO_EVAL from bridgeCheckEval, and every check-out or probe gives
 * an EvalCheckResult that is not valid, with error code SGME_ERROR_NO_EVAL (251) and a message that
 * names the licence, the version, the days asked for and the evaluation home folder. It holds no
 * keys and reads no files, settings or dates; nothing makes a check pass.
 * State: the evaluation home folder (bridgeSetEvalHomeDirectory only remembers it, for the
 * messages) and the licences marked disabled by bridgeDisableEval (they stay refused; their
 * message says they are disabled), both guarded by a mutex.
 * Left out: bridgeInstallEval (nothing calls it), licence keys, expiry dates and features (no
 * licence holds any: 0, null and false).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "stub_status.h"

#define CLS_MANAGER "com/velbetia/core/sgelm/EvalLicenseManager"
#define CLS_RESULT  "com/velbetia/core/sgelm/EvalCheckResult"

/* The status and error values, as EvalLicenseManager declares them. */
#define ELM_INVALID_INSTALLATION   (-2)
#define ELM_NO_EVAL                (-1)
#define ELM_EXPIRED                0
#define ELM_ERROR_EVAL_EXPIRED     250
#define ELM_ERROR_NO_EVAL          251

#define MAX_DISABLED 64
#define NAME_LEN     256

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static char g_home[1024];                                 /* "" until set */
static char g_disabled[MAX_DISABLED][2][NAME_LEN];        /* licence name, version */
static int g_ndisabled;

/* Index of a disabled licence, or -1; names count to their first NAME_LEN - 1 bytes, as stored.
 * Call with g_lock held. */
static int find_disabled(const char *name, const char *version)
{
	for (int i = 0; i < g_ndisabled; i++)
		if (strncmp(g_disabled[i][0], name, NAME_LEN - 1) == 0 && strncmp(g_disabled[i][1], version, NAME_LEN - 1) == 0)
			return i;
	return -1;
}

JNIEXPORT void JNICALL Java_com_velbetia_core_sgelm_EvalLicenseManager_initConstants(JNIEnv *env, jclass cls)
{
	stub_set_static_int(env, cls, "INVALID_INSTALLATION", ELM_INVALID_INSTALLATION);
	stub_set_static_int(env, cls, "NO_EVAL", ELM_NO_EVAL);
	stub_set_static_int(env, cls, "EXPIRED", ELM_EXPIRED);
	stub_set_static_int(env, cls, "SGME_ERROR_EVAL_EXPIRED", ELM_ERROR_EVAL_EXPIRED);
	stub_set_static_int(env, cls, "SGME_ERROR_NO_EVAL", ELM_ERROR_NO_EVAL);
}

JNIEXPORT jint JNICALL Java_com_velbetia_core_sgelm_EvalLicenseManager_bridgeCheckEval(JNIEnv *env, jobject self,
	jstring licenseName, jstring version)
{
	(void)env; (void)self; (void)licenseName; (void)version;
	return ELM_NO_EVAL;   /* no evaluation is installed, for any licence */
}

/* A refused result: new EvalCheckResult(false, 251, message naming the licence and version). */
static jobject refuse(JNIEnv *env, const char *what, jstring licenseName, jstring version, jint days)
{
	char msg[2048], *name = stub_jstr(env, licenseName), *ver = stub_jstr(env, version);
	const char *n = name ? name : "", *v = ver ? ver : "";

	pthread_mutex_lock(&g_lock);
	int disabled = find_disabled(n, v) >= 0;
	snprintf(msg, sizeof msg, "%s of licence \"%.*s\" version \"%.*s\" for %d days refused: %s (evaluation home: %s)",
		what, NAME_LEN - 1, n, NAME_LEN - 1, v, (int)days,
		disabled ? "its evaluation is disabled" : "no evaluation is installed",
		g_home[0] ? g_home : "not set");
	pthread_mutex_unlock(&g_lock);
	free(name);
	free(ver);

	jclass cls = (*env)->FindClass(env, CLS_RESULT);
	if (cls == NULL)
		return NULL;
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(ZILjava/lang/String;)V");
	if (ctor == NULL)
		return NULL;
	jstring jmsg = (*env)->NewStringUTF(env, msg);
	if (jmsg == NULL)
		return NULL;
	return (*env)->NewObject(env, cls, ctor, JNI_FALSE, (jint)ELM_ERROR_NO_EVAL, jmsg);
}

JNIEXPORT jobject JNICALL Java_com_velbetia_core_sgelm_EvalLicenseManager_bridgeCheckOut(JNIEnv *env, jobject self,
	jstring licenseName, jstring version, jint days)
{
	(void)self;
	return refuse(env, "Check-out", licenseName, version, days);
}

JNIEXPORT jobject JNICALL Java_com_velbetia_core_sgelm_EvalLicenseManager_bridgeProbeCheckOut(JNIEnv *env, jobject self,
	jstring licenseName, jstring version, jint days)
{
	(void)self;
	return refuse(env, "Probe check-out", licenseName, version, days);
}

JNIEXPORT void JNICALL Java_com_velbetia_core_sgelm_EvalLicenseManager_bridgeCheckIn(JNIEnv *env, jobject self,
	jstring licenseName, jstring version, jint days)
{
	/* nothing can have been checked out, so there is nothing to give back */
	(void)env; (void)self; (void)licenseName; (void)version; (void)days;
}

JNIEXPORT void JNICALL Java_com_velbetia_core_sgelm_EvalLicenseManager_bridgeDisableEval(JNIEnv *env, jobject self,
	jstring licenseName, jstring version)
{
	(void)self;
	char *name = stub_jstr(env, licenseName), *ver = stub_jstr(env, version);
	const char *n = name ? name : "", *v = ver ? ver : "";

	pthread_mutex_lock(&g_lock);
	if (find_disabled(n, v) < 0 && g_ndisabled < MAX_DISABLED) {
		snprintf(g_disabled[g_ndisabled][0], NAME_LEN, "%s", n);
		snprintf(g_disabled[g_ndisabled][1], NAME_LEN, "%s", v);
		g_ndisabled++;
	}
	pthread_mutex_unlock(&g_lock);
	free(name);
	free(ver);
}

JNIEXPORT jint JNICALL Java_com_velbetia_core_sgelm_EvalLicenseManager_bridgeGetIntFeature(JNIEnv *env, jobject self,
	jstring licenseName, jstring version, jstring varName)
{
	(void)env; (void)self; (void)licenseName; (void)version; (void)varName;
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_velbetia_core_sgelm_EvalLicenseManager_bridgeGetStringFeature(JNIEnv *env, jobject self,
	jstring licenseName, jstring version, jstring varName)
{
	(void)env; (void)self; (void)licenseName; (void)version; (void)varName;
	return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_velbetia_core_sgelm_EvalLicenseManager_bridgeGetBoolFeature(JNIEnv *env, jobject self,
	jstring licenseName, jstring version, jstring varName)
{
	(void)env; (void)self; (void)licenseName; (void)version; (void)varName;
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_velbetia_core_sgelm_EvalLicenseManager_bridgeSetEvalHomeDirectory(JNIEnv *env, jobject self,
	jstring homeDir)
{
	(void)self;
	char *dir = stub_jstr(env, homeDir);
	pthread_mutex_lock(&g_lock);
	snprintf(g_home, sizeof g_home, "%s", dir ? dir : "");
	pthread_mutex_unlock(&g_lock);
	free(dir);
}
