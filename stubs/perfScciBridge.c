/*
 * Stand-in for perfScciBridge, the bridge behind scci.SourceControlSession that loads the
 * source-control provider named by dllPath.
 *
 * What it does instead: it is itself a small provider that keeps its repository in a folder on
 * this machine. SccInit loads nothing (dllPath is not used) and hands out a context. On
 * SccOpenProject, projectName is the repository folder and localPath the working folder; file
 * arguments are paths in the working folder, absolute or relative to it.
 *
 * Repository folder layout:
 *   <repository>/scci-repository     marks the folder as a repository (who made it, and the comment)
 *   <repository>/<path>,v/           one folder per added file, <path> being its path in the working folder
 *   <repository>/<path>,v/<n>        the content of version n (1, 2, ...)
 *   <repository>/<path>,v/<n>.log    version n's user (first line) and comment (the rest)
 *   <repository>/<path>,v/checkout   while checked out: the user (first line) and checkout comment
 *
 * Return codes: 0 for success, otherwise one of these negative codes:
 *   -1  unknown context handle
 *   -2  no project open on the context
 *   -3  repository missing (silent open)
 *   -4  file count other than 1
 *   -5  file or folder not in the repository
 *   -6  file already in the repository
 *   -7  working file missing (add, check-in)
 *   -8  file already checked out
 *   -9  file not checked out by the project's user
 *   -10 unknown option
 *   -11 bad argument: null, outside the working folder, a ".." part, a name ending in ",v",
 *       a folder of 1024 bytes or more, a path in the working folder of 2048 bytes or more
 *   -12 a file could not be read or written
 *
 * Leaves out: dialogs (SccGetProjPath asks nothing), file types (files are stored byte for byte,
 * the add flags are not used), locking between processes, removing files, and uninitializing a
 * context. Options are checked but not kept. Comments longer than the limits in the Context
 * are cut to them. Opening a project on a context with one open replaces it. Calls are serialized
 * by one mutex.
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>
#include "stub_status.h"

#define CLS_SESSION "com/velbetia/core/scci/SourceControlSession"
#define CLS_CONTEXT "com/velbetia/core/scci/Context"

enum {
	E_CONTEXT = -1, E_NOT_OPEN = -2, E_NO_REPOSITORY = -3, E_NFILES = -4, E_NOT_IN_REPO = -5,
	E_IN_REPO = -6, E_NO_WORKING_FILE = -7, E_CHECKED_OUT = -8, E_NOT_CHECKED_OUT = -9,
	E_OPTION = -10, E_ARG = -11, E_IO = -12
};

/* The values InitBridge gives the SCC_* constants: all distinct; flags are bits. */
#define GET_FILES                0x0001
#define GET_DIRECTORIES          0x0002
#define GET_DIRECTORIES_RECURSIVE 0x0004
#define OP_CREATEIFNEW           0x0010
#define OP_SILENTOPEN            0x0020
#define FILETYPE_AUTO            0x0100
#define FILETYPE_TEXT            0x0200
#define FILETYPE_BINARY          0x0400
#define HCM_NO                   0x2000
#define HCM_YES                  0x2001
#define OPT_FIRST                0x1001   /* options are OPT_FIRST .. OPT_FIRST + N_OPTS - 1 */
#define N_OPTS                   6
static const char *const OPT_NAMES[N_OPTS] = {
	"SCC_OPT_EVENTQUEUE", "SCC_OPT_USERDATA", "SCC_OPT_HASCANCELMODE",
	"SCC_OPT_NAMECHANGEPFN", "SCC_OPT_SCCCHECKOUTONLY", "SCC_OPT_SHARESUBPROJ"
};

/* What SccInit reports. */
#define PROVIDER_NAME   "Folder repository (perfScciBridge stand-in)"
#define AUX_PATH_LABEL  "Repository folder"
#define CAP_ADD         0x01
#define CAP_CHECKOUT    0x02
#define CAP_CHECKIN     0x04
#define CAP_GET         0x08
#define CAP_HISTORY     0x10
#define CAP_GETPROJPATH 0x20
#define CAPS            (CAP_ADD | CAP_CHECKOUT | CAP_CHECKIN | CAP_GET | CAP_HISTORY | CAP_GETPROJPATH)
#define CHECKOUT_COMMENT_LEN 256
#define COMMENT_LEN     1024

