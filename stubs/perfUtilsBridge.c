/*
 * Stand-in for perfUtilsBridge, the native platform utilities behind utils.Utils (and through it
 * Keywords, Filenames and OsEnvironment).
 *
 * What it does instead, on this machine:
 * - keyword checks against its own lists: the reserved words of the script language (BDL, case
 *   ignored) and Java's keywords with true, false and null (case counts); a Java class name is a
 *   Java identifier (java.lang.Character decides which characters) that is none of those words.
 * - project names are checked as file names: not empty, none of \ / : * ? " < > | or a control
 *   character, no leading or trailing space or dot, at most NAME_MAX bytes in UTF-8.
 * - environment variables are this process's own (setenv/getenv, so child processes see them);
 *   a name without an exact match is looked up ignoring case. A null value removes the variable.
 * - makeFileWritable adds the owner's write bit (chmod); extendProcessPath appends to PATH.
 * - enableUNCAccess mounts nothing: it only checks that the path is a folder it can read.
 * - error messages: strerror's text for a system error number, and the texts of the stand-ins'
 *   status codes from STUB_STATUS_TABLE in stub_status.h.
 * - settings: the install folder is environment variable CORE_INSTALL_DIR (null when unset); the
 *   program data folder is CORE_PROGRAMDATA_DIR, given back ending with '/' ("" when unset).
 */
#include <jni.h>
#include <errno.h>
#include <limits.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <unistd.h>

#include "stub_status.h"

#define UTILS_EXCEPTION "com/velbetia/core/utils/UtilsException"

extern char **environ;

/* setenv/getenv are not safe against each other: every environment access goes through this */
static pthread_mutex_t env_lock = PTHREAD_MUTEX_INITIALIZER;

static const char *const bdl_keywords[] = {
	"benchmark", "use", "dcluser", "dcltrans", "dclfunc", "dclrand", "dclparam", "dclsql",
	"dclform", "dcldll", "const", "var", "user", "transactions", "transaction", "function",
	"begin", "end", "if", "then", "else", "while", "do", "for", "to", "downto", "return", "halt",
	"switch", "case", "otherwise", "wait", "string", "number", "boolean", "float", "true",
	"false", "and", "or", "not", "in", "out", "inout", NULL
};

static const char *const java_keywords[] = {
	"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
	"continue", "default", "do", "double", "else", "enum", "extends", "final", "finally",
	"float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface",
	"long", "native", "new", "package", "private", "protected", "public", "return", "short",
	"static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
	"transient", "try", "void", "volatile", "while", "_", "true", "false", "null", NULL
};

static int in_list(const char *const *list, const char *word, int ignore_case)
{
	for (; *list != NULL; list++)
		if ((ignore_case ? strcasecmp(*list, word) : strcmp(*list, word)) == 0)
			return 1;
	return 0;
}

