/*
 * Stand-in for perfPrjFileBridge, the project-file engine behind projectfile.Projectfile and its
 * parts (Agent, Attribute, BdlScript, Workload, WLUsergroup, Profile, Bandwidth).
 *
 * What it does instead: a small project store. Each open project lives in memory as a list of
 * parts (agents, scripts, attributes, data files, workloads, profiles, workload usergroups); the
 * project and each part carry a list of typed settings (string, int, bool, double, string array,
 * bool array) under their names. prjfSave/prjfSaveAs write the whole project to a plain text file
 * of this stand-in's own format and prjfOpen reads it back. Every project and part has a nonzero
 * int handle from one table shared by all projects; handles are never reused, so a stale one
 * (closed project, deleted part) is recognized and throws ProjectfileException. One mutex guards
 * the store, since Projectfile.finalize closes from the finalizer thread.
 *
 * File format: JNI's modified UTF-8 text (a character beyond U+FFFF is two 3-byte halves), one
 * record a line, fields separated by one TAB; inside a field a backslash, TAB, CR and newline are
 * written \\, \t, \r and \n.
 *   VPRJ <version>                  first line, version 1
 *   S <name> <type> <value>...      a setting of the object last opened (at first the project)
 *   O <kind> <name> [^]             a part: agent, script, attribute, datafile, workload, profile
 *                                   or wlusergroup; "^" marks a part owned by the last part
 *                                   without "^" (a workload's usergroups follow their workload)
 *   A <name> <type> <value>...      an entry of the part's second list (a workload usergroup's
 *                                   agent associations: agent name -> users)
 *   M <slot> <kind> <name>          a selected part: 0 current and 1 active workload, 2 current
 *                                   and 3 active profile
 * Types: s string, i int, b bool (0/1), d double (%.17g), sa string array and ba bool array (one
 * field an element). The project keeps its settings under their Java names (ProjectName,
 * RESULTS_Option_..., Workflow_..., the system settings REPOSITORY_Actual, DIRECTORY_Data,
 * GenerateVuOutputFile) and License/LicenseVersion; a script keeps "Usergroups" (sa); an
 * attribute Type, Value, Default, Low, High (typed by the attribute's type; bounds of string and
 * boolean attributes are ints), Description and Encrypted; an agent its settings by name.
 * A new project's ProjectName is its file's base name without extension, its ProjectType
 * PROJECT_TYPE_BusinessTransaction; ProjectFileVersion ("1"), BuildNumber and BuildInfo are set
 * when the project is created. Unset settings read "", false or 0.
 * A new profile (added or default) has the high-speed bandwidth, latency 0 and packet drop "0".
 *
 * Constants (prjfInitStaticFields): each int group is numbered 1, 2, ... : PROJ_CONFIG_*,
 * Workload.WORKLOAD_* and Profile.PROFSetting_* (in declaration order, from the table below, so
 * each _First/_Last pair brackets its group) by name; PROJECT_TYPE_*, ProjectType_* and
 * WORKFLOW_STATUS_* in the order reflection lists them. Attribute.NAME_* are "Byte4", "String",
 * "Bool" and "Real8"; Bandwidth.BANDWIDTH_* get the names in bw_names below.
 *
 * prjfSetDefaultSettings(config) sets the RESULTS_Option_* settings from this table:
 *   config            TimeSeries Repository Autostart CustomTmpl Online Baseline TrueLogOnError
 *   TRYSCRIPT             no        no        no         no       yes     no          2
 *   BASELINE              yes       yes       yes        no       yes     yes         1
 *   MONITOR               yes       no        yes        no       yes     no          0
 *   SINGLE_USER           no        no        no         no       yes     no          1
 *   UNATTENDED_TEST       yes       yes       no         no       no      no          0
 * (TimeSeries = GenerateTimeSeriesData, Repository = WriteToRepository, Autostart =
 * AutostartMonitoring, CustomTmpl = UseCustomMonitoringTemplate, Online = OnlinePerformanceData,
 * Baseline = GenerateBaselineReport; TrueLogOnError 0 never, 1 on error, 2 always.)
 *
 * Left out: prjfDeleteAllWLUsergroups (nothing calls it); locking files by host and user (the
 * LOCKED_* settings are plain data); encrypting "encrypted" attributes (only the flag is kept);
 * license info is data kept in the file, nothing checks it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "stub_status.h"

#define PRJF_EXC "com/velbetia/core/projectfile/ProjectfileException"
#define NATIVE(ret, n, ...) \
	JNIEXPORT ret JNICALL Java_com_velbetia_core_projectfile_Projectfile_##n(JNIEnv *env, jobject self, __VA_ARGS__)
#define LOCK pthread_mutex_lock(&g_mu)
#define UNLOCK pthread_mutex_unlock(&g_mu)

/* ---- typed settings ---------------------------------------------------------------------- */

enum { T_NONE, T_STR, T_INT, T_BOOL, T_DBL, T_STRARR, T_BOOLARR, T_COUNT };
static const char *const type_tag[T_COUNT] = { "", "s", "i", "b", "d", "sa", "ba" };

typedef struct setting {
	char *name;
	int type;
	char *s;               /* T_STR */
	int i;                 /* T_INT, T_BOOL (0/1) */
	double d;              /* T_DBL */
	int n;                 /* element count of sa / ba */
	char **sa;             /* T_STRARR */
	unsigned char *ba;     /* T_BOOLARR */
	struct setting *next;  /* in the order first set */
} setting;
typedef struct { setting *first; } settings;

static void *xcalloc(size_t n, size_t size)
{
	void *p = calloc(n ? n : 1, size);
	if (p == NULL)
		abort();
	return p;
}

static char *xstrdup(const char *s)
{
	char *r = strdup(s ? s : "");
	if (r == NULL)
		abort();
	return r;
}

static void st_clear(setting *e)
{
	for (int k = 0; e->sa && k < e->n; k++)
		free(e->sa[k]);
	free(e->s);
	free(e->sa);
	free(e->ba);
	e->s = NULL, e->sa = NULL, e->ba = NULL;
	e->n = e->i = 0, e->d = 0, e->type = T_NONE;
}

static setting *st_find(settings *l, const char *name)
{
	for (setting *e = l->first; e; e = e->next)
		if (strcmp(e->name, name) == 0)
			return e;
	return NULL;
}

/* The entry for name, emptied and given type (created at the end of the list if new). */
static setting *st_put(settings *l, const char *name, int type)
{
	setting *e = st_find(l, name), **tail;
	if (e)
		st_clear(e);
	else {
		e = xcalloc(1, sizeof *e);
		e->name = xstrdup(name);
		for (tail = &l->first; *tail; tail = &(*tail)->next)
			;
		*tail = e;
	}
	e->type = type;
	return e;
}

static void st_str(settings *l, const char *k, const char *v) { st_put(l, k, T_STR)->s = xstrdup(v); }
static void st_int(settings *l, const char *k, int v) { st_put(l, k, T_INT)->i = v; }
static void st_bool(settings *l, const char *k, int v) { st_put(l, k, T_BOOL)->i = v != 0; }
static void st_dbl(settings *l, const char *k, double v) { st_put(l, k, T_DBL)->d = v; }

static void st_strarr(settings *l, const char *k, char *const *v, int n)
{
	setting *e = st_put(l, k, T_STRARR);
	e->sa = xcalloc(n, sizeof *e->sa);
	for (e->n = 0; e->n < n; e->n++)
		e->sa[e->n] = xstrdup(v[e->n]);
}

static void st_boolarr(settings *l, const char *k, const unsigned char *v, int n)
{
	setting *e = st_put(l, k, T_BOOLARR);
	e->ba = xcalloc(n, 1);
	for (e->n = 0; e->n < n; e->n++)
		e->ba[e->n] = v[e->n] != 0;
}

/* Whether string array k holds v. */
static int st_strhas(settings *l, const char *k, const char *v)
{
	setting *e = st_find(l, k);
	for (int j = 0; e && e->type == T_STRARR && j < e->n; j++)
		if (strcmp(e->sa[j], v) == 0)
			return 1;
	return 0;
}

/* Appends v to string array k (made if missing), unless it is there already. */
static void st_stradd(settings *l, const char *k, const char *v)
{
	setting *e = st_find(l, k);
	if (st_strhas(l, k, v))
		return;
	if (e == NULL || e->type != T_STRARR)
		e = st_put(l, k, T_STRARR);
	e->sa = realloc(e->sa, (e->n + 1) * sizeof *e->sa);
	if (e->sa == NULL)
		abort();
	e->sa[e->n++] = xstrdup(v);
}

/* Sets in l a copy of src (same name, type and value). */
static void st_copy1(settings *l, const setting *src)
{
	switch (src->type) {
	case T_STR: st_str(l, src->name, src->s); break;
	case T_INT: st_int(l, src->name, src->i); break;
	case T_BOOL: st_bool(l, src->name, src->i); break;
	case T_DBL: st_dbl(l, src->name, src->d); break;
	case T_STRARR: st_strarr(l, src->name, src->sa, src->n); break;
	case T_BOOLARR: st_boolarr(l, src->name, src->ba, src->n); break;
	}
}

static inline void st_copy(settings *dst, const settings *src)
{
	for (const setting *e = src->first; e; e = e->next)
		st_copy1(dst, e);
}

static void st_del(settings *l, const char *k)
{
	for (setting **pp = &l->first; *pp; pp = &(*pp)->next)
		if (strcmp((*pp)->name, k) == 0) {
			setting *e = *pp;
			*pp = e->next;
			st_clear(e);
			free(e->name);
			free(e);
			return;
		}
}

static void st_free(settings *l)
{
	while (l->first)
		st_del(l, l->first->name);
}

/* Readers: unset (or of another type) reads "", 0, false, 0.0. */
static const char *gt_str(settings *l, const char *k)
{
	setting *e = st_find(l, k);
	return e && e->type == T_STR ? e->s : "";
}

static int gt_int(settings *l, const char *k)
{
	setting *e = st_find(l, k);
	return e && (e->type == T_INT || e->type == T_BOOL) ? e->i : 0;
}

/* ---- the store: projects, parts and handles --------------------------------------------- */

enum { K_FREE, K_PROJECT, K_AGENT, K_SCRIPT, K_ATTRIBUTE, K_DATAFILE, K_WORKLOAD, K_PROFILE,
	K_WLUSERGROUP, K_COUNT };
static const char *const kind_name[K_COUNT] = { "", "project", "agent", "script", "attribute",
	"datafile", "workload", "profile", "wlusergroup" };

