/*
 * Stand-in for perfBexScannerBridge, the reader of compiled script (bex) files behind
 * bexfile.BexFileScanner.
 *
 * The compiled format can't be had here, so this reads a plain text form of the same content,
 * one statement a line; blank lines and lines starting with '#' are skipped:
 *
 *   benchmark NAME            the benchmark name (the rest of the line)
 *   bexid N                   the file's bex id, a whole number, at most BEX_CORE_ID
 *   usergroup NAME            starts a user group (the rest of the line)
 *   transaction NAME COUNT    adds a transaction to the last user group; COUNT is a whole
 *                             number, "begin" or "end" (the last word; NAME is what comes before)
 *
 * benchmark and bexid are required; a later one replaces an earlier one. A count of 0 or more is
 * passed on as given, begin as -1, end as -2 and a negative number as written (Transaction reads
 * negative counts as types). Errors throw BexFileException with the file and line number.
 *
 * Left out: the binary format itself and everything in it beyond these four kinds of statement.
 * Names are passed to Java as they are in the file, so the file should be UTF-8.
 */
#include <errno.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jni.h>
#include "stub_status.h"

/* the highest bex id this reader takes (getCurrentCoreBexId) */
#define BEX_CORE_ID 5

#define EXC_CLASS "com/velbetia/core/bexfile/BexFileException"
#define TRA_CLASS "com/velbetia/core/bexfile/Transaction"

struct tra { char *name; int count; };
struct group { char *name; struct tra *tras; int ntras; };
struct bex {
	char *benchmark;
	int bexid, has_bexid;
	struct group *groups;
	int ngroups;
};

/* the one file read by readBex and its cursors */
static struct bex g_bex;
static int g_loaded;
static int g_group = -1;   /* index of the user group last returned */
static int g_tra = -1;     /* index of the transaction last returned in it */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static void bex_free(struct bex *b)
{
	for (int i = 0; i < b->ngroups; i++) {
		for (int j = 0; j < b->groups[i].ntras; j++)
			free(b->groups[i].tras[j].name);
		free(b->groups[i].tras);
		free(b->groups[i].name);
	}
	free(b->groups);
	free(b->benchmark);
	memset(b, 0, sizeof *b);
}

static char *trim(char *s)
{
	while (*s == ' ' || *s == '\t')
		s++;
	size_t n = strlen(s);
	while (n > 0 && strchr(" \t\r\n", s[n - 1]))
		s[--n] = '\0';
	return s;
}

/* Parses a whole number into *out; 0 on success. */
static int parse_int(const char *s, int *out)
{
	char *end;
	errno = 0;
	long v = strtol(s, &end, 10);
	if (*s == '\0' || *end != '\0' || errno != 0 || v < INT_MIN || v > INT_MAX)
		return -1;
	*out = (int)v;
	return 0;
}

/* Handles one non-blank, non-comment line; on error writes what went wrong to err. */
static int parse_line(struct bex *b, char *line, char *err, size_t errsz)
{
	char *kw = line, *rest = line + strcspn(line, " \t");
	if (*rest != '\0')
		*rest++ = '\0';
	rest = trim(rest);

	if (strcmp(kw, "benchmark") == 0) {
		if (*rest == '\0') {
			snprintf(err, errsz, "benchmark without a name");
			return -1;
		}
		free(b->benchmark);
		b->benchmark = strdup(rest);
	} else if (strcmp(kw, "bexid") == 0) {
		if (parse_int(rest, &b->bexid) != 0) {
			snprintf(err, errsz, "bexid '%s' is not a whole number", rest);
			return -1;
		}
		if (b->bexid > BEX_CORE_ID) {
			snprintf(err, errsz, "bexid %d is newer than the highest this reader takes (%d)",
			         b->bexid, BEX_CORE_ID);
			return -1;
		}
		b->has_bexid = 1;
	} else if (strcmp(kw, "usergroup") == 0) {
		if (*rest == '\0') {
			snprintf(err, errsz, "usergroup without a name");
			return -1;
		}
		struct group *g = realloc(b->groups, (b->ngroups + 1) * sizeof *g);
		if (g == NULL) {
			snprintf(err, errsz, "out of memory");
			return -1;
		}
		b->groups = g;
		g[b->ngroups].name = strdup(rest);
		g[b->ngroups].tras = NULL;
		g[b->ngroups].ntras = 0;
		b->ngroups++;
	} else if (strcmp(kw, "transaction") == 0) {
		if (b->ngroups == 0) {
			snprintf(err, errsz, "transaction before any usergroup");
			return -1;
		}
		char *sp = strrchr(rest, ' '), *tab = strrchr(rest, '\t');
		if (tab > sp)
			sp = tab;
		if (sp == NULL) {
			snprintf(err, errsz, "transaction needs a name and a count");
			return -1;
		}
		*sp = '\0';
		char *name = trim(rest), *cnt = sp + 1;
		int count;
		if (strcmp(cnt, "begin") == 0)
			count = -1;
		else if (strcmp(cnt, "end") == 0)
			count = -2;
		else if (parse_int(cnt, &count) != 0) {
			snprintf(err, errsz, "count '%s' of transaction %s is neither a whole number nor begin/end",
			         cnt, name);
			return -1;
		}
		struct group *g = &b->groups[b->ngroups - 1];
		struct tra *t = realloc(g->tras, (g->ntras + 1) * sizeof *t);
		if (t == NULL) {
			snprintf(err, errsz, "out of memory");
			return -1;
		}
		g->tras = t;
		t[g->ntras].name = strdup(name);
		t[g->ntras].count = count;
		g->ntras++;
	} else {
		snprintf(err, errsz, "unknown statement '%s'", kw);
		return -1;
	}
	return 0;
}