#define MARKER  "scci-repository"
#define SUFFIX  ",v"
#define PATHLEN 4096
#define DIRLEN  1024   /* longest repository or working folder; with RELLEN every path fits PATHLEN */
#define RELLEN  2048   /* longest path in the working folder */

struct context {
	int open;
	char user[256];
	char repo[DIRLEN];   /* repository folder, no trailing slash */
	char work[DIRLEN];   /* working folder, no trailing slash */
};

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static struct context **g_ctx;   /* handle h is g_ctx[h - 1] */
static int g_nctx;

/* ---- helpers; all called with g_lock held ---- */

/* stub_jstr, or NULL for a string of len bytes or longer. */
static char *jstr_max(JNIEnv *env, jstring s, size_t len)
{
	char *r = stub_jstr(env, s);
	if (r != NULL && strlen(r) >= len) {
		free(r);
		return NULL;
	}
	return r;
}

/* Formats a path into out (PATHLEN bytes); the length limits keep it from being cut. */
static void pathf(char *out, const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(out, PATHLEN, fmt, ap);
	va_end(ap);
}

static struct context *find_ctx(int handle)
{
	return handle >= 1 && handle <= g_nctx ? g_ctx[handle - 1] : NULL;
}

static void strip_slashes(char *p)
{
	size_t n = strlen(p);
	while (n > 1 && p[n - 1] == '/')
		p[--n] = '\0';
}

static int is_dir(const char *p)
{
	struct stat st;
	return stat(p, &st) == 0 && S_ISDIR(st.st_mode);
}

static int is_file(const char *p)
{
	struct stat st;
	return stat(p, &st) == 0 && S_ISREG(st.st_mode);
}

static int ends_with(const char *s, const char *end)
{
	size_t n = strlen(s), m = strlen(end);
	return n >= m && strcmp(s + n - m, end) == 0;
}

/* Makes folder p and its parents; returns 0 or E_IO. */
static int mkdirs(const char *p)
{
	char buf[PATHLEN];
	snprintf(buf, sizeof buf, "%s", p);
	for (char *s = buf + 1; ; s++) {
		if (*s == '/' || *s == '\0') {
			char c = *s;
			*s = '\0';
			if (mkdir(buf, 0777) != 0 && errno != EEXIST)
				return E_IO;
			*s = c;
			if (c == '\0')
				break;
		}
	}
	return is_dir(p) ? 0 : E_IO;
}

/* Makes the folder that holds file p. */
static int mkparents(const char *p)
{
	char buf[PATHLEN];
	snprintf(buf, sizeof buf, "%s", p);
	char *slash = strrchr(buf, '/');
	if (slash == NULL || slash == buf)
		return 0;
	*slash = '\0';
	return mkdirs(buf);
}

/* Copies file src to dst, making dst's folder; returns 0 or E_IO. */
static int copy_file(const char *src, const char *dst)
{
	if (mkparents(dst) != 0)
		return E_IO;
	FILE *in = fopen(src, "rb");
	if (in == NULL)
		return E_IO;
	FILE *out = fopen(dst, "wb");
	if (out == NULL) {
		fclose(in);
		return E_IO;
	}
	char buf[65536];
	size_t n;
	int rc = 0;
	while ((n = fread(buf, 1, sizeof buf, in)) > 0)
		if (fwrite(buf, 1, n, out) != n) {
			rc = E_IO;
			break;
		}
	if (ferror(in))
		rc = E_IO;
	fclose(in);
	if (fclose(out) != 0)
		rc = E_IO;
	return rc;
}

/* Writes "first\n" then text (cut to limit) to file p. */
static int write_note(const char *p, const char *first, const char *text, size_t limit)
{
	FILE *f = fopen(p, "wb");
	if (f == NULL)
		return E_IO;
	fprintf(f, "%s\n%.*s", first, (int)limit, text);
	return fclose(f) == 0 ? 0 : E_IO;
}

/* Reads the first line of file p into buf (without the newline); returns 0 or -1. */
static int read_first_line(const char *p, char *buf, size_t len)
{
	FILE *f = fopen(p, "rb");
	if (f == NULL)
		return -1;
	if (fgets(buf, (int)len, f) == NULL)
		buf[0] = '\0';
	buf[strcspn(buf, "\n")] = '\0';
	fclose(f);
	return 0;
}