typedef struct project project;
typedef struct part {
	int handle, kind;
	char *name;
	project *prj;
	struct part *owner;    /* a workload usergroup's workload; NULL for the others */
	settings set;          /* the part's settings */
	settings sub;          /* second list: a workload usergroup's agent associations */
	struct part *next;     /* in the project's list, in the order added */
} part;

enum { MARK_CUR_WL, MARK_ACT_WL, MARK_CUR_PROF, MARK_ACT_PROF, MARK_COUNT };
static const int mark_kind[MARK_COUNT] = { K_WORKLOAD, K_WORKLOAD, K_PROFILE, K_PROFILE };

struct project {
	part self;             /* kind K_PROJECT: the project's handle and settings */
	char *file;            /* file name, "" for none */
	part *parts;
	part *mark[MARK_COUNT];
};

static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static part **g_handles;   /* indexed by handle; NULL once freed */
static int g_next = 1, g_cap;

static void handle_new(part *x)
{
	if (g_next >= g_cap) {
		g_cap = g_cap ? 2 * g_cap : 256;
		g_handles = realloc(g_handles, g_cap * sizeof *g_handles);
		if (g_handles == NULL)
			abort();
	}
	g_handles[g_next] = x;
	x->handle = g_next++;
}

static part *handle_part(int h, int kind)
{
	part *x = h > 0 && h < g_next ? g_handles[h] : NULL;
	return x && x->kind == kind ? x : NULL;
}

static void perr(JNIEnv *env, const char *fmt, ...)
{
	char msg[900];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(msg, sizeof msg, fmt, ap);
	va_end(ap);
	if (!(*env)->ExceptionCheck(env))
		stub_throw(env, PRJF_EXC, 0, "%s", msg);
}

/* The part of that kind with handle h, or NULL with ProjectfileException thrown. */
static part *part_get(JNIEnv *env, jint h, int kind)
{
	part *x = handle_part(h, kind);
	if (x == NULL)
		perr(env, "no open %s with handle %d", kind_name[kind], (int)h);
	return x;
}

static project *prj_get(JNIEnv *env, jint h)
{
	part *x = part_get(env, h, K_PROJECT);
	return x ? x->prj : NULL;
}

static part *prj_part(JNIEnv *env, jint h)
{
	return part_get(env, h, K_PROJECT);
}

/* First part of that kind and name, or NULL. */
static part *part_find(project *p, int kind, const char *name)
{
	for (part *x = p->parts; x; x = x->next)
		if (x->kind == kind && strcmp(x->name, name) == 0)
			return x;
	return NULL;
}

/* First part of that kind, or NULL. */
static part *part_first(project *p, int kind)
{
	for (part *x = p->parts; x; x = x->next)
		if (x->kind == kind)
			return x;
	return NULL;
}

static int part_count(project *p, int kind)
{
	int n = 0;
	for (part *x = p->parts; x; x = x->next)
		n += x->kind == kind;
	return n;
}

/* Appends a new part with a new handle. */
static part *part_add(project *p, int kind, const char *name, part *owner)
{
	part *x = xcalloc(1, sizeof *x), **tail;
	x->kind = kind;
	x->name = xstrdup(name);
	x->prj = p;
	x->owner = owner;
	handle_new(x);
	for (tail = &p->parts; *tail; tail = &(*tail)->next)
		;
	*tail = x;
	return x;
}

/* Unlinks and frees a part, its handle, the parts it owns; clears marks on it. */
static void part_free(part *x)
{
	project *p = x->prj;
	for (part *q = p->parts, *nx; q; q = nx) {
		nx = q->next;
		if (q->owner == x)
			part_free(q);
	}
	for (part **pp = &p->parts; *pp; pp = &(*pp)->next)
		if (*pp == x) {
			*pp = x->next;
			break;
		}
	for (int m = 0; m < MARK_COUNT; m++)
		if (p->mark[m] == x)
			p->mark[m] = NULL;
	g_handles[x->handle] = NULL;
	st_free(&x->set);
	st_free(&x->sub);
	free(x->name);
	free(x);
}

static project *prj_create(const char *file)
{
	project *p = xcalloc(1, sizeof *p);
	p->self.kind = K_PROJECT;
	p->self.name = xstrdup("");
	p->self.prj = p;
	p->file = xstrdup(file);
	handle_new(&p->self);
	return p;
}

static void prj_destroy(project *p)
{
	while (p->parts)
		part_free(p->parts);
	g_handles[p->self.handle] = NULL;
	st_free(&p->self.set);
	free(p->self.name);
	free(p->file);
	free(p);
}

/* ---- JNI helpers ------------------------------------------------------------------------- */

/* A copy of a Java string ("" for null), kept until eight later calls (call under the lock). */
static const char *js(JNIEnv *env, jstring s)
{
	static char *ring[8];
	static int pos;
	pos = (pos + 1) % 8;
	free(ring[pos]);
	ring[pos] = stub_jstr(env, s);
	return ring[pos] ? ring[pos] : "";
}

static jstring jout(JNIEnv *env, const char *s)
{
	return (*env)->NewStringUTF(env, s ? s : "");
}

static jobjectArray jstrings(JNIEnv *env, char *const *v, int n)
{
	jclass sc = (*env)->FindClass(env, "java/lang/String");
	jobjectArray a = sc ? (*env)->NewObjectArray(env, n, sc, NULL) : NULL;
	for (int k = 0; a && k < n; k++) {
		jstring s = jout(env, v[k]);
		(*env)->SetObjectArrayElement(env, a, k, s);
		(*env)->DeleteLocalRef(env, s);
	}
	return a;
}

/* The handles of a project's parts of one kind (owned by owner when owner is not NULL). */
static jintArray jhandles(JNIEnv *env, project *p, int kind, part *owner)
{
	int n = 0;
	for (part *x = p->parts; x; x = x->next)
		n += x->kind == kind && (!owner || x->owner == owner);
	jint *v = xcalloc(n, sizeof *v);
	n = 0;
	for (part *x = p->parts; x; x = x->next)
		if (x->kind == kind && (!owner || x->owner == owner))
			v[n++] = x->handle;
	jintArray a = (*env)->NewIntArray(env, n);
	if (a)
		(*env)->SetIntArrayRegion(env, a, 0, n, v);
	free(v);
	return a;
}

/* Typed read and write of one setting, for the macros below. */
static jstring rd_str(JNIEnv *env, settings *l, const char *k) { return jout(env, gt_str(l, k)); }
static jint rd_int(JNIEnv *env, settings *l, const char *k) { return gt_int(l, k); }
static jboolean rd_bool(JNIEnv *env, settings *l, const char *k) { return gt_int(l, k) != 0; }
static void wr_str(JNIEnv *env, settings *l, const char *k, jstring v) { st_str(l, k, js(env, v)); }
static void wr_int(JNIEnv *env, settings *l, const char *k, jint v) { st_int(l, k, v); }
static void wr_bool(JNIEnv *env, settings *l, const char *k, jboolean v) { st_bool(l, k, v); }

/*
 * One native reading or writing setting key of the part that FIND yields (FIND throws and yields
 * NULL for a bad handle); the trailing arguments are the native's parameters (the value of a
 * setter is "v", after them). RD is rd_str/rd_int/rd_bool, WR is wr_str/wr_int/wr_bool.
 */
#define DEF_GET(jt, fn, key, FIND, RD, ...) \
	NATIVE(jt, fn, __VA_ARGS__) { jt r = 0; LOCK; part *o = FIND; if (o) r = RD(env, &o->set, key); UNLOCK; return r; }
#define DEF_SET(vt, fn, key, FIND, WR, ...) \
	NATIVE(void, fn, __VA_ARGS__, vt v) { LOCK; part *o = FIND; if (o) WR(env, &o->set, key, v); UNLOCK; }

/* ---- save and load ------------------------------------------------------------------------ */

static void put_field(FILE *f, const char *s)
{
	fputc('\t', f);
	for (; *s; s++)
		switch (*s) {
		case '\\': fputs("\\\\", f); break;
		case '\t': fputs("\\t", f); break;
		case '\n': fputs("\\n", f); break;
		case '\r': fputs("\\r", f); break;
		default: fputc(*s, f);
		}
}

static void put_settings(FILE *f, const char *tag, settings *l)
{
	char buf[40];
	for (setting *e = l->first; e; e = e->next) {
		fputs(tag, f);
		put_field(f, e->name);
		put_field(f, type_tag[e->type]);
		switch (e->type) {
		case T_STR: put_field(f, e->s); break;
		case T_INT: case T_BOOL: fprintf(f, "\t%d", e->i); break;
		case T_DBL: snprintf(buf, sizeof buf, "%.17g", e->d); put_field(f, buf); break;
		case T_STRARR: for (int k = 0; k < e->n; k++) put_field(f, e->sa[k]); break;
		case T_BOOLARR: for (int k = 0; k < e->n; k++) fprintf(f, "\t%d", e->ba[k]); break;
		}
		fputc('\n', f);
	}
}

static void put_part(FILE *f, part *x)
{
	fputs("O", f);
	put_field(f, kind_name[x->kind]);
	put_field(f, x->name);
	fputs(x->owner ? "\t^\n" : "\n", f);
	put_settings(f, "S", &x->set);
	put_settings(f, "A", &x->sub);
}

/* Writes the project to file; 0 when it can't. */
static int prj_write(project *p, const char *file)
{
	FILE *f = *file ? fopen(file, "w") : NULL;
	if (f == NULL)
		return 0;
	fputs("VPRJ\t1\n", f);
	put_settings(f, "S", &p->self.set);
	for (part *x = p->parts; x; x = x->next)
		if (x->owner == NULL) {
			put_part(f, x);
			for (part *y = p->parts; y; y = y->next)
				if (y->owner == x)
					put_part(f, y);
		}
	for (int m = 0; m < MARK_COUNT; m++)
		if (p->mark[m]) {
			fprintf(f, "M\t%d", m);
			put_field(f, kind_name[p->mark[m]->kind]);
			put_field(f, p->mark[m]->name);
			fputc('\n', f);
		}
	int bad = ferror(f);
	return (fclose(f) == 0) & !bad;
}

/* Splits a line into TAB-separated, unescaped fields (in place); returns the count. */
static int split(char *line, char ***out)
{
	int n = 1;
	for (char *c = line; *c; c++)
		n += *c == '\t';
	char **fld = xcalloc(n, sizeof *fld);
	n = 0;
	fld[n++] = line;
	char *w = line;
	for (char *c = line; *c; c++) {
		if (*c == '\t') {
			*w++ = 0;
			fld[n++] = w;
		} else if (*c == '\\' && c[1]) {
			c++;
			*w++ = *c == 't' ? '\t' : *c == 'n' ? '\n' : *c == 'r' ? '\r' : *c;
		} else
			*w++ = *c;
	}
	*w = 0;
	*out = fld;
	return n;
}

