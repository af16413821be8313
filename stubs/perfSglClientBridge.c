/*
 * Stand-in for perfSglClientBridge, the native client of the agent launcher service (loaded by
 * launcherclient.SglClient). The original is the client of a service that runs on every load-test
 * host: it finds the hosts by a UDP broadcast, connects to one of them and commands it to start
 * agents, copy files and run commands there. That service, a server that commands other machines,
 * is not rebuilt here.
 *
 * What it does instead: it plays that service for this machine only, and does the work here for
 * real. Nothing is contacted and nothing listens on the network.
 *   - connectToSls accepts "localhost", a loopback address (127.x.x.x, ::1) or this machine's host
 *     name; any other host throws. The port and the proxy and SOCKS settings are not used.
 *   - CORE_LAUNCHER_PASSWORD: when this environment variable holds a non-empty value at connect
 *     time, the service is in authentication mode with that password: checkAuthentication throws
 *     until authenticate(password), or the password given to connect, matches; a wrong password
 *     throws (a wrong one given to connect refuses the connection). Without it there is no
 *     password, and checkAuthentication and authenticate pass.
 *   - The registered agents, the lock and the started agents are kept in memory (mutex-guarded).
 *   - A search finds this machine only (when includeLocalhost is set), and finishes at once.
 *   - createAgent starts the registered agent file as a process in the agent's directory, with
 *     the params split at blanks (single and double quotes group words) as its arguments.
 *     getAgentStatus answers AGENT_RUNNING (1) or AGENT_ENDED (0).
 *   - sendFile and getFile copy the file on this machine; execute runs /bin/sh -c and waits.
 *   - Machine information comes from uname, /proc/cpuinfo, /proc/meminfo and sysconf; memory is
 *     given in bytes, processor speed in MHz (0 where the machine does not tell it).
 *   - Ports: service 7160, secure service 7161, search broadcast 7162; agents 7200 upwards.
 *     They are numbers only, as nothing listens.
 * Error codes (SglException.mErrCode, facility 0x011, listed in stub_status.h): 0x0001 not
 * connected, 0x0002 not this machine, 0x0003 not authenticated, 0x0004 wrong password, 0x0005 agent
 * not registered, 0x0006 unknown agent id, 0x0007 locked by another owner, 0x0008 agent file won't
 * start, 0x0009 file or folder error, 0x000A command can't run, 0x000B missing argument, 0x000C
 * system error; 0x0025 ends every enumeration.
 * Left out: the account, password and owner of createAgent and the account and password of
 * execute (everything runs as the current user), secure (SSL) connections beyond reporting the
 * flag, real reboots (reboot reinitialises the stand-in's state and drops the connection).
 */
#include <jni.h>
#include <arpa/inet.h>
#include <ctype.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <sys/utsname.h>
#include <sys/wait.h>
#include <unistd.h>
#include "stub_status.h"

#define EXC "com/velbetia/core/launcherclient/SglException"
#define PKG "com/velbetia/core/launcherclient/"
#define ENV_PASSWORD "CORE_LAUNCHER_PASSWORD"
#define SERVICE_VERSION "1.0"
#define SERVICE_VERSION_NUMBER 100
#define PORT_SERVICE 7160
#define PORT_SERVICE_SECURE 7161
#define PORT_BROADCAST 7162
#define PORT_AGENT_BASE 7200
#define AGENT_RUNNING 1
#define AGENT_ENDED 0

typedef struct {
	char *name, *file, *dir;
	int major, minor, port;
} Agent;

typedef struct {
	int id, port;
	pid_t pid;
	int running;
	char *name;
	int major, minor;
} Proc;

typedef struct {
	char *name;
	int count;
} Running;

static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static int g_connected, g_secure, g_authenticated;
static char *g_password;          /* service password of this connection, NULL: none */
static Agent *g_agents;
static int g_nagents, g_portserial;
static char *g_hosts[1];          /* hosts found by the last search: this machine or none */
static int g_nhosts, g_hostcur;
static int g_agentcur;
static int g_locked;
static char *g_owner;
static Proc *g_procs;
static int g_nprocs, g_nextid;
static Running *g_running;
static int g_nrunning, g_runcur;

/* ---- helpers ---- */

static void fail(JNIEnv *env, int code, const char *fmt, const char *arg)
{
	stub_throw(env, EXC, code, fmt, arg ? arg : "");
}

/* Copies a Java string that must be given; throws and returns NULL when it is missing. */
static char *jarg(JNIEnv *env, jstring s, const char *what)
{
	char *r = stub_jstr(env, s);
	if (r == NULL && !(*env)->ExceptionCheck(env))
		fail(env, STATUS_CL_MISSING_ARGUMENT, "no %s given", what);
	return r;
}

static jobject make(JNIEnv *env, const char *cls, const char *sig, ...)
{
	char name[128];
	snprintf(name, sizeof name, PKG "%s", cls);
	jclass c = (*env)->FindClass(env, name);
	if (c == NULL)
		return NULL;
	jmethodID m = (*env)->GetMethodID(env, c, "<init>", sig);
	if (m == NULL)
		return NULL;
	va_list ap;
	va_start(ap, sig);
	jobject o = (*env)->NewObjectV(env, c, m, ap);
	va_end(ap);
	return o;
}

static void host_name(char *buf, size_t n)
{
	if (gethostname(buf, n) != 0)
		snprintf(buf, n, "localhost");
	buf[n - 1] = 0;
}