/*
 * Turns a file argument into its path relative to the working folder (rel, "" for the folder
 * itself). Absolute paths must lie in the working folder. Returns 0 or E_ARG.
 */
static int relative_path(const struct context *c, const char *file, char *rel, size_t len)
{
	const char *r = file;
	if (file[0] == '/') {
		size_t n = strlen(c->work);
		if (strcmp(c->work, "/") == 0)
			r = file + 1;
		else if (strncmp(file, c->work, n) == 0 && (file[n] == '/' || file[n] == '\0'))
			r = file + n;
		else
			return E_ARG;
	}
	while (*r == '/' || (r[0] == '.' && (r[1] == '/' || r[1] == '\0')))
		r++;
	if (snprintf(rel, len, "%s", r) >= (int)len)
		return E_ARG;
	strip_slashes(rel);
	if (strcmp(rel, "/") == 0)
		rel[0] = '\0';
	/* no ".." parts, and no part that would read as a file's folder in the repository */
	char buf[RELLEN];
	snprintf(buf, sizeof buf, "%s", rel);
	for (char *save = NULL, *part = strtok_r(buf, "/", &save); part; part = strtok_r(NULL, "/", &save))
		if (strcmp(part, "..") == 0 || ends_with(part, SUFFIX))
			return E_ARG;
	return 0;
}

/* The context of an open project, or NULL with *rc set. */
static struct context *open_ctx(int handle, int *rc)
{
	struct context *c = find_ctx(handle);
	*rc = c == NULL ? E_CONTEXT : !c->open ? E_NOT_OPEN : 0;
	return *rc == 0 ? c : NULL;
}

/* Paths of a file's repository folder, its version n and its working copy. */
static void file_dir(const struct context *c, const char *rel, char *out)
{
	pathf(out, "%s/%s" SUFFIX, c->repo, rel);
}

static void version_path(const struct context *c, const char *rel, int n, const char *ext, char *out)
{
	pathf(out, "%s/%s" SUFFIX "/%d%s", c->repo, rel, n, ext);
}

static void working_path(const struct context *c, const char *rel, char *out)
{
	pathf(out, "%s/%s", c->work, rel);
}

/* Number of the latest version of rel (0 when it is not in the repository). */
static int latest_version(const struct context *c, const char *rel)
{
	char p[PATHLEN];
	int n = 0;
	for (;;) {
		version_path(c, rel, n + 1, "", p);
		if (!is_file(p))
			return n;
		n++;
	}
}

/* Copies the latest version of rel to the working folder. */
static int get_file(const struct context *c, const char *rel)
{
	int n = latest_version(c, rel);
	if (n == 0)
		return E_NOT_IN_REPO;
	char src[PATHLEN], dst[PATHLEN];
	version_path(c, rel, n, "", src);
	working_path(c, rel, dst);
	return copy_file(src, dst);
}

/* Gets every file of folder rel ("" the root); with recursive, of its subfolders too. */
static int get_folder(const struct context *c, const char *rel, int recursive)
{
	char dir[PATHLEN];
	pathf(dir, "%s%s%s", c->repo, rel[0] ? "/" : "", rel);
	DIR *d = opendir(dir);
	if (d == NULL)
		return E_NOT_IN_REPO;
	int rc = 0;
	struct dirent *e;
	while (rc == 0 && (e = readdir(d)) != NULL) {
		char child[PATHLEN], full[PATHLEN];
		if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0)
			continue;
		pathf(full, "%s/%s", dir, e->d_name);
		if (!is_dir(full))
			continue;   /* the marker file */
		if (strlen(rel) + strlen(e->d_name) + 2 > RELLEN) {
			rc = E_ARG;
			break;
		}
		pathf(child, "%s%s%s", rel, rel[0] ? "/" : "", e->d_name);
		if (ends_with(child, SUFFIX)) {
			child[strlen(child) - strlen(SUFFIX)] = '\0';
			rc = get_file(c, child);
		} else if (recursive) {
			rc = get_folder(c, child, 1);
		}
	}
	closedir(d);
	return rc;
}

/*
 * Common start of the file operations: the context of an open project, a file count of 1 and the
 * file's path relative to the working folder. Returns 0 or an error code.
 */