/* a null word is no keyword */
static jboolean keyword(JNIEnv *env, jstring jword, const char *const *list, int ignore_case)
{
	if (jword == NULL)
		return JNI_FALSE;
	const char *word = (*env)->GetStringUTFChars(env, jword, NULL);
	if (word == NULL)
		return JNI_FALSE;
	int found = in_list(list, word, ignore_case);
	(*env)->ReleaseStringUTFChars(env, jword, word);
	return found ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velbetia_core_utils_Utils_isBdlKeyword(JNIEnv *env, jclass cls, jstring word)
{
	return keyword(env, word, bdl_keywords, 1);
}

JNIEXPORT jboolean JNICALL Java_com_velbetia_core_utils_Utils_isJavaKeyword(JNIEnv *env, jclass cls, jstring word)
{
	return keyword(env, word, java_keywords, 0);
}

JNIEXPORT jboolean JNICALL Java_com_velbetia_core_utils_Utils_isValidJavaClassName(JNIEnv *env, jclass cls, jstring jword)
{
	if (jword == NULL || (*env)->GetStringLength(env, jword) == 0 || keyword(env, jword, java_keywords, 0))
		return JNI_FALSE;
	jclass chr = (*env)->FindClass(env, "java/lang/Character");
	jmethodID is_start = (*env)->GetStaticMethodID(env, chr, "isJavaIdentifierStart", "(I)Z");
	jmethodID is_part = (*env)->GetStaticMethodID(env, chr, "isJavaIdentifierPart", "(I)Z");
	jsize n = (*env)->GetStringLength(env, jword);
	const jchar *s = (*env)->GetStringChars(env, jword, NULL);
	if (s == NULL)
		return JNI_FALSE;
	jboolean ok = JNI_TRUE;
	for (jsize i = 0; i < n && ok; i++) {
		jint cp = s[i];
		if (cp >= 0xD800 && cp < 0xDC00 && i + 1 < n && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000)
			cp = 0x10000 + ((cp - 0xD800) << 10) + (s[++i] - 0xDC00);
		ok = (*env)->CallStaticBooleanMethod(env, chr, i == 0 ? is_start : is_part, cp);
	}
	(*env)->ReleaseStringChars(env, jword, s);
	return ok;
}

JNIEXPORT jstring JNICALL Java_com_velbetia_core_utils_Utils_isValidSilkPerformerProjectName(JNIEnv *env, jclass cls, jstring jname)
{
	jsize n = jname == NULL ? 0 : (*env)->GetStringLength(env, jname);
	if (n == 0)
		return (*env)->NewStringUTF(env, "The project name is empty.");
	const jchar *s = (*env)->GetStringChars(env, jname, NULL);
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	if (s == NULL || name == NULL)
		return NULL;
	char msg[1024];
	msg[0] = '\0';
	size_t bytes = 0; /* UTF-8 length as the file system counts it */
	for (jsize i = 0; i < n && msg[0] == '\0'; i++) {
		jchar c = s[i];
		if (c < 0x20 || c == 0x7F)
			snprintf(msg, sizeof msg, "The project name \"%s\" holds a control character (code %d), which a file name can't hold.", name, c);
		else if (c < 0x80 && strchr("\\/:*?\"<>|", c) != NULL)
			snprintf(msg, sizeof msg, "The project name \"%s\" holds the character '%c', which a file name can't hold.", name, c);
		bytes += c < 0x80 ? 1 : c < 0x800 ? 2 : (c >= 0xD800 && c < 0xE000) ? 2 : 3;
	}
	if (msg[0] != '\0')
		; /* a bad character says it already */
	else if (s[0] == ' ' || s[0] == '.')
		snprintf(msg, sizeof msg, "The project name \"%s\" starts with a %s.", name, s[0] == ' ' ? "space" : "dot");
	else if (s[n - 1] == ' ' || s[n - 1] == '.')
		snprintf(msg, sizeof msg, "The project name \"%s\" ends with a %s.", name, s[n - 1] == ' ' ? "space" : "dot");
	else if (bytes > NAME_MAX)
		snprintf(msg, sizeof msg, "The project name is %zu bytes long; a file name may be at most %d.", bytes, NAME_MAX);
	(*env)->ReleaseStringChars(env, jname, s);
	(*env)->ReleaseStringUTFChars(env, jname, name);
	return msg[0] == '\0' ? NULL : (*env)->NewStringUTF(env, msg);
}

JNIEXPORT void JNICALL Java_com_velbetia_core_utils_Utils_setEnvironmentVariable(JNIEnv *env, jclass cls, jstring jkey, jstring jvalue)
{
	if (jkey == NULL) {
		stub_throw(env, "java/lang/IllegalArgumentException", 0, "environment variable name is null");
		return;
	}
	const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
	const char *value = jvalue == NULL ? NULL : (*env)->GetStringUTFChars(env, jvalue, NULL);
	if (key == NULL || (jvalue != NULL && value == NULL))
		return;
	pthread_mutex_lock(&env_lock);
	int rc = value == NULL ? unsetenv(key) : setenv(key, value, 1);
	int err = errno;
	pthread_mutex_unlock(&env_lock);
	if (rc != 0)
		stub_throw(env, "java/lang/IllegalArgumentException", 0, "can't set environment variable \"%s\": %s", key, strerror(err));
	(*env)->ReleaseStringUTFChars(env, jkey, key);
	if (value != NULL)
		(*env)->ReleaseStringUTFChars(env, jvalue, value);
}

/* The value of variable key (exact name first, then, when ignore_case is set, ignoring case) as a
 * Java string, or null. */
static jstring env_value(JNIEnv *env, const char *key, int ignore_case)
{
	char *copy = NULL;
	size_t len = strlen(key);
	pthread_mutex_lock(&env_lock);
	const char *value = getenv(key);
	for (char **e = environ; value == NULL && ignore_case && len > 0 && *e != NULL; e++)
		if (strncasecmp(*e, key, len) == 0 && (*e)[len] == '=')
			value = *e + len + 1;
	if (value != NULL)
		copy = strdup(value);
	pthread_mutex_unlock(&env_lock);
	jstring result = copy == NULL ? NULL : (*env)->NewStringUTF(env, copy);
	free(copy);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_velbetia_core_utils_Utils_getEnvironmentVariable(JNIEnv *env, jclass cls, jstring jkey)
{
	if (jkey == NULL)
		return NULL;
	const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
	if (key == NULL)
		return NULL;
	jstring result = env_value(env, key, 1);
	(*env)->ReleaseStringUTFChars(env, jkey, key);
	return result;
}

JNIEXPORT jboolean JNICALL Java_com_velbetia_core_utils_Utils_makeFileWritable(JNIEnv *env, jclass cls, jstring jpath)
{
	if (jpath == NULL)
		return JNI_FALSE;
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	if (path == NULL)
		return JNI_FALSE;
	struct stat st;
	int ok = stat(path, &st) == 0 && chmod(path, (st.st_mode & 07777) | S_IWUSR) == 0;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* Throws UtilsException unless path is a folder (and, when readable is set, one this process can
 * read); what is the action named in the message. Returns the path's chars (to release) or NULL. */
static const char *need_folder(JNIEnv *env, jstring jpath, int readable, const char *what)
{
	if (jpath == NULL) {
		stub_throw(env, UTILS_EXCEPTION, STATUS_UTILS_NO_SUCH_FOLDER, "%s: no folder given", what);
		return NULL;
	}
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	if (path == NULL)
		return NULL;
	struct stat st;
	if (stat(path, &st) != 0 || !S_ISDIR(st.st_mode))
		stub_throw(env, UTILS_EXCEPTION, STATUS_UTILS_NO_SUCH_FOLDER, "%s: \"%s\" is not an existing folder", what, path);
	else if (readable && access(path, R_OK | X_OK) != 0)
		stub_throw(env, UTILS_EXCEPTION, STATUS_UTILS_FOLDER_UNREADABLE, "%s: folder \"%s\" can't be read: %s", what, path, strerror(errno));
	else
		return path;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_velbetia_core_utils_Utils_utilsExtendProcessPath(JNIEnv *env, jclass cls, jstring jdir)
{
	const char *dir = need_folder(env, jdir, 0, "can't add to PATH");
	if (dir == NULL)
		return;
	pthread_mutex_lock(&env_lock);
	const char *old = getenv("PATH");
	size_t size = (old == NULL ? 0 : strlen(old)) + strlen(dir) + 2;
	char *path = malloc(size);
	int rc = -1;
	if (path != NULL) {
		snprintf(path, size, "%s%s%s", old == NULL ? "" : old, old == NULL || *old == '\0' ? "" : ":", dir);
		rc = setenv("PATH", path, 1);
	}
	int err = path == NULL ? ENOMEM : errno;
	pthread_mutex_unlock(&env_lock);
	free(path);
	if (rc != 0)
		stub_throw(env, UTILS_EXCEPTION, STATUS_UTILS_ENV_NOT_SET, "can't add \"%s\" to PATH: %s", dir, strerror(err));
	(*env)->ReleaseStringUTFChars(env, jdir, dir);
}

JNIEXPORT void JNICALL Java_com_velbetia_core_utils_Utils_utilsEnableUNCAccess(JNIEnv *env, jclass cls, jstring jpath, jstring user, jstring password)
{
	const char *path = need_folder(env, jpath, 1, "can't access the share");
	if (path != NULL)
		(*env)->ReleaseStringUTFChars(env, jpath, path);
}

JNIEXPORT jstring JNICALL Java_com_velbetia_core_utils_Utils_utilsGetErrorMsg(JNIEnv *env, jclass cls, jint code)
{
#define STATUS_TEXT(name, value, text) if (code == (value)) return (*env)->NewStringUTF(env, text);
	STUB_STATUS_TABLE(STATUS_TEXT)
#undef STATUS_TEXT
	const char *text = code >= 0 ? strerrordesc_np(code) : NULL;
	if (text != NULL)
		return (*env)->NewStringUTF(env, text);
	stub_throw(env, UTILS_EXCEPTION, code, "no message is known for error code %d (0x%08X)", code, (unsigned)code);
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_velbetia_core_utils_Utils_utilsGetSilkTestInstallDir(JNIEnv *env, jclass cls)
{
	return env_value(env, "CORE_INSTALL_DIR", 0);
}

JNIEXPORT jstring JNICALL Java_com_velbetia_core_utils_Utils_utilsGetSilkPerformerProgramDataDir(JNIEnv *env, jclass cls)
{
	char *dir = NULL;
	pthread_mutex_lock(&env_lock);
	const char *value = getenv("CORE_PROGRAMDATA_DIR");
	size_t len = value == NULL ? 0 : strlen(value);
	if (len > 0 && (dir = malloc(len + 2)) != NULL)
		snprintf(dir, len + 2, "%s%s", value, value[len - 1] == '/' ? "" : "/");
	pthread_mutex_unlock(&env_lock);
	jstring result = (*env)->NewStringUTF(env, dir == NULL ? "" : dir);
	free(dir);
	return result;
}