/* True when host names this machine: "localhost", a loopback address or the host name. */
static int is_this_machine(const char *host)
{
	char me[256];
	unsigned char a[16];
	if (host == NULL || !*host)
		return 0;
	if (strcasecmp(host, "localhost") == 0)
		return 1;
	if (inet_pton(AF_INET, host, a) == 1)
		return a[0] == 127;
	if (inet_pton(AF_INET6, host, a) == 1) {
		static const unsigned char lo[16] = { [15] = 1 };
		return memcmp(a, lo, 16) == 0;
	}
	host_name(me, sizeof me);
	if (strcasecmp(host, me) == 0)
		return 1;
	/* the short name of a fully qualified host name, or the reverse */
	size_t hl = strcspn(host, "."), ml = strcspn(me, ".");
	return hl == ml && strncasecmp(host, me, hl) == 0 && (host[hl] == 0 || me[ml] == 0);
}

/* Checks the connection; the caller holds g_mu. */
static int need_connection(JNIEnv *env, const char *call)
{
	if (!g_connected) {
		fail(env, STATUS_CL_NOT_CONNECTED, "%s: not connected to a launcher service", call);
		return 0;
	}
	return 1;
}

static int need_connection_locked(JNIEnv *env, const char *call)
{
	pthread_mutex_lock(&g_mu);
	int ok = need_connection(env, call);
	pthread_mutex_unlock(&g_mu);
	return ok;
}

static Agent *find_agent(const char *name, int major, int minor)
{
	for (int i = 0; i < g_nagents; i++)
		if (strcmp(g_agents[i].name, name) == 0 && g_agents[i].major == major && g_agents[i].minor == minor)
			return &g_agents[i];
	return NULL;
}

static Agent *need_agent(JNIEnv *env, const char *name, int major, int minor)
{
	Agent *a = find_agent(name, major, minor);
	if (a == NULL) {
		char what[600];
		snprintf(what, sizeof what, "%s %d.%d", name, major, minor);
		fail(env, STATUS_CL_AGENT_NOT_REGISTERED, "agent %s is not registered", what);
	}
	return a;
}

static Proc *find_proc(int id)
{
	for (int i = 0; i < g_nprocs; i++)
		if (g_procs[i].id == id)
			return &g_procs[i];
	return NULL;
}

/* Reaps a finished agent process without waiting. */
static void poll_proc(Proc *p)
{
	int st;
	if (p->running && waitpid(p->pid, &st, WNOHANG) == p->pid)
		p->running = 0;
}

static void end_proc(Proc *p)
{
	int st;
	if (p->running) {
		kill(p->pid, SIGKILL);
		while (waitpid(p->pid, &st, 0) < 0 && errno == EINTR)
			;
		p->running = 0;
	}
	free(p->name);
}

static void end_all_procs(void)
{
	for (int i = 0; i < g_nprocs; i++)
		end_proc(&g_procs[i]);
	free(g_procs);
	g_procs = NULL;
	g_nprocs = 0;
}

static void clear_running(void)
{
	for (int i = 0; i < g_nrunning; i++)
		free(g_running[i].name);
	free(g_running);
	g_running = NULL;
	g_nrunning = g_runcur = 0;
}

static void clear_search(void)
{
	for (int i = 0; i < g_nhosts; i++)
		free(g_hosts[i]);
	g_nhosts = g_hostcur = 0;
}

static void unlock_service(void)
{
	g_locked = 0;
	free(g_owner);
	g_owner = NULL;
}

static void drop_connection(void)
{
	g_connected = g_secure = g_authenticated = 0;
	free(g_password);
	g_password = NULL;
}

/* Splits params into words at blanks; quotes group words. Returns a NULL-ended array. */
static char **split_words(const char *s, int *n)
{
	size_t len = s ? strlen(s) : 0;
	char **v = calloc(len / 2 + 2, sizeof *v);
	char *buf = malloc(len + 1);
	int k = 0;
	if (v == NULL || buf == NULL) {
		free(v);
		free(buf);
		return NULL;
	}
	while (s && *s) {
		while (isspace((unsigned char)*s))
			s++;
		if (!*s)
			break;
		size_t b = 0;
		char q = 0;
		for (; *s && (q || !isspace((unsigned char)*s)); s++) {
			if (q && *s == q)
				q = 0;
			else if (!q && (*s == '"' || *s == '\''))
				q = *s;
			else
				buf[b++] = *s;
		}
		buf[b] = 0;
		v[k++] = strdup(buf);
	}
	free(buf);
	*n = k;
	return v;
}

/* Starts path with argv in dir (when given); the child's exec error comes back through a pipe.
 * Returns the pid, or -1 with errno set. */
static pid_t spawn(const char *path, char *const argv[], const char *dir)
{
	int fd[2], err = 0;
	if (pipe2(fd, O_CLOEXEC) != 0)
		return -1;
	pid_t pid = fork();
	if (pid < 0) {
		err = errno;
		close(fd[0]);
		close(fd[1]);
		errno = err;
		return -1;
	}
	if (pid == 0) {
		sigset_t all;
		sigemptyset(&all);
		sigprocmask(SIG_SETMASK, &all, NULL);
		int nul = open("/dev/null", O_RDONLY);
		if (nul >= 0)
			dup2(nul, 0);
		if (dir == NULL || !*dir || chdir(dir) == 0)
			execv(path, argv);
		err = errno;
		if (write(fd[1], &err, sizeof err) < 0)
			_exit(127);
		_exit(127);
	}
	close(fd[1]);
	ssize_t r;
	while ((r = read(fd[0], &err, sizeof err)) < 0 && errno == EINTR)
		;
	close(fd[0]);
	if (r == (ssize_t)sizeof err) {
		int st;
		while (waitpid(pid, &st, 0) < 0 && errno == EINTR)
			;
		errno = err;
		return -1;
	}
	return pid;
}