static int file_op(JNIEnv *env, jint handle, jint nFiles, jstring file, struct context **c, char *rel)
{
	int rc;
	*c = open_ctx(handle, &rc);
	if (*c == NULL)
		return rc;
	if (nFiles != 1)
		return E_NFILES;
	char *f = jstr_max(env, file, PATHLEN);
	if (f == NULL)
		return E_ARG;
	rc = relative_path(*c, f, rel, RELLEN);
	free(f);
	return rc;
}

/* ---- natives ---- */

JNIEXPORT void JNICALL Java_com_velbetia_core_scci_SourceControlSession_InitBridge(JNIEnv *env, jclass cls)
{
	stub_set_static_int(env, cls, "SCC_GET_FILES", GET_FILES);
	stub_set_static_int(env, cls, "SCC_GET_DIRECTORIES", GET_DIRECTORIES);
	stub_set_static_int(env, cls, "SCC_GET_DIRECTORIES_RECURSIVE", GET_DIRECTORIES_RECURSIVE);
	stub_set_static_int(env, cls, "SCC_OP_CREATEIFNEW", OP_CREATEIFNEW);
	stub_set_static_int(env, cls, "SCC_OP_SILENTOPEN", OP_SILENTOPEN);
	stub_set_static_int(env, cls, "SCC_OPT_HCM_NO", HCM_NO);
	stub_set_static_int(env, cls, "SCC_OPT_HCM_YES", HCM_YES);
	for (int i = 0; i < N_OPTS; i++)
		stub_set_static_int(env, cls, OPT_NAMES[i], OPT_FIRST + i);
	stub_set_static_int(env, cls, "SCC_FILETYPE_AUTO", FILETYPE_AUTO);
	stub_set_static_int(env, cls, "SCC_FILETYPE_TEXT", FILETYPE_TEXT);
	stub_set_static_int(env, cls, "SCC_FILETYPE_BINARY", FILETYPE_BINARY);
}

JNIEXPORT jobject JNICALL Java_com_velbetia_core_scci_SourceControlSession_SccInit(JNIEnv *env, jclass cls,
	jstring dllPath)
{
	(void)cls; (void)dllPath;
	int handle;
	pthread_mutex_lock(&g_lock);
	struct context **grown = realloc(g_ctx, (g_nctx + 1) * sizeof *g_ctx);
	struct context *c = calloc(1, sizeof *c);
	if (grown != NULL)
		g_ctx = grown;
	if (grown == NULL || c == NULL) {
		pthread_mutex_unlock(&g_lock);
		free(c);
		jclass ex = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
		if (ex != NULL)
			(*env)->ThrowNew(env, ex, "perfScciBridge: no memory for a new context");
		return NULL;
	}
	g_ctx[g_nctx++] = c;
	handle = g_nctx;
	pthread_mutex_unlock(&g_lock);

	jclass ctxCls = (*env)->FindClass(env, CLS_CONTEXT);
	if (ctxCls == NULL)
		return NULL;
	jmethodID ctor = (*env)->GetMethodID(env, ctxCls, "<init>", "(ILjava/lang/String;Ljava/lang/String;III)V");
	if (ctor == NULL)
		return NULL;
	jstring name = (*env)->NewStringUTF(env, PROVIDER_NAME);
	jstring label = (*env)->NewStringUTF(env, AUX_PATH_LABEL);
	if (name == NULL || label == NULL)
		return NULL;
	return (*env)->NewObject(env, ctxCls, ctor, (jint)handle, name, label, (jint)CAPS,
		(jint)CHECKOUT_COMMENT_LEN, (jint)COMMENT_LEN);
}