/* Reads path into b (zeroed first); on error frees b, writes the message to err and returns -1. */
static int bex_read(const char *path, struct bex *b, char *err, size_t errsz)
{
	char what[512];
	memset(b, 0, sizeof *b);
	FILE *f = fopen(path, "r");
	if (f == NULL) {
		snprintf(err, errsz, "cannot open bex file %s: %s", path, strerror(errno));
		return -1;
	}
	char *line = NULL;
	size_t cap = 0;
	int lineno = 0, rc = 0;
	while (getline(&line, &cap, f) != -1) {
		lineno++;
		char *s = trim(line);
		if (*s == '\0' || *s == '#')
			continue;
		if (parse_line(b, s, what, sizeof what) != 0) {
			snprintf(err, errsz, "%s:%d: %s", path, lineno, what);
			rc = -1;
			break;
		}
	}
	if (rc == 0 && ferror(f)) {
		snprintf(err, errsz, "cannot read bex file %s: %s", path, strerror(errno));
		rc = -1;
	}
	free(line);
	fclose(f);
	if (rc == 0 && b->benchmark == NULL) {
		snprintf(err, errsz, "%s: no benchmark line", path);
		rc = -1;
	}
	if (rc == 0 && !b->has_bexid) {
		snprintf(err, errsz, "%s: no bexid line", path);
		rc = -1;
	}
	if (rc != 0)
		bex_free(b);
	return rc;
}

static const char *count_text(int count, char *buf, size_t sz)
{
	if (count == -1)
		return "begin";
	if (count == -2)
		return "end";
	snprintf(buf, sz, "%d", count);
	return buf;
}