static int copy_file(JNIEnv *env, const char *src, const char *dst)
{
	char what[2100];
	int in = open(src, O_RDONLY), out = -1, ok = 0;
	struct stat st, dt;
	if (in < 0 || fstat(in, &st) != 0 || S_ISDIR(st.st_mode)) {
		if (in >= 0 && S_ISDIR(st.st_mode))
			errno = EISDIR;
		snprintf(what, sizeof what, "%s: %s", src, strerror(errno));
		goto done;
	}
	if (stat(dst, &dt) == 0 && dt.st_dev == st.st_dev && dt.st_ino == st.st_ino) {
		ok = 1;   /* the target is the source itself: already in place */
		goto done;
	}
	out = open(dst, O_WRONLY | O_CREAT | O_TRUNC, st.st_mode & 0777);
	if (out < 0) {
		snprintf(what, sizeof what, "%s: %s", dst, strerror(errno));
		goto done;
	}
	char buf[65536];
	ssize_t n;
	while ((n = read(in, buf, sizeof buf)) > 0) {
		for (ssize_t w = 0; w < n;) {
			ssize_t k = write(out, buf + w, n - w);
			if (k < 0) {
				snprintf(what, sizeof what, "%s: %s", dst, strerror(errno));
				goto done;
			}
			w += k;
		}
	}
	if (n < 0) {
		snprintf(what, sizeof what, "%s: %s", src, strerror(errno));
		goto done;
	}
	ok = 1;
done:
	if (in >= 0)
		close(in);
	if (out >= 0 && close(out) != 0 && ok) {
		snprintf(what, sizeof what, "%s: %s", dst, strerror(errno));
		ok = 0;
	}
	if (!ok)
		fail(env, STATUS_CL_FILE_ERROR, "cannot copy %s", what);
	return ok;
}

/* ---- this machine ---- */

typedef struct {
	int count, mhz, model, stepping;
	char text[256];
} CpuInfo;

static void trim(char *s)
{
	size_t n = strlen(s);
	while (n && isspace((unsigned char)s[n - 1]))
		s[--n] = 0;
}

static void cpu_info(CpuInfo *c)
{
	char line[512], impl[64] = "", part[64] = "";
	struct utsname u;
	memset(c, 0, sizeof *c);
	c->count = (int)sysconf(_SC_NPROCESSORS_ONLN);
	FILE *f = fopen("/proc/cpuinfo", "r");
	while (f && fgets(line, sizeof line, f)) {
		char *colon = strchr(line, ':');
		if (colon == NULL)
			continue;
		*colon = 0;
		char *val = colon + 1;
		while (*val == ' ' || *val == '\t')
			val++;
		trim(line);
		trim(val);
		if (!c->text[0] && (strcmp(line, "model name") == 0 || strcmp(line, "Processor") == 0
				|| strcmp(line, "cpu model") == 0 || strcmp(line, "cpu") == 0))
			snprintf(c->text, sizeof c->text, "%s", val);
		else if (!c->mhz && (strcmp(line, "cpu MHz") == 0 || strcmp(line, "clock") == 0))
			c->mhz = (int)(strtod(val, NULL) + 0.5);
		else if (strcmp(line, "model") == 0 || strcmp(line, "CPU part") == 0) {
			c->model = (int)strtol(val, NULL, 0);
			snprintf(part, sizeof part, "%s", val);
		}
		else if (strcmp(line, "stepping") == 0 || strcmp(line, "CPU revision") == 0)
			c->stepping = (int)strtol(val, NULL, 0);
		else if (strcmp(line, "CPU implementer") == 0)
			snprintf(impl, sizeof impl, "%s", val);
		if (strcmp(line, "processor") == 0 && strtol(val, NULL, 10) > 0 && c->text[0])
			break;   /* the first processor tells all that is read */
	}
	if (f)
		fclose(f);
	if (!c->text[0]) {
		uname(&u);
		if (impl[0])
			snprintf(c->text, sizeof c->text, "%s (implementer %s, part %s)", u.machine, impl, part);
		else
			snprintf(c->text, sizeof c->text, "%s", u.machine);
	}
}

/* MemTotal and MemAvailable from /proc/meminfo, in bytes */
static void mem_info(long long *total, long long *avail)
{
	char line[256];
	long long v;
	*total = (long long)sysconf(_SC_PHYS_PAGES) * sysconf(_SC_PAGESIZE);
	*avail = (long long)sysconf(_SC_AVPHYS_PAGES) * sysconf(_SC_PAGESIZE);
	FILE *f = fopen("/proc/meminfo", "r");
	while (f && fgets(line, sizeof line, f)) {
		if (sscanf(line, "MemTotal: %lld", &v) == 1)
			*total = v * 1024;
		else if (sscanf(line, "MemAvailable: %lld", &v) == 1)
			*avail = v * 1024;
	}
	if (f)
		fclose(f);
}

/* ---- JNI ---- */

#define FN(name) JNICALL Java_com_velbetia_core_launcherclient_SglClient_SglClient##name