JNIEXPORT jint JNICALL Java_com_velbetia_core_scci_SourceControlSession_SccOpenProject(JNIEnv *env, jclass cls,
	jint handle, jstring username, jstring projectName, jstring localPrjPath, jstring comment, jint flag)
{
	(void)cls;
	char *user = NULL, *repo = NULL, *work = NULL, *text = NULL, marker[PATHLEN];
	int rc = 0;
	pthread_mutex_lock(&g_lock);
	struct context *c = find_ctx(handle);
	if (c == NULL) {
		rc = E_CONTEXT;
		goto out;
	}
	if ((user = jstr_max(env, username, sizeof c->user)) == NULL || (repo = jstr_max(env, projectName, DIRLEN)) == NULL
			|| (work = jstr_max(env, localPrjPath, DIRLEN)) == NULL || repo[0] == '\0' || work[0] == '\0') {
		rc = E_ARG;
		goto out;
	}
	text = stub_jstr(env, comment);
	strip_slashes(repo);
	strip_slashes(work);
	pathf(marker, "%s/" MARKER, repo);
	if (!is_file(marker)) {
		if (!(flag & OP_CREATEIFNEW)) {
			rc = E_NO_REPOSITORY;
			goto out;
		}
		if ((rc = mkdirs(repo)) != 0 || (rc = write_note(marker, user, text ? text : "", COMMENT_LEN)) != 0)
			goto out;
	}
	c->open = 1;
	snprintf(c->user, sizeof c->user, "%s", user);
	snprintf(c->repo, sizeof c->repo, "%s", repo);
	snprintf(c->work, sizeof c->work, "%s", work);
out:
	pthread_mutex_unlock(&g_lock);
	free(user);
	free(repo);
	free(work);
	free(text);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_velbetia_core_scci_SourceControlSession_SccCloseProject(JNIEnv *env, jclass cls,
	jint handle)
{
	(void)env; (void)cls;
	int rc;
	pthread_mutex_lock(&g_lock);
	struct context *c = open_ctx(handle, &rc);
	if (c != NULL)
		c->open = 0;
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jstring JNICALL Java_com_velbetia_core_scci_SourceControlSession_SccGetProjPath(JNIEnv *env, jclass cls,
	jint handle, jstring user, jstring prjName, jstring localPrjPath, jboolean allowChangePath, jboolean allowNew)
{
	(void)cls; (void)user; (void)localPrjPath; (void)allowChangePath;
	char marker[PATHLEN];
	pthread_mutex_lock(&g_lock);
	int known = find_ctx(handle) != NULL;
	pthread_mutex_unlock(&g_lock);
	char *repo = known ? jstr_max(env, prjName, DIRLEN) : NULL;
	if (repo == NULL || repo[0] == '\0') {
		free(repo);
		return NULL;
	}
	strip_slashes(repo);
	pathf(marker, "%s/" MARKER, repo);
	free(repo);
	if (!allowNew && !is_file(marker))
		return NULL;   /* as if the dialog were cancelled */
	return prjName;
}

JNIEXPORT jint JNICALL Java_com_velbetia_core_scci_SourceControlSession_SccGet(JNIEnv *env, jclass cls,
	jint handle, jint nFiles, jstring file, jint nFlags)
{
	(void)cls;
	struct context *c;
	char rel[PATHLEN];
	pthread_mutex_lock(&g_lock);
	int rc = file_op(env, handle, nFiles, file, &c, rel);
	if (rc == 0) {
		if (nFlags & GET_DIRECTORIES_RECURSIVE)
			rc = get_folder(c, rel, 1);
		else if (nFlags & GET_DIRECTORIES)
			rc = get_folder(c, rel, 0);
		else
			rc = rel[0] ? get_file(c, rel) : E_ARG;
	}
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_velbetia_core_scci_SourceControlSession_SccHistory(JNIEnv *env, jclass cls,
	jint handle, jint nFiles, jstring file, jint nFlags)
{
	(void)cls; (void)nFlags;
	struct context *c;
	char rel[PATHLEN], p[PATHLEN], line[COMMENT_LEN + 2];
	pthread_mutex_lock(&g_lock);
	int rc = file_op(env, handle, nFiles, file, &c, rel);
	int n = rc == 0 ? latest_version(c, rel) : 0;
	if (rc == 0 && n == 0)
		rc = E_NOT_IN_REPO;
	for (int v = 1; rc == 0 && v <= n; v++) {
		version_path(c, rel, v, ".log", p);
		FILE *f = fopen(p, "rb");
		if (f == NULL) {
			rc = E_IO;
			break;
		}
		char who[256] = "";
		if (fgets(who, sizeof who, f) != NULL)
			who[strcspn(who, "\n")] = '\0';
		printf("%s version %d by %s:", rel, v, who);
		size_t len;
		while ((len = fread(line, 1, sizeof line - 1, f)) > 0) {
			line[len] = '\0';
			printf(" %s", line);
		}
		printf("\n");
		fclose(f);
	}
	fflush(stdout);
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_velbetia_core_scci_SourceControlSession_SccSetOption(JNIEnv *env, jclass cls,
	jint handle, jint option, jint value)
{
	(void)env; (void)cls; (void)value;
	int rc = 0;
	pthread_mutex_lock(&g_lock);
	if (find_ctx(handle) == NULL)
		rc = E_CONTEXT;
	else if (option < OPT_FIRST || option >= OPT_FIRST + N_OPTS)
		rc = E_OPTION;
	pthread_mutex_unlock(&g_lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_velbetia_core_scci_SourceControlSession_SccAdd(JNIEnv *env, jclass cls,
	jint handle, jint nFiles, jstring file, jstring comment, jint flags)
{
	(void)cls; (void)flags;
	struct context *c;
	char rel[PATHLEN], work[PATHLEN], p[PATHLEN], *text = NULL;
	pthread_mutex_lock(&g_lock);
	int rc = file_op(env, handle, nFiles, file, &c, rel);
	if (rc == 0 && rel[0] == '\0')
		rc = E_ARG;
	if (rc == 0) {
		text = stub_jstr(env, comment);
		working_path(c, rel, work);
		file_dir(c, rel, p);
		if (!is_file(work))
			rc = E_NO_WORKING_FILE;
		else if (is_dir(p))
			rc = E_IN_REPO;
		else if ((rc = mkdirs(p)) == 0) {
			version_path(c, rel, 1, ".log", p);
			if ((rc = write_note(p, c->user, text ? text : "", COMMENT_LEN)) == 0) {
				version_path(c, rel, 1, "", p);
				rc = copy_file(work, p);
			}
		}
	}
	pthread_mutex_unlock(&g_lock);
	free(text);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_velbetia_core_scci_SourceControlSession_SccCheckout(JNIEnv *env, jclass cls,
	jint handle, jint nFiles, jstring file, jstring comment, jint flags)
{
	(void)cls; (void)flags;
	struct context *c;
	char rel[PATHLEN], p[PATHLEN], *text = NULL;
	pthread_mutex_lock(&g_lock);
	int rc = file_op(env, handle, nFiles, file, &c, rel);
	if (rc == 0 && latest_version(c, rel) == 0)
		rc = E_NOT_IN_REPO;
	if (rc == 0) {
		text = stub_jstr(env, comment);
		pathf(p, "%s/%s" SUFFIX "/checkout", c->repo, rel);
		if (is_file(p))
			rc = E_CHECKED_OUT;
		else if ((rc = get_file(c, rel)) == 0)
			rc = write_note(p, c->user, text ? text : "", CHECKOUT_COMMENT_LEN);
	}
	pthread_mutex_unlock(&g_lock);
	free(text);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_velbetia_core_scci_SourceControlSession_SccCheckin(JNIEnv *env, jclass cls,
	jint handle, jint nFiles, jstring file, jstring comment, jint flags)
{
	(void)cls; (void)flags;
	struct context *c;
	char rel[PATHLEN], work[PATHLEN], p[PATHLEN], holder[256], *text = NULL;
	pthread_mutex_lock(&g_lock);
	int rc = file_op(env, handle, nFiles, file, &c, rel);
	if (rc == 0 && latest_version(c, rel) == 0)
		rc = E_NOT_IN_REPO;
	if (rc == 0) {
		text = stub_jstr(env, comment);
		pathf(p, "%s/%s" SUFFIX "/checkout", c->repo, rel);
		working_path(c, rel, work);
		if (read_first_line(p, holder, sizeof holder) != 0 || strcmp(holder, c->user) != 0)
			rc = E_NOT_CHECKED_OUT;
		else if (!is_file(work))
			rc = E_NO_WORKING_FILE;
		else {
			int n = latest_version(c, rel) + 1;
			char v[PATHLEN];
			version_path(c, rel, n, ".log", v);
			if ((rc = write_note(v, c->user, text ? text : "", COMMENT_LEN)) == 0) {
				version_path(c, rel, n, "", v);
				if ((rc = copy_file(work, v)) == 0 && remove(p) != 0)
					rc = E_IO;
			}
		}
	}
	pthread_mutex_unlock(&g_lock);
	free(text);
	return rc;
}