static int find_word(const char *const *words, int n, const char *w)
{
	for (int k = 1; k < n; k++)
		if (strcmp(words[k], w) == 0)
			return k;
	return 0;
}

static int parse_int(const char *s, int *v)
{
	char *end;
	long l = strtol(s, &end, 10);
	*v = (int)l;
	return *s && *end == 0 && l == (int)l;
}

/* One S or A record (f[1] name, f[2] type, values after) into l; 0 when malformed. */
static int parse_setting(settings *l, char **f, int n)
{
	int t = n >= 3 ? find_word(type_tag, T_COUNT, f[2]) : 0, v, ok = 1;
	char *end;
	if (t == T_STR || t == T_INT || t == T_BOOL || t == T_DBL)
		if (n != 4)
			return 0;
	switch (t) {
	case T_STR: st_str(l, f[1], f[3]); break;
	case T_INT: if (!(ok = parse_int(f[3], &v))) break; st_int(l, f[1], v); break;
	case T_BOOL: if (!(ok = parse_int(f[3], &v) && (v == 0 || v == 1))) break; st_bool(l, f[1], v); break;
	case T_DBL: { double d = strtod(f[3], &end); if (!(ok = *f[3] && !*end)) break; st_dbl(l, f[1], d); break; }
	case T_STRARR: st_strarr(l, f[1], f + 3, n - 3); break;
	case T_BOOLARR: {
		unsigned char *b = xcalloc(n - 3, 1);
		for (int k = 3; ok && k < n; k++)
			ok = parse_int(f[k], &v) && (v == 0 || v == 1), b[k - 3] = (unsigned char)v;
		if (ok)
			st_boolarr(l, f[1], b, n - 3);
		free(b);
		break;
	}
	default: return 0;
	}
	return ok;
}

/* Reads file into the empty project p; 0 when done, -1 when unreadable, else the bad line. */
static int prj_read(project *p, const char *file)
{
	FILE *f = fopen(file, "r");
	if (f == NULL)
		return -1;
	char *line = NULL, **fld;
	size_t cap = 0;
	ssize_t len;
	int lineno = 0, bad = 0;
	part *cur = &p->self, *lastfree = NULL;
	while (!bad && (len = getline(&line, &cap, f)) >= 0) {
		lineno++;
		while (len > 0 && (line[len - 1] == '\n' || line[len - 1] == '\r'))
			line[--len] = 0;
		if (lineno > 1 && len == 0)
			continue;
		int n = split(line, &fld), k, m;
		if (lineno == 1)
			bad = !(n == 2 && strcmp(fld[0], "VPRJ") == 0 && strcmp(fld[1], "1") == 0);
		else if (strcmp(fld[0], "S") == 0 || strcmp(fld[0], "A") == 0)
			bad = !parse_setting(fld[0][0] == 'S' ? &cur->set : &cur->sub, fld, n);
		else if (strcmp(fld[0], "O") == 0 && (n == 3 || n == 4)
				&& (k = find_word(kind_name, K_COUNT, fld[1])) > K_PROJECT) {
			int owned = n == 4;
			if ((owned && (strcmp(fld[3], "^") != 0 || lastfree == NULL)))
				bad = 1;
			else
				cur = part_add(p, k, fld[2], owned ? lastfree : NULL);
			if (!owned)
				lastfree = cur;
		} else if (strcmp(fld[0], "M") == 0 && n == 4 && parse_int(fld[1], &m) && m >= 0
				&& m < MARK_COUNT && find_word(kind_name, K_COUNT, fld[2]) == mark_kind[m])
			bad = (p->mark[m] = part_find(p, mark_kind[m], fld[3])) == NULL;
		else
			bad = 1;
		free(fld);
	}
	free(line);
	fclose(f);
	return bad || lineno == 0 ? (lineno ? lineno : 1) : 0;
}

/* ---- constants ---------------------------------------------------------------------------- */

/* Profile.PROFSetting_* without the prefix, in declaration order; a word "@X" makes X the prefix
 * of the names after it. Setting id k is the k-th name (from 1). */
static const char prof_table[] =
	"@INTERNET_Option_ AcceptCookies AllowAutoRedirect ClientIpAddress FtpPassive AutoLoadImages "
	"ResponseTitleVerification HtmlVerification XmlVerification TableVerification LinkChecking "
	"DigestVerification DataVerification ResponseTextVerification ResponseAllCharacters ResponsePrintableCharacters "
	"ResponseAlphanumericCharacters RecordTitleVerification RecordDigestVerification ConnectThroughProxy "
	"ForceSecureConnection GracefulShutdown DocumentCache EmulateDnsLookup HostnameCache SimulateBehaviourForEachTransaction "
	"FirstTimeUser RevisitingUser JavaScriptSimulation ConvertUrlToForm EnableSmtpData UseCustomServerCertificate "
	"SendRootCa JavaUseSystemSettings JavaUseSystemClasspath JavaDisableCompiler JavaVerbose EnablePersistenCookiesRecording "
	"EncapsulateConcurrentPagesUsingTimers Last @INTERNET_ StandardHostAddress StandardHostPort "
	"LoginName LoginPassword UserAuthenticationName UserAuthenticationPassword Bandwidth DocumentCacheCheck "
	"ModemDownStream ModemUpStream ModemDuplex ModemCompressionRate Browser Browser_SingleThreaded "
	"Browser_KeepAliveSemantics Browser_ContentEncoding Browser_UserAgent Browser_Accept Browser_AdditionalHttpHeaders "
	"Browser_HttpVersion Browser_Http2Fallback Browser_LimitConcurrentConnects Browser_LimitConnectionsPerServer "
	"Browser_MaxConnectsPerHTTP10Server Browser_MaxConnectsPerHTTP11Server Browser_MaxTotalConnects "
	"Browser_ReplaceUserAgent Certificate SslVersion EncryptionStrength LimitConnectAttempts LimitCookies "
	"LimitDocumentCache LimitModemSimulationDelay LimitRedirections LimitShowLinesReceived LimitShowLinesSent "
	"LimitTolerance LimitDigestVerificationTolerance TimeoutConnect TimeoutSend TimeoutReceive "
	"SocksVersion WinsockBufferSize WinsockNagle @HTTP_ PageLevelAPI BrowserLevelAPI TcpipLevelAPI "
	"@INTERNET_ AssumeClientSideScripting AdvancedContextManagement FuzzyFormDetection AllowModifiedActionUrls "
	"DynamicActionUrlParsing DynamicLinkParsing DynamicUrlParsing AdditionalHttpHeaders SslServerCertificate "
	"PassPhrase SslRecorderRootCa ResponseVerificationList ProxyAddressFtp ProxyPortFtp ProxyAddressHttp "
	"ProxyPortHttp ProxyAddressHttps ProxyPortHttps ProxyAddressSocks ProxyPortSocks ProxyUsageExceptions "
	"JavaVersion JavaHome JavaClasspath JavaCommandlineOptions JavaDll @INTERVAL_ TimeSeries @MEASURE_Option_ "
	"First All Iiop CustomTimers CustomCounters PageTimer Sql Transactions WebForms Tuxedo Last "
	"@MEASURE_ DetailedPageTimers @LOGGING_Option_ First All Transactions Timers ApiCalls Data "
	"Info Warnings Errors NonPrintingCharacters HeaderReceived ResponseHeaderToClient PrintableDataReceived "
	"BinaryDataReceived HeaderSent PrintableDataSent BinaryDataSent ImagesAndApplets TcpIpConnectionInfo "
	"StoreHtmlDocuments Last HttpClientRequestHeader FunctionCalls FunctionParameters @LOGGING_ "
	"MaxRequestLines MaxResponseLines MaxRequestSize MaxResponseSize @RESULTS_Option_ First All "
	"LogFiles ErrorFiles ReportFiles OutputFiles XmlLogFiles XmlLogFilesRecord GenerateTimeSeriesData "
	"WriteToRepository GenerateTrueLogOnError StoreTrueLogMethod GenerateTrueLogOnErrorLevel ExcludeEmbeddedObjects "
	"LogLevelEmbeddedObjects Last @VU_Option_ First StressTest CancelAfterSimTime RandomWait ThinkTimeLimited "
	"ThinkTimeLimitValue RandomTransactions SmoothArrival UsePriorityBoostProcess UsePriorityBoostThread "
	"TreatTuxViewsAsBinaries CompleteTransaction CallEndTransaction CancelAfterErrorInBeginTrans "
	"Last @VU_ Timebound1 Timebound2 PriorityProcess PriorityThreadMeasure PriorityThreadWinsock "
	"@VM_Option_ First UseShmForCodeData UseShmForConstData UseShmForSqlData Last @VM_ LimitStackSize "
	"LimitSqlLen @CORBA_Option_ First Orbix OrbixWeb VisiBrokerCpp VisiBrokerJava M3Cpp M3Java "
	"Unicode ByteOriented CorbaCompliant NoLengthEncoding NullTerminated UseFragmentation Last "
	"@CORBA_ IdlFileCorbaVersion IiopPreprocessor PreProcArgs WCharSize ScriptByteOrderBigEndian "
	"LengthIndicationWChar LimitChunkSize FragmentationSize @OracleForms_Option_ First EnableHeartbeat "
	"MeasureAll Last @OracleForms_ HeartbeatFrequency Version ConnectMode SoTimeout Keystore ConnectThroughProxy "
	"ProxyAddressHttp ProxyAddressHttps ProxyPortHttp ProxyPortHttps Loglevel AdditionalProperties "
	"Measure_ConnectLogon Measure_MessageBlocks Measure_Edit Measure_Mouse Measure_Window Measure_Menu "
	"Measure_Dialog Measure_Button Measure_Alert Measure_CheckRadio Measure_List Measure_Scroller "
	"Measure_Tab Measure_Tree Measure_Key Measure_JavaContainer Measure_Lov @ScrGen_Option_ Comments "
	"CommentedFunctions GenerateIiopFunctions IncludeThinkTime SqlComment TrimSql FetchedData "
	"@ScrGen_ MinThinkTime MaxScriptLineLength MaxFetchRowsCount MaxFetchColWidth ScriptNamespace "
	"RedirectionAuthentication HttpErrors CustomSearchDetails DetailedInfoForForms CustomUrlParsingDetails "
	"MinimizeFormsDisabled MinimizeFormsExactMatch MinimizeFormsFieldMatch @ODBC_Option_ First "
	"Autocommit Reprepare PiecewiseInputRandom Last @ODBC_ DSN UserID Password Isolation SQLConcurrency "
	"SQLCursorType @DotNET_Option_ RedirectDotNet EachVirtualUserContainer EachVirtualUser @Sap_ "
	"ShowSapGui @INTERNET_ WANE_ConnectionType WANE_ServerDistance WANE_BWUnit WANE_Latency WANE_PacketDrop "
	"WANE_AgentConnectTimeout "
	;