JNIEXPORT void JNICALL Java_com_velbetia_core_bexfile_BexFileScanner_readBex(JNIEnv *env, jclass cls, jstring jname)
{
	(void)cls;
	if (jname == NULL) {
		stub_throw(env, EXC_CLASS, 0, "no bex file name given");
		return;
	}
	const char *path = (*env)->GetStringUTFChars(env, jname, NULL);
	if (path == NULL)
		return;
	char err[1024];
	struct bex b;
	int rc = bex_read(path, &b, err, sizeof err);
	(*env)->ReleaseStringUTFChars(env, jname, path);
	if (rc != 0) {
		stub_throw(env, EXC_CLASS, 0, "%s", err);
		return;
	}
	pthread_mutex_lock(&g_lock);
	bex_free(&g_bex);
	g_bex = b;
	g_loaded = 1;
	g_group = g_tra = -1;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_velbetia_core_bexfile_BexFileScanner_freeBex(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	bex_free(&g_bex);
	g_loaded = 0;
	g_group = g_tra = -1;
	pthread_mutex_unlock(&g_lock);
}

/* Moves the group cursor to index i and returns that group's name, or null past the end. */
static jstring group_at(JNIEnv *env, int i)
{
	jstring r = NULL;
	pthread_mutex_lock(&g_lock);
	if (g_loaded && i >= 0 && i < g_bex.ngroups) {
		g_group = i;
		r = (*env)->NewStringUTF(env, g_bex.groups[i].name);
	} else if (g_loaded) {
		g_group = g_bex.ngroups;
	}
	g_tra = -1;
	pthread_mutex_unlock(&g_lock);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_velbetia_core_bexfile_BexFileScanner_getFirstUserGroup(JNIEnv *env, jclass cls)
{
	(void)cls;
	return group_at(env, 0);
}

JNIEXPORT jstring JNICALL Java_com_velbetia_core_bexfile_BexFileScanner_getNextUserGroup(JNIEnv *env, jclass cls)
{
	(void)cls;
	pthread_mutex_lock(&g_lock);
	int next = g_group < 0 ? -1 : g_group + 1;   /* Next before First ends at once */
	pthread_mutex_unlock(&g_lock);
	return group_at(env, next);
}

/* Moves the transaction cursor to index i of the current group; builds that Transaction, or null. */
static jobject tra_at(JNIEnv *env, int i)
{
	char *name = NULL;
	int count = 0;
	pthread_mutex_lock(&g_lock);
	if (g_loaded && g_group >= 0 && g_group < g_bex.ngroups && i >= 0) {
		struct group *g = &g_bex.groups[g_group];
		g_tra = i < g->ntras ? i : g->ntras;
		if (i < g->ntras) {
			name = strdup(g->tras[i].name);
			count = g->tras[i].count;
		}
	}
	pthread_mutex_unlock(&g_lock);
	if (name == NULL)
		return NULL;
	jobject r = NULL;
	jclass c = (*env)->FindClass(env, TRA_CLASS);
	jmethodID ctor = c ? (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;I)V") : NULL;
	jstring jname = ctor ? (*env)->NewStringUTF(env, name) : NULL;
	if (jname != NULL)
		r = (*env)->NewObject(env, c, ctor, jname, (jint)count);
	free(name);
	return r;
}

JNIEXPORT jobject JNICALL Java_com_velbetia_core_bexfile_BexFileScanner_getFirstTraCall(JNIEnv *env, jclass cls)
{
	(void)cls;
	return tra_at(env, 0);
}

JNIEXPORT jobject JNICALL Java_com_velbetia_core_bexfile_BexFileScanner_getNextTraCall(JNIEnv *env, jclass cls)
{
	(void)cls;
	pthread_mutex_lock(&g_lock);
	int next = g_tra < 0 ? -1 : g_tra + 1;
	pthread_mutex_unlock(&g_lock);
	return tra_at(env, next);
}

JNIEXPORT jstring JNICALL Java_com_velbetia_core_bexfile_BexFileScanner_getBenchmarkName(JNIEnv *env, jclass cls)
{
	(void)cls;
	jstring r = NULL;
	pthread_mutex_lock(&g_lock);
	if (g_loaded)
		r = (*env)->NewStringUTF(env, g_bex.benchmark);
	pthread_mutex_unlock(&g_lock);
	return r;
}

JNIEXPORT jint JNICALL Java_com_velbetia_core_bexfile_BexFileScanner_getBexId(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	int id = g_loaded ? g_bex.bexid : 0;
	pthread_mutex_unlock(&g_lock);
	return id;
}

JNIEXPORT jint JNICALL Java_com_velbetia_core_bexfile_BexFileScanner_getCurrentCoreBexId(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	return BEX_CORE_ID;
}

/* Reads the file on its own, apart from readBex's state, and prints what it holds or the error. */
JNIEXPORT void JNICALL Java_com_velbetia_core_bexfile_BexFileScanner_testBexFileScanner(JNIEnv *env, jclass cls, jstring jname)
{
	(void)cls;
	if (jname == NULL) {
		printf("bex scanner test: no file name given\n");
		fflush(stdout);
		return;
	}
	const char *path = (*env)->GetStringUTFChars(env, jname, NULL);
	if (path == NULL)
		return;
	char err[1024], num[16];
	struct bex b;
	if (bex_read(path, &b, err, sizeof err) != 0) {
		printf("bex scanner test: error: %s\n", err);
	} else {
		printf("bex scanner test: %s\n", path);
		printf("  benchmark: %s\n  bexid: %d\n", b.benchmark, b.bexid);
		for (int i = 0; i < b.ngroups; i++) {
			struct group *g = &b.groups[i];
			printf("  usergroup %s (%d transaction%s)\n", g->name, g->ntras, g->ntras == 1 ? "" : "s");
			for (int j = 0; j < g->ntras; j++)
				printf("    %s %s\n", g->tras[j].name, count_text(g->tras[j].count, num, sizeof num));
		}
		bex_free(&b);
	}
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, jname, path);
}