JNIEXPORT void FN(InitStaticFields)(JNIEnv *env, jclass cls)
{
	stub_set_static_int(env, cls, "DEFAULT_PORT_PERFORMER_SERVICE", PORT_SERVICE);
	stub_set_static_int(env, cls, "DEFAULT_PORT_PERFORMER_SERVICE_SECURE", PORT_SERVICE_SECURE);
	stub_set_static_int(env, cls, "DEFAULT_PORT_UDP_AGENT_BROADCAST", PORT_BROADCAST);
}

JNIEXPORT void FN(ConnectToSls)(JNIEnv *env, jclass cls, jstring jhost, jboolean secure, jint port,
		jstring proxy, jint proxyPort, jstring socks, jint socksPort, jstring jpwd)
{
	char *host = jarg(env, jhost, "host"), *pwd = stub_jstr(env, jpwd);
	const char *envpwd = getenv(ENV_PASSWORD);
	if (host == NULL)
		goto out;
	if (!is_this_machine(host)) {
		fail(env, STATUS_CL_HOST_UNREACHABLE,
				"cannot connect to %s: the launcher service serves this machine only", host);
		goto out;
	}
	if (envpwd && *envpwd && pwd && *pwd && strcmp(pwd, envpwd) != 0) {
		fail(env, STATUS_CL_WRONG_PASSWORD, "connection to %s refused: wrong password", host);
		goto out;
	}
	pthread_mutex_lock(&g_mu);
	drop_connection();
	g_connected = 1;
	g_secure = secure ? 1 : 0;
	if (envpwd && *envpwd) {
		g_password = strdup(envpwd);
		g_authenticated = pwd != NULL && strcmp(pwd, envpwd) == 0;
	}
	pthread_mutex_unlock(&g_mu);
out:
	free(host);
	free(pwd);
}

JNIEXPORT void FN(Disconnect)(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&g_mu);
	drop_connection();
	pthread_mutex_unlock(&g_mu);
}

JNIEXPORT void FN(Authenticate)(JNIEnv *env, jclass cls, jstring jpwd)
{
	char *pwd = stub_jstr(env, jpwd);
	pthread_mutex_lock(&g_mu);
	if (need_connection(env, "authenticate")) {
		if (g_password == NULL || (pwd && strcmp(pwd, g_password) == 0))
			g_authenticated = 1;
		else
			fail(env, STATUS_CL_WRONG_PASSWORD, "authentication refused: wrong password%s", "");
	}
	pthread_mutex_unlock(&g_mu);
	free(pwd);
}

JNIEXPORT void FN(CheckAuthentication)(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&g_mu);
	if (need_connection(env, "checkAuthentication") && g_password != NULL && !g_authenticated)
		fail(env, STATUS_CL_NOT_AUTHENTICATED,
				"the launcher service is in authentication mode and needs its password%s", "");
	pthread_mutex_unlock(&g_mu);
}

JNIEXPORT void FN(RegisterAgent)(JNIEnv *env, jclass cls, jstring jname, jint major, jint minor,
		jstring jfile, jstring jdir)
{
	char *name = jarg(env, jname, "agent name"), *file = NULL, *dir = NULL;
	if (name == NULL || (file = jarg(env, jfile, "agent file")) == NULL)
		goto out;
	dir = stub_jstr(env, jdir);
	pthread_mutex_lock(&g_mu);
	if (need_connection(env, "registerAgent")) {
		Agent *a = find_agent(name, major, minor);
		if (a == NULL) {
			Agent *na = realloc(g_agents, (g_nagents + 1) * sizeof *na);
			if (na == NULL) {
				fail(env, STATUS_CL_SYSTEM, "out of memory registering %s", name);
			} else {
				g_agents = na;
				a = &g_agents[g_nagents++];
				a->name = name;
				a->major = major;
				a->minor = minor;
				a->port = PORT_AGENT_BASE + 2 * (g_portserial++ % 400);
				name = NULL;
				a->file = a->dir = NULL;
			}
		}
		if (a != NULL) {
			free(a->file);
			free(a->dir);
			a->file = file;
			a->dir = dir;
			file = dir = NULL;
		}
	}
	pthread_mutex_unlock(&g_mu);
out:
	free(name);
	free(file);
	free(dir);
}

JNIEXPORT void FN(UnregisterAgent)(JNIEnv *env, jclass cls, jstring jname, jint major, jint minor)
{
	char *name = jarg(env, jname, "agent name");
	if (name == NULL)
		return;
	pthread_mutex_lock(&g_mu);
	Agent *a;
	if (need_connection(env, "unregisterAgent") && (a = need_agent(env, name, major, minor)) != NULL) {
		free(a->name);
		free(a->file);
		free(a->dir);
		*a = g_agents[--g_nagents];
		g_agentcur = 0;
	}
	pthread_mutex_unlock(&g_mu);
	free(name);
}

/* The search: finds this machine when includeLocal is set and, for an agent search (name not
 * NULL), when the agent is registered within the bounds; then calls the callback outside the lock. */