static char *g_prof[400];             /* the names of PROFSetting ids 1 .. g_prof_count */
static int g_prof_count;              /* PROFSetting ids are 1 .. g_prof_count */
static int g_workload_models;         /* WORKLOAD_* models are 1 .. g_workload_models */
static int g_type_business;           /* PROJECT_TYPE_BusinessTransaction */

static const char *const attr_type_name[] = { "Byte4", "String", "Bool", "Real8" };

/* The names Bandwidth.BANDWIDTH_* (bw_fields below) are given. */
static const char *const bw_names[] = { "Bluetooth", "GPRS", "EDGE", "UMTS", "HSDPA", "HSPA", "LTE",
	"WLAN/WiFi", "Modem", "ISDN", "T1", "G.lite", "ADSL", "VDSL", "HDSL", "SDSL", "High speed",
	"Custom" };

/* The name of setting id (without "PROFSetting_"), or NULL when id is no PROFSetting_* value. */
static inline const char *prof_setting_name(int id)
{
	return id >= 1 && id <= g_prof_count ? g_prof[id - 1] : NULL;
}

static void prof_expand(void)
{
	char prefix[64] = "", name[128];
	for (const char *s = prof_table; *s; ) {
		int len = (int)strcspn(s, " ");
		if (*s == '@')
			snprintf(prefix, sizeof prefix, "%.*s", len - 1, s + 1);
		else if (g_prof_count < 400) {
			snprintf(name, sizeof name, "%s%.*s", prefix, len, s);
			g_prof[g_prof_count++] = xstrdup(name);
		}
		s += len + (s[len] == ' ');
	}
}

/* Sets the static fields prefix+names[k] of class cls to k+1 (strs NULL) or to strs[k]. Without
 * names, numbers every static int field whose name starts with prefix, as reflection lists them. */
static void set_fields(JNIEnv *env, const char *cls, const char *prefix, const char *const *names,
		int n, const char *const *strs)
{
	jclass c = (*env)->FindClass(env, cls);
	char f[160];
	if (c == NULL)
		return;
	if (names == NULL) {
		jclass cc = (*env)->FindClass(env, "java/lang/Class");
		jclass fc = (*env)->FindClass(env, "java/lang/reflect/Field");
		jobjectArray fields = (*env)->CallObjectMethod(env, c, (*env)->GetMethodID(env, cc,
				"getDeclaredFields", "()[Ljava/lang/reflect/Field;"));
		jmethodID getname = (*env)->GetMethodID(env, fc, "getName", "()Ljava/lang/String;");
		int count = fields ? (*env)->GetArrayLength(env, fields) : 0, v = 0;
		for (int k = 0; k < count; k++) {
			jobject fo = (*env)->GetObjectArrayElement(env, fields, k);
			snprintf(f, sizeof f, "%s", js(env, (*env)->CallObjectMethod(env, fo, getname)));
			jfieldID id = strncmp(f, prefix, strlen(prefix)) ? NULL : (*env)->GetStaticFieldID(env, c, f, "I");
			if (id)
				(*env)->SetStaticIntField(env, c, id, ++v);
			(*env)->ExceptionClear(env);
			(*env)->DeleteLocalRef(env, fo);
		}
		return;
	}
	for (int k = 0; k < n; k++) {
		snprintf(f, sizeof f, "%s%s", prefix, names[k]);
		jfieldID id = (*env)->GetStaticFieldID(env, c, f, strs ? "Ljava/lang/String;" : "I");
		if (id == NULL)
			return;
		if (strs)
			(*env)->SetStaticObjectField(env, c, id, jout(env, strs[k]));
		else
			(*env)->SetStaticIntField(env, c, id, k + 1);
	}
}

#define COUNT(a) ((int)(sizeof(a) / sizeof(a)[0]))
static const char *const config_names[] = { "TRYSCRIPT", "BASELINE", "MONITOR", "SINGLE_USER",
	"UNATTENDED_TEST" };
static const char *const wl_names[] = { "STEADYSTATE", "INCREASING", "DYNAMIC", "QUEUING",
	"MONITORING", "ALLDAY", "VERIFY", "SINGLEUSER", "MERGED" };
static const char *const bw_fields[] = { "BLUETOOTH", "GPRS", "EDGE", "UMTS", "HSDPA", "HSPA",
	"LTE", "WLAN_WIFI", "MODEM", "ISDN", "T1", "GLITE", "ADSL", "VDSL", "HDSL", "SDSL",
	"HIGHSPEED", "CUSTOM" };
static const char *const attr_fields[] = { "TBYTE4", "TSTRING", "TBOOL", "TREAL8" };

JNIEXPORT void JNICALL Java_com_velbetia_core_projectfile_Projectfile_prjfInitStaticFields(JNIEnv *env,
		jclass cls)
{
	/* Touching Workload or Bandwidth runs their static blocks, which come back here: skip. */
	static int running;
	if (running)
		return;
	running = 1;
	const char *pf = "com/velbetia/core/projectfile/Projectfile";
	set_fields(env, pf, "PROJECT_TYPE_", NULL, 0, NULL);
	set_fields(env, pf, "ProjectType_", NULL, 0, NULL);
	set_fields(env, pf, "WORKFLOW_STATUS_", NULL, 0, NULL);
	set_fields(env, pf, "PROJ_CONFIG_", config_names, COUNT(config_names), NULL);
	jfieldID bt = (*env)->GetStaticFieldID(env, cls, "PROJECT_TYPE_BusinessTransaction", "I");
	if (bt)
		g_type_business = (*env)->GetStaticIntField(env, cls, bt);
	if (g_prof_count == 0)
		prof_expand();
	set_fields(env, "com/velbetia/core/projectfile/Profile", "PROFSetting_", (const char *const *)g_prof,
			g_prof_count, NULL);
	g_workload_models = COUNT(wl_names);
	set_fields(env, "com/velbetia/core/projectfile/Workload", "WORKLOAD_", wl_names, COUNT(wl_names), NULL);
	set_fields(env, "com/velbetia/core/projectfile/Bandwidth", "BANDWIDTH_", bw_fields, COUNT(bw_fields),
			bw_names);
	set_fields(env, "com/velbetia/core/projectfile/Attribute", "NAME_", attr_fields, COUNT(attr_fields),
			attr_type_name);
	running = 0;
}

/* ---- lifecycle ---------------------------------------------------------------------------- */

NATIVE(jint, prjfNew, jstring name)
{
	LOCK;
	const char *file = js(env, name), *base = strrchr(file, '/');
	project *p = prj_create(file);
	char pname[512], info[96];
	snprintf(pname, sizeof pname, "%s", base ? base + 1 : file);
	char *dot = strrchr(pname, '.');
	if (dot && dot != pname)
		*dot = 0;
	time_t now = time(NULL);
	strftime(info, sizeof info, "project-file stand-in, created %Y-%m-%d %H:%M:%S UTC", gmtime(&now));
	st_str(&p->self.set, "ProjectName", pname);
	st_str(&p->self.set, "ProjectFileVersion", "1");
	st_str(&p->self.set, "BuildNumber", "1");
	st_str(&p->self.set, "BuildInfo", info);
	st_int(&p->self.set, "ProjectType", g_type_business);
	jint h = p->self.handle;
	UNLOCK;
	return h;
}

NATIVE(jint, prjfOpen, jstring name)
{
	LOCK;
	const char *file = js(env, name);
	project *p = prj_create(file);
	jint h = p->self.handle;
	int r = prj_read(p, file);
	if (r) {
		prj_destroy(p);
		h = 0;
		if (r < 0)
			perr(env, "cannot open project file '%s'", file);
		else
			perr(env, "project file '%s' is malformed at line %d", file, r);
	}
	UNLOCK;
	return h;
}

NATIVE(jboolean, prjfSave, jint h)
{
	LOCK;
	project *p = prj_get(env, h);
	jboolean ok = p && prj_write(p, p->file);
	UNLOCK;
	return ok;
}

NATIVE(jboolean, prjfSaveAs, jint h, jstring name)
{
	LOCK;
	project *p = prj_get(env, h);
	const char *file = js(env, name);
	jboolean ok = p && prj_write(p, file);
	if (ok) {
		free(p->file);
		p->file = xstrdup(file);
	}
	UNLOCK;
	return ok;
}

NATIVE(void, prjfClose, jint h)
{
	LOCK;
	project *p = prj_get(env, h);
	if (p)
		prj_destroy(p);
	UNLOCK;
}

/* ---- project and system settings ---------------------------------------------------------- */

#define PRJ_GET(jt, m, key, RD) DEF_GET(jt, getProjectSetting_1##m, key, prj_part(env, h), RD, jint h)
#define PRJ_SET(vt, m, key, WR) DEF_SET(vt, setProjectSetting_1##m, key, prj_part(env, h), WR, jint h)
#define PRJ_S(m, key) PRJ_GET(jstring, m, key, rd_str) PRJ_SET(jstring, m, key, wr_str)
#define PRJ_B(m, key) PRJ_GET(jboolean, m, key, rd_bool) PRJ_SET(jboolean, m, key, wr_bool)

PRJ_GET(jstring, ProjectFileVersion, "ProjectFileVersion", rd_str)
PRJ_GET(jstring, BuildNumber, "BuildNumber", rd_str)
PRJ_GET(jstring, BuildInfo, "BuildInfo", rd_str)
PRJ_GET(jint, ProjectType, "ProjectType", rd_int)
PRJ_GET(jint, RESULTS_1Option_1TrueLogOnError, "RESULTS_Option_TrueLogOnError", rd_int)
PRJ_S(ProjectName, "ProjectName")
PRJ_S(ProjectDescription, "ProjectDescription")
PRJ_S(LoadtestDescription, "LoadtestDescription")
PRJ_S(LOCKED_1HostName, "LOCKED_HostName")
PRJ_S(LOCKED_1UserName, "LOCKED_UserName")
PRJ_S(OriginalFileNameTemp, "OriginalFileNameTemp")
PRJ_S(ActualResultsDirectory, "ActualResultsDirectory")
PRJ_S(RESULTS_1CustomTemplateFile, "RESULTS_CustomTemplateFile")
PRJ_S(INTERVAL_1TimeSeries, "INTERVAL_TimeSeries")
PRJ_S(Workflow_1Status, "Workflow_Status")
PRJ_S(Workflow_1TestType, "Workflow_TestType")
PRJ_S(Workflow_1ModelScriptMethod, "Workflow_ModelScriptMethod")
PRJ_S(Workflow_1ModelScriptDialog, "Workflow_ModelScriptDialog")
PRJ_S(Workflow_1AppProfile, "Workflow_AppProfile")
PRJ_S(Workflow_1AdditionalInfo, "Workflow_AdditionalInfo")
PRJ_S(Workflow_1ScriptName, "Workflow_ScriptName")
PRJ_S(RunDebugAnimated, "RunDebugAnimated")
PRJ_B(RESULTS_1Option_1GenerateTimeSeriesData, "RESULTS_Option_GenerateTimeSeriesData")
PRJ_B(RESULTS_1Option_1WriteToRepository, "RESULTS_Option_WriteToRepository")
PRJ_B(RESULTS_1Option_1AutostartMonitoring, "RESULTS_Option_AutostartMonitoring")
PRJ_B(RESULTS_1Option_1UseCustomMonitoringTemplate, "RESULTS_Option_UseCustomMonitoringTemplate")
PRJ_B(RESULTS_1Option_1OnlinePerformanceData, "RESULTS_Option_OnlinePerformanceData")
PRJ_B(RESULTS_1Option_1GenerateBaselineReport, "RESULTS_Option_GenerateBaselineReport")

DEF_GET(jstring, getSystemSetting_1REPOSITORY_1Actual, "REPOSITORY_Actual", prj_part(env, h), rd_str, jint h)
DEF_SET(jstring, setSystemSetting_1REPOSITORY_1Actual, "REPOSITORY_Actual", prj_part(env, h), wr_str, jint h)
DEF_GET(jstring, getSystemSetting_1DIRECTORY_1Data, "DIRECTORY_Data", prj_part(env, h), rd_str, jint h)
DEF_SET(jstring, setSystemSetting_1DIRECTORY_1Data, "DIRECTORY_Data", prj_part(env, h), wr_str, jint h)
DEF_GET(jboolean, getSystemSetting_1GenerateVuOutputFile, "GenerateVuOutputFile", prj_part(env, h), rd_bool, jint h)
DEF_SET(jboolean, setSystemSetting_1GenerateVuOutputFile, "GenerateVuOutputFile", prj_part(env, h), wr_bool, jint h)

/* ---- license info and default settings ---------------------------------------------------- */

NATIVE(void, prjfSetLicenseInfo, jint h, jstring license, jstring version)
{
	LOCK;
	part *o = prj_part(env, h);
	if (o) {
		st_str(&o->set, "License", js(env, license));
		st_str(&o->set, "LicenseVersion", js(env, version));
	}
	UNLOCK;
}