static void search(JNIEnv *env, const char *name, int major, int minor, jobject cb, jobject ctx,
		jboolean includeLocal, jboolean replaceLocal, int lower, int upper)
{
	char me[256], nproc[32], mem[32];
	int found = 0, pwdRequired;
	struct utsname u;
	const char *envpwd = getenv(ENV_PASSWORD);
	host_name(me, sizeof me);
	pthread_mutex_lock(&g_mu);
	clear_search();
	g_agentcur = 0;
	if (includeLocal) {
		int v = major * 100 + minor;
		found = name == NULL || (find_agent(name, major, minor) != NULL && (upper <= 0 || (v >= lower && v <= upper)));
	}
	if (found) {
		g_hosts[0] = strdup(replaceLocal ? me : "localhost");
		g_nhosts = g_hosts[0] ? 1 : 0;
	}
	pthread_mutex_unlock(&g_mu);
	if (!found || cb == NULL)
		return;
	CpuInfo c;
	long long total, avail;
	cpu_info(&c);
	mem_info(&total, &avail);
	uname(&u);
	snprintf(nproc, sizeof nproc, "%d", c.count);
	snprintf(mem, sizeof mem, "%lld", total);
	pwdRequired = envpwd != NULL && *envpwd;
	jstring s[9] = {
		(*env)->NewStringUTF(env, replaceLocal ? me : "localhost"),
		(*env)->NewStringUTF(env, SERVICE_VERSION),
		(*env)->NewStringUTF(env, nproc),
		(*env)->NewStringUTF(env, c.text),
		(*env)->NewStringUTF(env, mem),
		(*env)->NewStringUTF(env, u.sysname),
		(*env)->NewStringUTF(env, u.release),
		(*env)->NewStringUTF(env, u.version),
		name ? (*env)->NewStringUTF(env, name) : NULL,
	};
	if ((*env)->ExceptionCheck(env))
		return;
	int version = name ? major * 100 + minor : SERVICE_VERSION_NUMBER;
	jobject info = make(env, "SglHostInfo", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
			"Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
			"Ljava/lang/String;JJIIZZ)V", s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8],
			(jlong)(name ? version : 0), (jlong)0x7F000001, (jint)PORT_SERVICE, (jint)PORT_SERVICE_SECURE,
			(jboolean)JNI_TRUE, (jboolean)(pwdRequired ? JNI_TRUE : JNI_FALSE));
	if (info == NULL)
		return;
	jclass cc = (*env)->GetObjectClass(env, cb);
	jmethodID m = (*env)->GetMethodID(env, cc, "callme",
			"(Ljava/lang/Object;L" PKG "SglHostInfo;I)V");
	if (m != NULL)
		(*env)->CallVoidMethod(env, cb, m, ctx, info, (jint)version);
}

JNIEXPORT void FN(SearchAllHosts)(JNIEnv *env, jclass cls, jint portSend, jobject cb, jobject ctx,
		jboolean includeLocal, jboolean replaceLocal)
{
	search(env, NULL, 0, 0, cb, ctx, includeLocal, replaceLocal, 0, 0);
}

JNIEXPORT void FN(SearchAgentHosts)(JNIEnv *env, jclass cls, jstring jname, jint major, jint minor,
		jint portSend, jobject cb, jobject ctx, jboolean includeLocal, jboolean replaceLocal,
		jint lower, jint upper)
{
	char *name = jarg(env, jname, "agent name");
	if (name == NULL)
		return;
	search(env, name, major, minor, cb, ctx, includeLocal, replaceLocal, lower, upper);
	free(name);
}

JNIEXPORT void FN(CancelSearch)(JNIEnv *env, jclass cls)
{
	/* searches finish before they return: nothing is left to cancel */
}

static jstring next_host(JNIEnv *env, int first)
{
	jstring r = NULL;
	pthread_mutex_lock(&g_mu);
	if (first)
		g_hostcur = 0;
	if (g_hostcur < g_nhosts)
		r = (*env)->NewStringUTF(env, g_hosts[g_hostcur++]);
	else
		fail(env, STATUS_CL_END_OF_ENUM, "no more hosts found by the last search%s", "");
	pthread_mutex_unlock(&g_mu);
	return r;
}

JNIEXPORT jstring FN(GetFirstHost)(JNIEnv *env, jclass cls)
{
	return next_host(env, 1);
}

JNIEXPORT jstring FN(GetNextHost)(JNIEnv *env, jclass cls)
{
	return next_host(env, 0);
}

static jstring next_agent(JNIEnv *env, jstring jhost, int first)
{
	char *host = jarg(env, jhost, "host");
	jstring r = NULL;
	if (host == NULL)
		return NULL;
	if (!is_this_machine(host)) {
		fail(env, STATUS_CL_HOST_UNREACHABLE, "unknown host %s: the only host is this machine", host);
		free(host);
		return NULL;
	}
	pthread_mutex_lock(&g_mu);
	if (first)
		g_agentcur = 0;
	if (g_agentcur < g_nagents)
		r = (*env)->NewStringUTF(env, g_agents[g_agentcur++].name);
	else
		fail(env, STATUS_CL_END_OF_ENUM, "no more agents registered on %s", host);
	pthread_mutex_unlock(&g_mu);
	free(host);
	return r;
}

JNIEXPORT jstring FN(GetFirstAgent)(JNIEnv *env, jclass cls, jstring host)
{
	return next_agent(env, host, 1);
}

JNIEXPORT jstring FN(GetNextAgent)(JNIEnv *env, jclass cls, jstring host)
{
	return next_agent(env, host, 0);
}