NATIVE(jobject, prjfGetLicenseInfo, jint h)
{
	LOCK;
	part *o = prj_part(env, h);
	jstring lic = o ? jout(env, gt_str(&o->set, "License")) : NULL;
	jstring ver = o ? jout(env, gt_str(&o->set, "LicenseVersion")) : NULL;
	UNLOCK;
	if (o == NULL)
		return NULL;
	jclass c = (*env)->FindClass(env, "com/velbetia/core/projectfile/LicenseInfo");
	jmethodID ctor = c ? (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V") : NULL;
	return ctor ? (*env)->NewObject(env, c, ctor, lic, ver) : NULL;
}

static const char *const results_opt[] = { "GenerateTimeSeriesData", "WriteToRepository",
	"AutostartMonitoring", "UseCustomMonitoringTemplate", "OnlinePerformanceData",
	"GenerateBaselineReport", "TrueLogOnError" };
/* rows: PROJ_CONFIG_* 1..5; the last column is the int TrueLogOnError (see the top comment) */
static const int results_default[5][7] = {
	{ 0, 0, 0, 0, 1, 0, 2 },
	{ 1, 1, 1, 0, 1, 1, 1 },
	{ 1, 0, 1, 0, 1, 0, 0 },
	{ 0, 0, 0, 0, 1, 0, 1 },
	{ 1, 1, 0, 0, 0, 0, 0 },
};

NATIVE(void, prjfSetDefaultSettings, jint h, jint config)
{
	LOCK;
	part *o = prj_part(env, h);
	if (o && (config < 1 || config > 5))
		perr(env, "%d is no PROJ_CONFIG_* value", (int)config);
	else if (o)
		for (int k = 0; k < 7; k++) {
			char key[64];
			snprintf(key, sizeof key, "RESULTS_Option_%s", results_opt[k]);
			if (k < 6)
				st_bool(&o->set, key, results_default[config - 1][k]);
			else
				st_int(&o->set, key, results_default[config - 1][k]);
		}
	UNLOCK;
}

/* ---- scripts and data files --------------------------------------------------------------- */

NATIVE(jint, prjfAddBdlScript, jint h, jstring name)
{
	LOCK;
	project *p = prj_get(env, h);
	const char *n = js(env, name);
	part *s = p ? part_find(p, K_SCRIPT, n) : NULL;
	if (p && s == NULL)
		s = part_add(p, K_SCRIPT, n, NULL);
	jint r = s ? s->handle : 0;
	UNLOCK;
	return r;
}

NATIVE(jobjectArray, prjfGetBdlScriptList, jint h)
{
	LOCK;
	project *p = prj_get(env, h);
	int n = p ? part_count(p, K_SCRIPT) : 0, k = 0;
	char **names = xcalloc(n, sizeof *names);
	for (part *x = p ? p->parts : NULL; x; x = x->next)
		if (x->kind == K_SCRIPT)
			names[k++] = x->name;
	jobjectArray r = p ? jstrings(env, names, n) : NULL;
	free(names);
	UNLOCK;
	return r;
}

NATIVE(void, addUsergroup2BdlScript, jint h, jstring usergroup)
{
	LOCK;
	part *s = part_get(env, h, K_SCRIPT);
	if (s)
		st_stradd(&s->set, "Usergroups", js(env, usergroup));
	UNLOCK;
}

NATIVE(void, prjfAddDataFile, jint h, jstring name)
{
	LOCK;
	project *p = prj_get(env, h);
	const char *n = js(env, name);
	if (p && part_find(p, K_DATAFILE, n) == NULL)
		part_add(p, K_DATAFILE, n, NULL);
	UNLOCK;
}

/* ---- attributes --------------------------------------------------------------------------- */

/* A new attribute of type t (index into attr_type_name), or NULL with the error thrown. */
static part *attr_new(JNIEnv *env, jint h, jstring jname, int t, jstring desc)
{
	project *p = prj_get(env, h);
	const char *name = js(env, jname);
	if (p == NULL)
		return NULL;
	if (!*name || part_find(p, K_ATTRIBUTE, name)) {
		perr(env, "attribute name '%s' is %s", name, *name ? "taken" : "empty");
		return NULL;
	}
	part *a = part_add(p, K_ATTRIBUTE, name, NULL);
	st_str(&a->set, "Type", attr_type_name[t]);
	st_str(&a->set, "Description", js(env, desc));
	st_bool(&a->set, "Encrypted", 0);
	return a;
}

#define ATTR_ADD(fn, t, jt, ST, BT, BST, ...) \
	NATIVE(void, fn, jint h, jstring name, jt val, jt def, BT low, BT up, jstring desc __VA_ARGS__) { \
		LOCK; part *a = attr_new(env, h, name, t, desc); \
		if (a) { ST(&a->set, "Value", val); ST(&a->set, "Default", def); \
			BST(&a->set, "Low", low); BST(&a->set, "High", up); ATTR_EXTRA } \
		UNLOCK; }
#define ATTR_EXTRA
ATTR_ADD(prjfAddAttributeByte4, 0, jint, st_int, jint, st_int)
ATTR_ADD(prjfAddAttributeDouble, 3, jdouble, st_dbl, jdouble, st_dbl)
ATTR_ADD(prjfAddAttributeBoolean, 2, jboolean, st_bool, jint, st_int)
#undef ATTR_EXTRA
#define ATTR_EXTRA st_bool(&a->set, "Encrypted", enc);
#define ST_JSTR(l, k, v) st_str(l, k, js(env, v))
ATTR_ADD(prjfAddAttributeString, 1, jstring, ST_JSTR, jint, st_int, , jboolean enc)

/* An attribute setting as text. */
static jstring attr_text(JNIEnv *env, jint h, const char *key)
{
	char buf[40];
	const char *s = "";
	part *a = part_get(env, h, K_ATTRIBUTE);
	setting *e = a ? st_find(&a->set, key) : NULL;
	if (a == NULL)
		return NULL;
	if (e && e->type == T_STR)
		s = e->s;
	else if (e && e->type == T_INT)
		snprintf(buf, sizeof buf, "%d", e->i), s = buf;
	else if (e && e->type == T_BOOL)
		s = e->i ? "true" : "false";
	else if (e && e->type == T_DBL) {
		snprintf(buf, sizeof buf, "%.15g", e->d);
		if (strtod(buf, NULL) != e->d)
			snprintf(buf, sizeof buf, "%.17g", e->d);
		s = buf;
	}
	return jout(env, s);
}

#define ATTR_GET(m, key) NATIVE(jstring, getAttribute_1##m, jint h) \
	{ LOCK; jstring r = attr_text(env, h, key); UNLOCK; return r; }
ATTR_GET(Value, "Value")
ATTR_GET(DefValue, "Default")
ATTR_GET(LowBound, "Low")
ATTR_GET(UpBound, "High")
ATTR_GET(Type, "Type")
ATTR_GET(Description, "Description")

NATIVE(jstring, getAttribute_1Name, jint h)
{
	LOCK;
	part *a = part_get(env, h, K_ATTRIBUTE);
	jstring r = a ? jout(env, a->name) : NULL;
	UNLOCK;
	return r;
}

DEF_GET(jboolean, getAttribute_1IsEncrypted, "Encrypted", part_get(env, h, K_ATTRIBUTE), rd_bool, jint h)

/* The attribute with handle h if it is of type t, else NULL with the error thrown. */
static part *attr_typed(JNIEnv *env, jint h, int t)
{
	part *a = part_get(env, h, K_ATTRIBUTE);
	if (a && strcmp(gt_str(&a->set, "Type"), attr_type_name[t]) != 0) {
		perr(env, "attribute '%s' is of type %s, not %s", a->name, gt_str(&a->set, "Type"),
				attr_type_name[t]);
		return NULL;
	}
	return a;
}

#define ATTR_SET(m, t, vt, WR) DEF_SET(vt, setAttribute_1##m##Value, "Value", attr_typed(env, h, t), WR, jint h)
ATTR_SET(Int, 0, jint, wr_int)
ATTR_SET(String, 1, jstring, wr_str)
ATTR_SET(Boolean, 2, jboolean, wr_bool)
static void wr_dbl(JNIEnv *env, settings *l, const char *k, jdouble v) { st_dbl(l, k, v); }
ATTR_SET(Double, 3, jdouble, wr_dbl)

NATIVE(jintArray, prjfGetAttributes, jint h)
{
	LOCK;
	project *p = prj_get(env, h);
	jintArray r = p ? jhandles(env, p, K_ATTRIBUTE, NULL) : NULL;
	UNLOCK;
	return r;
}

NATIVE(void, prjfDeleteAttribute, jint h, jstring name)
{
	LOCK;
	project *p = prj_get(env, h);
	const char *n = js(env, name);
	part *a = p ? part_find(p, K_ATTRIBUTE, n) : NULL;
	if (a)
		part_free(a);
	else if (p)
		perr(env, "no attribute '%s'", n);
	UNLOCK;
}

NATIVE(void, prjfDeleteAllAttributes, jint h)
{
	LOCK;
	project *p = prj_get(env, h);
	for (part *a; p && (a = part_first(p, K_ATTRIBUTE)); )
		part_free(a);
	UNLOCK;
}

/* ---- agents ------------------------------------------------------------------------------- */

NATIVE(jintArray, prjfGetAgents, jint h)
{
	LOCK;
	project *p = prj_get(env, h);
	jintArray r = p ? jhandles(env, p, K_AGENT, NULL) : NULL;
	UNLOCK;
	return r;
}

NATIVE(jstring, prjfGetAgentName, jint h)
{
	LOCK;
	part *a = part_get(env, h, K_AGENT);
	jstring r = a ? jout(env, a->name) : NULL;
	UNLOCK;
	return r;
}

NATIVE(jboolean, prjfAddAgent, jint h, jstring name)
{
	LOCK;
	project *p = prj_get(env, h);
	const char *n = js(env, name);
	jboolean ok = 0;
	if (p && (!*n || part_find(p, K_AGENT, n)))
		perr(env, "agent name '%s' is %s", n, *n ? "taken" : "empty");
	else if (p) {
		st_bool(&part_add(p, K_AGENT, n, NULL)->set, "AgentEnabled", 1);
		ok = 1;
	}
	UNLOCK;
	return ok;
}

/* The agent called name in project h, or NULL with the error thrown. */
static part *agent_get(JNIEnv *env, jint h, jstring name)
{
	project *p = prj_get(env, h);
	const char *n = js(env, name);
	part *a = p ? part_find(p, K_AGENT, n) : NULL;
	if (p && a == NULL)
		perr(env, "no agent '%s'", n);
	return a;
}

NATIVE(void, prjfDeleteAgent, jint h, jstring name)
{
	LOCK;
	part *a = agent_get(env, h, name);
	if (a) {
		for (part *x = a->prj->parts; x; x = x->next)
			if (x->kind == K_WLUSERGROUP)
				st_del(&x->sub, a->name);
		part_free(a);
	}
	UNLOCK;
}

#define AGENT(jt, m, RD, WR) \
	DEF_GET(jt, getAgentSetting_1##m, #m, agent_get(env, h, agent), RD, jint h, jstring agent) \
	DEF_SET(jt, setAgentSetting_1##m, #m, agent_get(env, h, agent), WR, jint h, jstring agent)
#define AGENT_S(m) AGENT(jstring, m, rd_str, wr_str)
#define AGENT_I(m) AGENT(jint, m, rd_int, wr_int)
#define AGENT_B(m) AGENT(jboolean, m, rd_bool, wr_bool)
AGENT_S(ProcessorType)
AGENT_I(ProcessorCount)
AGENT_S(ProcessorSpeed)
AGENT_S(TotalMemory)
AGENT_S(System)
AGENT_S(SysVersion)
AGENT_S(AgentVersion)
AGENT_I(MaxVirtualUsers)
AGENT_B(AgentEnabled)
AGENT_B(UseSSLEncryption)
AGENT_B(UseAuthentication)
AGENT_S(Password)
AGENT_I(ConnectPortUnsecure)
AGENT_I(ConnectPortSecure)
AGENT_B(UseHttpTunneling)
AGENT_S(HttpTunnelingAddress)
AGENT_I(HttpTunnelingPort)
AGENT_B(UseSocksTunneling)
AGENT_S(SocksTunnelingAddress)
AGENT_I(SocksTunnelingPort)
AGENT_B(GenerateHealthData)

/*
 * Workload: part "workload"; its settings WorkloadDescription, StartTime, IsStartTimeAbsolute,
 * BalanceLoadAcrossAgents and Model (one of Workload.WORKLOAD_*, 1 .. 9).
 * Workload usergroup: part "wlusergroup" owned by its workload, named after its usergroup; its
 * settings Script, Usergroup and Profile (the names it refers to), AutoAssignAgents and Enabled
 * (both true when added) and the int settings Users, StartTime, SimulationTime, WarmupTime,
 * MeasurementTime, StartUsers, AddUsers, AddUserInterval, NumberOfSessions; its second list maps
 * agent names to the users assigned to them.
 * Profile: part "profile"; each setting kept with its type under the PROFSetting_* name without
 * the prefix (e.g. INTERNET_Bandwidth).
 * Names: a taken name is made unique by appending " (2)", " (3)", ...; an empty one becomes
 * "Workload", "Profile" (prjfAddDefaultProfile: "Default"; a copy: "<source> copy").
 * Current and active: the first workload (profile) added becomes both; when the current or
 * active one is deleted, the first one left takes its place.
 * Bandwidth: getBandwidth(name) answers from bandwidths below, by BANDWIDTH_* specifier.
 */

/* ---- names, current and active ------------------------------------------------------------ */

/* want, or want made unique among the parts of kind ("" gives base). Under the lock; the result
 * is valid until the next call. */
static const char *part_unique(project *p, int kind, const char *want, const char *base)
{
	static char buf[600];
	const char *stem = *want ? want : base;
	snprintf(buf, sizeof buf, "%s", stem);
	for (int k = 2; part_find(p, kind, buf); k++)
		snprintf(buf, sizeof buf, "%s (%d)", stem, k);
	return buf;
}

/* The part of kind called name, or NULL with the error thrown. */
static part *part_named(JNIEnv *env, project *p, int kind, const char *name)
{
	part *x = p ? part_find(p, kind, name) : NULL;
	if (p && x == NULL)
		perr(env, "no %s '%s'", kind_name[kind], name);
	return x;
}

/* After an add or delete: an empty current/active mark of kind takes the first part of kind. */
static void mark_fill(project *p, int kind)
{
	for (int m = 0; m < MARK_COUNT; m++)
		if (mark_kind[m] == kind && p->mark[m] == NULL)
			p->mark[m] = part_first(p, kind);
}

/* The handle of the part marked m in project h, or 0 with the error thrown. */
static jint mark_get(JNIEnv *env, jint h, int m)
{
	LOCK;
	project *p = prj_get(env, h);
	jint r = p && p->mark[m] ? p->mark[m]->handle : 0;
	if (p && r == 0)
		perr(env, "the project has no %s", kind_name[mark_kind[m]]);
	UNLOCK;
	return r;
}

/* Marks (slot m) the part of its kind called name. */
static void mark_set(JNIEnv *env, jint h, int m, jstring name)
{
	LOCK;
	project *p = prj_get(env, h);
	part *x = part_named(env, p, mark_kind[m], js(env, name));
	if (x)
		p->mark[m] = x;
	UNLOCK;
}

/* Makes the part after the current one (in the order added, wrapping round) current. */
static void mark_next(JNIEnv *env, jint h, int m)
{
	LOCK;
	project *p = prj_get(env, h);
	part *x = p ? p->mark[m] : NULL;
	if (p && x == NULL)
		perr(env, "the project has no %s", kind_name[mark_kind[m]]);
	if (x) {
		do
			x = x->next;
		while (x && x->kind != mark_kind[m]);
		p->mark[m] = x ? x : part_first(p, mark_kind[m]);
	}
	UNLOCK;
}

static jint prj_count(JNIEnv *env, jint h, int kind)
{
	LOCK;
	project *p = prj_get(env, h);
	jint r = p ? part_count(p, kind) : 0;
	UNLOCK;
	return r;
}

static jstring part_name(JNIEnv *env, jint h, int kind)
{
	LOCK;
	part *x = part_get(env, h, kind);
	jstring r = x ? jout(env, x->name) : NULL;
	UNLOCK;
	return r;
}

/* Renames part src of kind to dest (an unknown source, an empty or taken target throws);
 * returns the renamed part or NULL. */
static part *part_rename(JNIEnv *env, project *p, int kind, const char *src, const char *dest)
{
	part *x = part_named(env, p, kind, src), *other = p ? part_find(p, kind, dest) : NULL;
	if (x && (!*dest || (other && other != x))) {
		perr(env, *dest ? "cannot rename %s '%s': '%s' exists already" : "cannot rename %s '%s' to an empty name%s",
				kind_name[kind], src, dest);
		return NULL;
	}
	if (x) {
		free(x->name);
		x->name = xstrdup(dest);
	}
	return x;
}

/* ---- workloads ---------------------------------------------------------------------------- */

static int wl_model_ok(JNIEnv *env, jint model)
{
	if (model >= 1 && model <= g_workload_models)
		return 1;
	perr(env, "%d is no workload model (Workload.WORKLOAD_*)", (int)model);
	return 0;
}

/* Adds to workload wl a workload usergroup for script, usergroup and profile (all checked). */
static part *wlug_add(part *wl, const char *script, const char *ug, const char *profile)
{
	part *g = part_add(wl->prj, K_WLUSERGROUP, ug, wl);
	st_str(&g->set, "Script", script);
	st_str(&g->set, "Usergroup", ug);
	st_str(&g->set, "Profile", profile);
	st_bool(&g->set, "AutoAssignAgents", 1);
	st_bool(&g->set, "Enabled", 1);
	return g;
}

NATIVE(jstring, prjfAddWorkload, jint h, jstring name, jint model, jboolean autoAdd)
{
	LOCK;
	project *p = prj_get(env, h);
	jstring r = NULL;
	part *prof = p ? p->mark[MARK_CUR_PROF] : NULL;
	int ugs = 0;
	for (part *s = p ? p->parts : NULL; autoAdd && s; s = s->next) {
		setting *e = s->kind == K_SCRIPT ? st_find(&s->set, "Usergroups") : NULL;
		ugs += e && e->type == T_STRARR ? e->n : 0;
	}
	if (p && wl_model_ok(env, model)) {
		if (ugs && prof == NULL)
			perr(env, "cannot add the scripts' usergroups to workload '%s': the project has no profile",
					js(env, name));
		else {
			part *wl = part_add(p, K_WORKLOAD, part_unique(p, K_WORKLOAD, js(env, name), "Workload"), NULL);
			st_int(&wl->set, "Model", model);
			for (part *s = p->parts; ugs && s; s = s->next) {
				setting *e = s->kind == K_SCRIPT ? st_find(&s->set, "Usergroups") : NULL;
				for (int k = 0; e && e->type == T_STRARR && k < e->n; k++)
					wlug_add(wl, s->name, e->sa[k], prof->name);
			}
			mark_fill(p, K_WORKLOAD);
			r = jout(env, wl->name);
		}
	}
	UNLOCK;
	return r;
}

NATIVE(jboolean, prjfDeleteWorkload, jint h, jstring name)
{
	LOCK;
	project *p = prj_get(env, h);
	part *wl = part_named(env, p, K_WORKLOAD, js(env, name));
	jboolean r = wl != NULL;
	if (wl) {
		part_free(wl);
		mark_fill(p, K_WORKLOAD);
	}
	UNLOCK;
	return r;
}

NATIVE(void, prjfRenameWorkload, jint h, jstring src, jstring dest)
{
	LOCK;
	project *p = prj_get(env, h);
	part_rename(env, p, K_WORKLOAD, js(env, src), js(env, dest));
	UNLOCK;
}

NATIVE(jint, prjfGetWorkloadCount, jint h) { return prj_count(env, h, K_WORKLOAD); }
NATIVE(jint, prjfGetCurrentWorkload, jint h) { return mark_get(env, h, MARK_CUR_WL); }
NATIVE(jint, prjfGetActiveWorkload, jint h) { return mark_get(env, h, MARK_ACT_WL); }
NATIVE(void, prjfSetCurrentWorkload, jint h, jstring name) { mark_set(env, h, MARK_CUR_WL, name); }
NATIVE(void, prjfActivateWorkload, jint h, jstring name) { mark_set(env, h, MARK_ACT_WL, name); }
NATIVE(void, prjfNextCurrentWorkload, jint h) { mark_next(env, h, MARK_CUR_WL); }
NATIVE(jstring, prjfGetWorkloadName, jint h) { return part_name(env, h, K_WORKLOAD); }

NATIVE(void, prjfSetWorkloadModel, jint h, jint model)
{
	LOCK;
	part *wl = part_get(env, h, K_WORKLOAD);
	if (wl && wl_model_ok(env, model))
		st_int(&wl->set, "Model", model);
	UNLOCK;
}

DEF_GET(jint, prjfGetWorkloadModel, "Model", part_get(env, h, K_WORKLOAD), rd_int, jint h)

#define WORKLOAD(jt, m, RD, WR) \
	DEF_GET(jt, getWorkloadSetting_1##m, #m, part_get(env, h, K_WORKLOAD), RD, jint h) \
	DEF_SET(jt, setWorkloadSetting_1##m, #m, part_get(env, h, K_WORKLOAD), WR, jint h)
WORKLOAD(jstring, WorkloadDescription, rd_str, wr_str)
WORKLOAD(jstring, StartTime, rd_str, wr_str)
WORKLOAD(jboolean, IsStartTimeAbsolute, rd_bool, wr_bool)
WORKLOAD(jboolean, BalanceLoadAcrossAgents, rd_bool, wr_bool)

/* ---- workload usergroups ------------------------------------------------------------------ */

/* The usergroup of workload wl for script, usergroup and profile, or NULL. */
static part *wlug_find(part *wl, const char *script, const char *ug, const char *profile)
{
	for (part *g = wl ? wl->prj->parts : NULL; g; g = g->next)
		if (g->kind == K_WLUSERGROUP && g->owner == wl && strcmp(gt_str(&g->set, "Script"), script) == 0
				&& strcmp(gt_str(&g->set, "Usergroup"), ug) == 0
				&& strcmp(gt_str(&g->set, "Profile"), profile) == 0)
			return g;
	return NULL;
}

NATIVE(void, prjfAddWLUsergroup, jint h, jstring workload, jstring script, jstring usergroup,
		jstring profile)
{
	LOCK;
	project *p = prj_get(env, h);
	const char *sn = js(env, script), *un = js(env, usergroup), *pn = js(env, profile);
	part *wl = part_named(env, p, K_WORKLOAD, js(env, workload));
	part *s = wl ? part_named(env, p, K_SCRIPT, sn) : NULL;
	if (s && !st_strhas(&s->set, "Usergroups", un))
		perr(env, "script '%s' has no usergroup '%s'", sn, un);
	else if (s && part_named(env, p, K_PROFILE, pn)) {
		if (wlug_find(wl, sn, un, pn))
			perr(env, "workload '%s' has usergroup %s/%s/%s already", wl->name, sn, un, pn);
		else
			wlug_add(wl, sn, un, pn);
	}
	UNLOCK;
}

NATIVE(jintArray, prjfGetWLUsergroups, jint h)
{
	LOCK;
	part *wl = part_get(env, h, K_WORKLOAD);
	jintArray r = wl ? jhandles(env, wl->prj, K_WLUSERGROUP, wl) : NULL;
	UNLOCK;
	return r;
}

NATIVE(jint, prjfGetWLUsergroup, jint h, jstring script, jstring usergroup, jstring profile)
{
	LOCK;
	project *p = prj_get(env, h);
	part *g = p ? wlug_find(p->mark[MARK_CUR_WL], js(env, script), js(env, usergroup), js(env, profile))
			: NULL;
	UNLOCK;
	return g ? g->handle : 0;
}

NATIVE(void, prjfDeleteWLUsergroup, jint h, jstring workload, jstring script, jstring usergroup,
		jstring profile)
{
	LOCK;
	project *p = prj_get(env, h);
	const char *sn = js(env, script), *un = js(env, usergroup), *pn = js(env, profile);
	part *wl = part_named(env, p, K_WORKLOAD, js(env, workload));
	part *g = wl ? wlug_find(wl, sn, un, pn) : NULL;
	if (wl && g == NULL)
		perr(env, "workload '%s' has no usergroup %s/%s/%s", wl->name, sn, un, pn);
	if (g)
		part_free(g);
	UNLOCK;
}

#define WLUG_ATTR(m, key) DEF_GET(jstring, getWLUgrpAttribute_1##m, key, \
	part_get(env, h, K_WLUSERGROUP), rd_str, jint h)
WLUG_ATTR(ProfileName, "Profile")
WLUG_ATTR(ScriptName, "Script")
WLUG_ATTR(UsergroupName, "Usergroup")

#define WLUG(jt, m, RD, WR) \
	DEF_GET(jt, getWLUgrpSetting_1##m, #m, part_get(env, h, K_WLUSERGROUP), RD, jint h) \
	DEF_SET(jt, setWLUgrpSetting_1##m, #m, part_get(env, h, K_WLUSERGROUP), WR, jint h)
WLUG(jboolean, AutoAssignAgents, rd_bool, wr_bool)
WLUG(jint, Users, rd_int, wr_int)
WLUG(jint, StartTime, rd_int, wr_int)
WLUG(jboolean, Enabled, rd_bool, wr_bool)
WLUG(jint, SimulationTime, rd_int, wr_int)
WLUG(jint, WarmupTime, rd_int, wr_int)
WLUG(jint, MeasurementTime, rd_int, wr_int)
WLUG(jint, StartUsers, rd_int, wr_int)
WLUG(jint, AddUsers, rd_int, wr_int)
WLUG(jint, AddUserInterval, rd_int, wr_int)
WLUG(jint, NumberOfSessions, rd_int, wr_int)

/* The current workload's usergroup for script, usergroup and profile, if agent is one of the
 * project's agents and the usergroup assigns its agents by hand; else NULL with the error thrown.
 * *agent_name gets the agent's name. */
static part *assoc_usergroup(JNIEnv *env, jint h, jstring script, jstring usergroup,
		jstring profile, jstring agent, const char **agent_name)
{
	project *p = prj_get(env, h);
	const char *sn = js(env, script), *un = js(env, usergroup), *pn = js(env, profile);
	const char *an = *agent_name = js(env, agent);
	part *wl = p ? p->mark[MARK_CUR_WL] : NULL;
	part *g = wlug_find(wl, sn, un, pn);
	if (p == NULL)
		return NULL;
	if (g == NULL)
		perr(env, "the current workload has no usergroup %s/%s/%s", sn, un, pn);
	else if (part_find(p, K_AGENT, an) == NULL)
		perr(env, "'%s' is not one of the project's agents", an);
	else if (gt_int(&g->set, "AutoAssignAgents"))
		perr(env, "usergroup %s/%s/%s assigns its agents automatically (AutoAssignAgents is on)", sn, un, pn);
	else
		return g;
	return NULL;
}

NATIVE(jint, prjfGetSettingAssocAgent, jint h, jstring script, jstring usergroup, jstring profile,
		jstring agent)
{
	LOCK;
	const char *an;
	part *g = assoc_usergroup(env, h, script, usergroup, profile, agent, &an);
	jint r = g ? gt_int(&g->sub, an) : 0;
	UNLOCK;
	return r;
}

NATIVE(void, prjfPutSettingAssocAgent, jint h, jstring script, jstring usergroup, jstring profile,
		jstring agent, jint users)
{
	LOCK;
	const char *an;
	part *g = assoc_usergroup(env, h, script, usergroup, profile, agent, &an);
	if (g)
		st_int(&g->sub, an, users);
	UNLOCK;
}

NATIVE(void, prjfDeleteAssocAgent, jint h, jstring script, jstring usergroup, jstring profile,
		jstring agent)
{
	LOCK;
	const char *an;
	part *g = assoc_usergroup(env, h, script, usergroup, profile, agent, &an);
	if (g)
		st_del(&g->sub, an);
	UNLOCK;
}

/* ---- bandwidth ---------------------------------------------------------------------------- */

/* The bandwidth table: up and down rates in bits per second and duplex, by the Bandwidth field
 * (BANDWIDTH_ + field) whose specifier name (bw_names) getBandwidth is given. Custom has no rates
 * of its own. */
static const struct {
	const char *field;
	jint up, down;
	jboolean duplex;
} bandwidths[] = {
	{ "BLUETOOTH", 1000000, 1000000, JNI_FALSE },
	{ "GPRS", 40000, 80000, JNI_TRUE },
	{ "EDGE", 118000, 236000, JNI_TRUE },
	{ "UMTS", 128000, 384000, JNI_TRUE },
	{ "HSDPA", 384000, 7200000, JNI_TRUE },
	{ "HSPA", 5760000, 14400000, JNI_TRUE },
	{ "LTE", 50000000, 100000000, JNI_TRUE },
	{ "WLAN_WIFI", 54000000, 54000000, JNI_FALSE },
	{ "MODEM", 33600, 56000, JNI_TRUE },
	{ "ISDN", 64000, 64000, JNI_TRUE },
	{ "T1", 1544000, 1544000, JNI_TRUE },
	{ "GLITE", 512000, 1536000, JNI_TRUE },
	{ "ADSL", 1024000, 8192000, JNI_TRUE },
	{ "VDSL", 16000000, 52000000, JNI_TRUE },
	{ "HDSL", 2048000, 2048000, JNI_TRUE },
	{ "SDSL", 2304000, 2304000, JNI_TRUE },
	{ "HIGHSPEED", 1000000000, 1000000000, JNI_TRUE },
	{ "CUSTOM", 0, 0, JNI_FALSE },
};

/* The row of the bandwidth table for the Bandwidth field BANDWIDTH_ + field, or -1. */
static int bandwidth_row(const char *field)
{
	for (int j = 0; j < COUNT(bandwidths); j++)
		if (strcmp(bandwidths[j].field, field) == 0)
			return j;
	return -1;
}

NATIVE(jobject, getBandwidth, jstring jname)
{
	int row = -1;
	LOCK;
	const char *name = js(env, jname);
	for (int k = 0; k < COUNT(bw_names) && row < 0; k++)
		if (strcmp(bw_names[k], name) == 0)
			row = bandwidth_row(bw_fields[k]);
	if (row < 0)
		perr(env, "no bandwidth '%s' (Bandwidth.BANDWIDTH_*)", name);
	UNLOCK;
	if (row < 0)
		return NULL;
	jclass c = (*env)->FindClass(env, "com/velbetia/core/projectfile/Bandwidth");
	jmethodID ctor = c ? (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;IIZ)V") : NULL;
	return ctor ? (*env)->NewObject(env, c, ctor, jname, bandwidths[row].up, bandwidths[row].down,
			bandwidths[row].duplex) : NULL;
}

/* ---- profiles ----------------------------------------------------------------------------- */

/* Gives new profile x the network emulation a new profile starts with: the bandwidth table's
 * high-speed entry (its up, down and duplex; the connection type the same), latency 0 and packet
 * drop "0", under the settings that Profile.setBandwidth and Profile.setNetworkEmulation write. */
static void profile_seed(part *x)
{
	int k = 0;
	while (strcmp(bw_fields[k], "HIGHSPEED") != 0)
		k++;
	int row = bandwidth_row(bw_fields[k]);
	st_str(&x->set, "INTERNET_WANE_ConnectionType", bw_names[k]);
	st_str(&x->set, "INTERNET_Bandwidth", bw_names[k]);
	st_int(&x->set, "INTERNET_ModemUpStream", bandwidths[row].up);
	st_int(&x->set, "INTERNET_ModemDownStream", bandwidths[row].down);
	st_bool(&x->set, "INTERNET_ModemDuplex", bandwidths[row].duplex);
	st_int(&x->set, "INTERNET_WANE_Latency", 0);
	st_str(&x->set, "INTERNET_WANE_PacketDrop", "0");
}

static jstring profile_add(JNIEnv *env, jint h, const char *want, const char *base)
{
	project *p = prj_get(env, h);
	if (p == NULL)
		return NULL;
	part *x = part_add(p, K_PROFILE, part_unique(p, K_PROFILE, want, base), NULL);
	profile_seed(x);
	mark_fill(p, K_PROFILE);
	return jout(env, x->name);
}

NATIVE(jstring, prjfAddProfile, jint h, jstring name)
{
	LOCK;
	jstring r = profile_add(env, h, js(env, name), "Profile");
	UNLOCK;
	return r;
}

NATIVE(jstring, prjfAddDefaultProfile, jint h)
{
	LOCK;
	jstring r = profile_add(env, h, "", "Default");
	UNLOCK;
	return r;
}

NATIVE(jstring, prjfCopyProfile, jint h, jstring src, jstring dest)
{
	LOCK;
	project *p = prj_get(env, h);
	part *s = part_named(env, p, K_PROFILE, js(env, src));
	jstring r = NULL;
	if (s) {
		char base[600];
		snprintf(base, sizeof base, "%s copy", s->name);
		part *c = part_add(p, K_PROFILE, part_unique(p, K_PROFILE, js(env, dest), base), NULL);
		st_copy(&c->set, &s->set);
		r = jout(env, c->name);
	}
	UNLOCK;
	return r;
}

NATIVE(void, prjfRenameProfile, jint h, jstring src, jstring dest)
{
	LOCK;
	project *p = prj_get(env, h);
	const char *old = js(env, src);
	part *x = part_rename(env, p, K_PROFILE, old, js(env, dest));
	for (part *g = x ? p->parts : NULL; g; g = g->next)
		if (g->kind == K_WLUSERGROUP && strcmp(gt_str(&g->set, "Profile"), old) == 0)
			st_str(&g->set, "Profile", x->name);
	UNLOCK;
}

NATIVE(void, prjfDeleteProfile, jint h, jstring name)
{
	LOCK;
	project *p = prj_get(env, h);
	part *x = part_named(env, p, K_PROFILE, js(env, name));
	if (x) {
		for (part *g = p->parts, *nx; g; g = nx) {
			nx = g->next;
			if (g->kind == K_WLUSERGROUP && strcmp(gt_str(&g->set, "Profile"), x->name) == 0)
				part_free(g);
		}
		part_free(x);
		mark_fill(p, K_PROFILE);
	}
	UNLOCK;
}

NATIVE(jint, prjfGetProfileCount, jint h) { return prj_count(env, h, K_PROFILE); }
NATIVE(jint, prjfGetCurrentProfile, jint h) { return mark_get(env, h, MARK_CUR_PROF); }
NATIVE(jint, prjfGetActiveProfile, jint h) { return mark_get(env, h, MARK_ACT_PROF); }
NATIVE(void, prjfSetCurrentProfile, jint h, jstring name) { mark_set(env, h, MARK_CUR_PROF, name); }
NATIVE(void, prjfActivateProfile, jint h, jstring name) { mark_set(env, h, MARK_ACT_PROF, name); }
NATIVE(void, prjfNextCurrentProfile, jint h) { mark_next(env, h, MARK_CUR_PROF); }
NATIVE(jstring, prjfGetProfileName, jint h) { return part_name(env, h, K_PROFILE); }

/* ---- profile settings --------------------------------------------------------------------- */

static const char *const type_name[T_COUNT] = { "", "a string", "an int", "a boolean", "a double",
	"a string array", "a boolean array" };

/* The settings list of profile h and the name of setting id in *key, or NULL with the error
 * thrown. */
static settings *prof_settings(JNIEnv *env, jint h, jint id, const char **key)
{
	part *x = part_get(env, h, K_PROFILE);
	*key = prof_setting_name(id);
	if (x && *key == NULL)
		perr(env, "%d is no profile setting (Profile.PROFSetting_*)", (int)id);
	return x && *key ? &x->set : NULL;
}

/* The setting id of profile h for reading as type t: NULL when unset (or an error is thrown:
 * *ok is 0 then). */
static setting *prof_read(JNIEnv *env, jint h, jint id, int t, int *ok)
{
	const char *key;
	settings *l = prof_settings(env, h, id, &key);
	setting *e = l ? st_find(l, key) : NULL;
	*ok = l != NULL;
	if (e && e->type != t) {
		perr(env, "profile setting %s is %s, not %s", key, type_name[e->type], type_name[t]);
		*ok = 0;
		return NULL;
	}
	return e;
}

#define PROF_SCALAR(jt, m, T, ST, RD, DEF) \
	NATIVE(void, setProfileSetting_1##m, jint h, jint id, jt v) \
	{ LOCK; const char *key; settings *l = prof_settings(env, h, id, &key); if (l) ST; UNLOCK; } \
	NATIVE(jt, getProfileSetting_1##m, jint h, jint id) \
	{ LOCK; int ok; setting *e = prof_read(env, h, id, T, &ok); jt r = e ? RD : DEF; UNLOCK; return r; }
PROF_SCALAR(jstring, String, T_STR, st_str(l, key, js(env, v)), jout(env, e->s), ok ? jout(env, "") : NULL)
PROF_SCALAR(jint, Byte4, T_INT, st_int(l, key, v), e->i, 0)
PROF_SCALAR(jboolean, Boolean, T_BOOL, st_bool(l, key, v), e->i != 0, JNI_FALSE)

NATIVE(void, setProfileSetting_1StringArray, jint h, jint id, jobjectArray v)
{
	LOCK;
	const char *key;
	settings *l = prof_settings(env, h, id, &key);
	int n = l && v ? (*env)->GetArrayLength(env, v) : 0;
	char **sa = xcalloc(n, sizeof *sa);
	for (int k = 0; k < n; k++) {
		jstring s = (jstring)(*env)->GetObjectArrayElement(env, v, k);
		sa[k] = xstrdup(js(env, s));
		(*env)->DeleteLocalRef(env, s);
	}
	if (l)
		st_strarr(l, key, sa, n);
	for (int k = 0; k < n; k++)
		free(sa[k]);
	free(sa);
	UNLOCK;
}

NATIVE(jobjectArray, getProfileSetting_1StringArray, jint h, jint id)
{
	LOCK;
	int ok;
	setting *e = prof_read(env, h, id, T_STRARR, &ok);
	jobjectArray r = ok ? jstrings(env, e ? e->sa : NULL, e ? e->n : 0) : NULL;
	UNLOCK;
	return r;
}

NATIVE(void, setProfileSetting_1BoolArray, jint h, jint id, jbooleanArray v)
{
	LOCK;
	const char *key;
	settings *l = prof_settings(env, h, id, &key);
	int n = l && v ? (*env)->GetArrayLength(env, v) : 0;
	jboolean *b = xcalloc(n, sizeof *b);
	if (n)
		(*env)->GetBooleanArrayRegion(env, v, 0, n, b);
	if (l)
		st_boolarr(l, key, b, n);
	free(b);
	UNLOCK;
}

NATIVE(jbooleanArray, getProfileSetting_1BoolArray, jint h, jint id)
{
	LOCK;
	int ok;
	setting *e = prof_read(env, h, id, T_BOOLARR, &ok);
	int n = e ? e->n : 0;
	jbooleanArray r = ok ? (*env)->NewBooleanArray(env, n) : NULL;
	if (r && n)
		(*env)->SetBooleanArrayRegion(env, r, 0, n, e->ba);
	UNLOCK;
	return r;
}