JNIEXPORT void FN(Lock)(JNIEnv *env, jclass cls, jstring jowner)
{
	char *owner = jarg(env, jowner, "lock owner");
	if (owner == NULL)
		return;
	pthread_mutex_lock(&g_mu);
	if (need_connection(env, "lock")) {
		if (g_locked && strcmp(g_owner, owner) != 0) {
			fail(env, STATUS_CL_LOCKED, "the launcher service is locked by %s", g_owner);
		} else {
			free(g_owner);
			g_owner = owner;
			g_locked = 1;
			owner = NULL;
		}
	}
	pthread_mutex_unlock(&g_mu);
	free(owner);
}

JNIEXPORT void FN(Unlock)(JNIEnv *env, jclass cls, jstring jowner)
{
	char *owner = jarg(env, jowner, "lock owner");
	if (owner == NULL)
		return;
	pthread_mutex_lock(&g_mu);
	if (need_connection(env, "unlock")) {
		if (g_locked && strcmp(g_owner, owner) != 0)
			fail(env, STATUS_CL_LOCKED, "the launcher service is locked by %s", g_owner);
		else
			unlock_service();
	}
	pthread_mutex_unlock(&g_mu);
	free(owner);
}

JNIEXPORT jobject FN(GetLockedBy)(JNIEnv *env, jclass cls)
{
	jobject r = NULL;
	pthread_mutex_lock(&g_mu);
	if (need_connection(env, "getLockedBy")) {
		jstring owner = g_locked ? (*env)->NewStringUTF(env, g_owner) : NULL;
		if (!(*env)->ExceptionCheck(env))
			r = make(env, "SglLock", "(ZLjava/lang/String;)V", (jboolean)(g_locked ? JNI_TRUE : JNI_FALSE), owner);
	}
	pthread_mutex_unlock(&g_mu);
	return r;
}

JNIEXPORT void FN(Reinit)(JNIEnv *env, jclass cls, jboolean endAgents)
{
	pthread_mutex_lock(&g_mu);
	if (need_connection(env, "reinit")) {
		unlock_service();
		if (endAgents) {
			end_all_procs();
			clear_running();
		}
	}
	pthread_mutex_unlock(&g_mu);
}

JNIEXPORT void FN(Reboot)(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&g_mu);
	if (need_connection(env, "reboot")) {
		unlock_service();
		end_all_procs();
		clear_running();
		clear_search();
		for (int i = 0; i < g_nagents; i++) {
			free(g_agents[i].name);
			free(g_agents[i].file);
			free(g_agents[i].dir);
		}
		free(g_agents);
		g_agents = NULL;
		g_nagents = g_agentcur = g_portserial = 0;
		drop_connection();
	}
	pthread_mutex_unlock(&g_mu);
}

JNIEXPORT jobject FN(CreateAgent)(JNIEnv *env, jclass cls, jstring jname, jint major, jint minor,
		jstring account, jstring password, jstring owner, jstring jparams, jboolean secure)
{
	char *name = jarg(env, jname, "agent name"), *params = NULL, **argv = NULL;
	int n = 0;
	jobject r = NULL;
	if (name == NULL)
		return NULL;
	params = stub_jstr(env, jparams);
	if ((*env)->ExceptionCheck(env))
		goto out;
	pthread_mutex_lock(&g_mu);
	Agent *a;
	if (need_connection(env, "createAgent") && (a = need_agent(env, name, major, minor)) != NULL) {
		char **words = split_words(params, &n);
		Proc *np = realloc(g_procs, (g_nprocs + 1) * sizeof *np);
		if (np != NULL)
			g_procs = np;
		if (words == NULL || np == NULL || (argv = calloc(n + 2, sizeof *argv)) == NULL) {
			fail(env, STATUS_CL_SYSTEM, "out of memory starting %s", name);
		} else {
			argv[0] = a->file;
			for (int i = 0; i < n; i++)
				argv[i + 1] = words[i];
			pid_t pid = spawn(a->file, argv, a->dir);
			if (pid < 0) {
				char what[2200];
				snprintf(what, sizeof what, "%s in %s: %s", a->file, a->dir ? a->dir : ".", strerror(errno));
				fail(env, STATUS_CL_START_FAILED, "cannot start agent file %s", what);
			} else {
				Proc *p = &g_procs[g_nprocs++];
				p->id = ++g_nextid;
				p->pid = pid;
				p->running = 1;
				p->name = name;
				name = NULL;
				p->major = major;
				p->minor = minor;
				p->port = a->port + (secure ? 1 : 0);
				r = make(env, "SglAgent", "(II)V", (jint)p->port, (jint)p->id);
			}
		}
		for (int i = 0; words && i < n; i++)
			free(words[i]);
		free(words);
	}
	pthread_mutex_unlock(&g_mu);
out:
	free(argv);
	free(name);
	free(params);
	return r;
}

static Proc *need_proc(JNIEnv *env, int id)
{
	Proc *p = find_proc(id);
	if (p == NULL) {
		char what[32];
		snprintf(what, sizeof what, "%d", id);
		fail(env, STATUS_CL_UNKNOWN_AGENT_ID, "no agent with id %s was started", what);
	}
	return p;
}

JNIEXPORT void FN(DestroyAgent)(JNIEnv *env, jclass cls, jint id)
{
	pthread_mutex_lock(&g_mu);
	Proc *p;
	if (need_connection(env, "destroyAgent") && (p = need_proc(env, id)) != NULL) {
		end_proc(p);
		*p = g_procs[--g_nprocs];
	}
	pthread_mutex_unlock(&g_mu);
}

JNIEXPORT jint FN(GetAgentStatus)(JNIEnv *env, jclass cls, jint id)
{
	jint r = 0;
	pthread_mutex_lock(&g_mu);
	Proc *p;
	if (need_connection(env, "getAgentStatus") && (p = need_proc(env, id)) != NULL) {
		poll_proc(p);
		r = p->running ? AGENT_RUNNING : AGENT_ENDED;
	}
	pthread_mutex_unlock(&g_mu);
	return r;
}

static jobject next_running(JNIEnv *env, int first)
{
	jobject r = NULL;
	pthread_mutex_lock(&g_mu);
	if (!need_connection(env, first ? "getFirstRunningAgent" : "getNextRunningAgent"))
		goto out;
	if (first) {
		/* a snapshot: each name with its count of running instances */
		clear_running();
		g_running = calloc(g_nprocs + 1, sizeof *g_running);
		for (int i = 0; g_running && i < g_nprocs; i++) {
			Proc *p = &g_procs[i];
			poll_proc(p);
			if (!p->running)
				continue;
			int k = 0;
			while (k < g_nrunning && strcmp(g_running[k].name, p->name) != 0)
				k++;
			if (k == g_nrunning) {
				g_running[k].name = strdup(p->name);
				g_running[k].count = 0;
				g_nrunning++;
			}
			g_running[k].count++;
		}
	}
	if (g_runcur < g_nrunning) {
		Running *e = &g_running[g_runcur++];
		jstring s = (*env)->NewStringUTF(env, e->name);
		if (s != NULL)
			r = make(env, "SglRunningAgent", "(Ljava/lang/String;I)V", s, (jint)e->count);
	} else {
		fail(env, STATUS_CL_END_OF_ENUM, "no more running agents%s", "");
	}
out:
	pthread_mutex_unlock(&g_mu);
	return r;
}

JNIEXPORT jobject FN(GetFirstRunningAgent)(JNIEnv *env, jclass cls)
{
	return next_running(env, 1);
}

JNIEXPORT jobject FN(GetNextRunningAgent)(JNIEnv *env, jclass cls)
{
	return next_running(env, 0);
}

JNIEXPORT jint FN(GetAgentInstances)(JNIEnv *env, jclass cls, jstring jname, jint major, jint minor)
{
	char *name = jarg(env, jname, "agent name");
	jint count = 0;
	if (name == NULL)
		return 0;
	pthread_mutex_lock(&g_mu);
	if (need_connection(env, "getAgentInstances")) {
		for (int i = 0; i < g_nprocs; i++) {
			Proc *p = &g_procs[i];
			poll_proc(p);
			if (p->running && p->major == major && p->minor == minor && strcmp(p->name, name) == 0)
				count++;
		}
	}
	pthread_mutex_unlock(&g_mu);
	free(name);
	return count;
}

JNIEXPORT jstring FN(GetServiceVersion)(JNIEnv *env, jclass cls)
{
	jstring r = NULL;
	pthread_mutex_lock(&g_mu);
	if (need_connection(env, "getServiceVersion"))
		r = (*env)->NewStringUTF(env, SERVICE_VERSION);
	pthread_mutex_unlock(&g_mu);
	return r;
}

JNIEXPORT jint FN(GetSecureStatus)(JNIEnv *env, jclass cls)
{
	jint r = 0;
	pthread_mutex_lock(&g_mu);
	if (need_connection(env, "getSecureStatus"))
		r = g_secure;
	pthread_mutex_unlock(&g_mu);
	return r;
}

JNIEXPORT jobject FN(GetConnectionInfo)(JNIEnv *env, jclass cls, jstring jname, jint major, jint minor)
{
	char *name = jarg(env, jname, "agent name");
	jobject r = NULL;
	if (name == NULL)
		return NULL;
	pthread_mutex_lock(&g_mu);
	Agent *a;
	if (need_connection(env, "getAgentConnectionInfo") && (a = need_agent(env, name, major, minor)) != NULL)
		r = make(env, "SglAgentConnectionInfo", "(ZIII)V", (jboolean)(g_password ? JNI_TRUE : JNI_FALSE),
				(jint)a->port, (jint)(a->port + 1), (jint)(major * 100 + minor));
	pthread_mutex_unlock(&g_mu);
	free(name);
	return r;
}

JNIEXPORT jstring FN(GetAgentHomeDirectory)(JNIEnv *env, jclass cls, jstring jname, jint major, jint minor)
{
	char *name = jarg(env, jname, "agent name");
	jstring r = NULL;
	if (name == NULL)
		return NULL;
	pthread_mutex_lock(&g_mu);
	Agent *a;
	if (need_connection(env, "getAgentHomeDirectory") && (a = need_agent(env, name, major, minor)) != NULL)
		r = (*env)->NewStringUTF(env, a->dir ? a->dir : "");
	pthread_mutex_unlock(&g_mu);
	free(name);
	return r;
}

JNIEXPORT void FN(CreateDirectory)(JNIEnv *env, jclass cls, jstring jdir)
{
	char *dir = jarg(env, jdir, "directory");
	if (dir == NULL)
		return;
	int ok = need_connection_locked(env, "createDirectory");
	/* makes every missing parent too, like mkdir -p */
	for (char *p = dir + 1; ok && *dir; p++) {
		char c = *p;
		if (c != '/' && c != 0)
			continue;
		*p = 0;
		struct stat st;
		if (mkdir(dir, 0777) != 0 && (errno != EEXIST || stat(dir, &st) != 0 || !S_ISDIR(st.st_mode))) {
			char what[2100];
			snprintf(what, sizeof what, "%s: %s", dir, errno == EEXIST ? "not a directory" : strerror(errno));
			fail(env, STATUS_CL_FILE_ERROR, "cannot make the directory %s", what);
			ok = 0;
		}
		*p = c;
		if (c == 0)
			break;
	}
	free(dir);
}

static void copy_call(JNIEnv *env, jstring jsrc, jstring jdst, const char *call)
{
	char *src = jarg(env, jsrc, "source file"), *dst = NULL;
	if (src != NULL && (dst = jarg(env, jdst, "target file")) != NULL) {
		if (need_connection_locked(env, call))
			copy_file(env, src, dst);
	}
	free(src);
	free(dst);
}

JNIEXPORT void FN(SendFile)(JNIEnv *env, jclass cls, jstring src, jstring dst)
{
	copy_call(env, src, dst, "sendFile");
}

JNIEXPORT void FN(GetFile)(JNIEnv *env, jclass cls, jstring src, jstring dst)
{
	copy_call(env, src, dst, "getFile");
}

JNIEXPORT void FN(Execute)(JNIEnv *env, jclass cls, jstring jcmd, jstring account, jstring password)
{
	char *cmd = jarg(env, jcmd, "command line");
	if (cmd == NULL)
		return;
	if (need_connection_locked(env, "execute")) {
		char *argv[] = { "sh", "-c", cmd, NULL };
		int st;
		pid_t pid = spawn("/bin/sh", argv, NULL);
		if (pid < 0) {
			fail(env, STATUS_CL_EXEC_FAILED, "cannot run the shell for %s", cmd);
		} else {
			while (waitpid(pid, &st, 0) < 0 && errno == EINTR)
				;
			/* the shell answers 126 (not executable) and 127 (not found) */
			if (WIFEXITED(st) && (WEXITSTATUS(st) == 126 || WEXITSTATUS(st) == 127))
				fail(env, STATUS_CL_EXEC_FAILED, "the command can't run: %s", cmd);
		}
	}
	free(cmd);
}

JNIEXPORT jobject FN(GetSystemInfo)(JNIEnv *env, jclass cls)
{
	char me[256];
	CpuInfo c;
	long long total, avail;
	struct utsname u;
	if (!need_connection_locked(env, "getSystemInfo"))
		return NULL;
	host_name(me, sizeof me);
	cpu_info(&c);
	mem_info(&total, &avail);
	uname(&u);
	jstring host = (*env)->NewStringUTF(env, me), version = (*env)->NewStringUTF(env, SERVICE_VERSION),
			proc = (*env)->NewStringUTF(env, c.text), os = (*env)->NewStringUTF(env, u.sysname),
			osv = (*env)->NewStringUTF(env, u.release), add = (*env)->NewStringUTF(env, u.version);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	return make(env, "SglSystemInfo", "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;IJ"
			"Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", host, version, (jint)c.count, proc,
			(jint)c.mhz, (jlong)total, os, osv, add);
}

JNIEXPORT jobject FN(GetOsInfo)(JNIEnv *env, jclass cls)
{
	struct utsname u;
	if (!need_connection_locked(env, "getOsInfo"))
		return NULL;
	uname(&u);
	jstring s[4] = { (*env)->NewStringUTF(env, u.sysname), (*env)->NewStringUTF(env, u.release),
			(*env)->NewStringUTF(env, u.version), (*env)->NewStringUTF(env, u.machine) };
	if ((*env)->ExceptionCheck(env))
		return NULL;
	return make(env, "SglOsInfo", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
			s[0], s[1], s[2], s[3]);
}

JNIEXPORT jstring FN(GetOsInfoString)(JNIEnv *env, jclass cls)
{
	char buf[1024];
	struct utsname u;
	if (!need_connection_locked(env, "getOsInfoString"))
		return NULL;
	uname(&u);
	snprintf(buf, sizeof buf, "%s %s %s %s", u.sysname, u.release, u.version, u.machine);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jobject FN(GetProcessorInfo)(JNIEnv *env, jclass cls)
{
	CpuInfo c;
	if (!need_connection_locked(env, "getProcessorInfo"))
		return NULL;
	cpu_info(&c);
	jstring text = (*env)->NewStringUTF(env, c.text);
	if (text == NULL)
		return NULL;
	return make(env, "SglProcessorInfo", "(IIIILjava/lang/String;)V", (jint)c.count, (jint)c.mhz,
			(jint)c.model, (jint)c.stepping, text);
}

JNIEXPORT jstring FN(GetProcessorInfoString)(JNIEnv *env, jclass cls)
{
	char buf[512];
	CpuInfo c;
	if (!need_connection_locked(env, "getProcessorInfoString"))
		return NULL;
	cpu_info(&c);
	int n = snprintf(buf, sizeof buf, "%d x %s", c.count, c.text);
	if (c.mhz > 0 && n > 0 && (size_t)n < sizeof buf)
		snprintf(buf + n, sizeof buf - n, ", %d MHz", c.mhz);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jobject FN(GetMemoryInfo)(JNIEnv *env, jclass cls)
{
	long long total, avail;
	if (!need_connection_locked(env, "getMemoryInfo"))
		return NULL;
	mem_info(&total, &avail);
	return make(env, "SglMemoryInfo", "(JJ)V", (jlong)total, (jlong)avail);
}
