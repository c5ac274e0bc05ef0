/*
 * Stand-in for libMDSIa, the DVR maker's client library, and for the DVR it talks to. Neither can
 * be had here. This plain library lets the project's code run: it opens no socket, decodes and
 * draws no video, and computes its answers from what the app sends and from a small description of
 * the simulated DVRs (dvrs.txt beside this file, format documented at its top).
 *
 * Where the description is read from, once, on first use: the Java system property "mdsi.dvrs",
 * else the environment variable MDSI_DVRS, else "stubs/native/dvrs.txt" relative to the working
 * directory (the project root for Maven runs).
 *
 * What the simulated DVR does is described in shared/dvr-standin.md. In short:
 * - Callbacks are MDSILib's public methods, called on the object passed to the native call and
 *   on the caller's thread, except for the playback clock and the live stream, which run on
 *   threads of their own.
 * - Live streams as a DVR does: after the first frames, a decodedDataUpdate for each channel of
 *   the last live channel mask, and half a second of audio of the audio channel, every half
 *   second while live decodes (until nStopDecoding, nCloseLive or nDisconnectSite).
 * - A DVR's relay states, push settings and setup values live as long as the process; they are
 *   not written back to the description.
 * - Arguments are read the way the project's callers pass them where those differ from MDSILib's
 *   parameter names: nPTZCommand(command, channel), nPresetCommand(channel, preset),
 *   nSetAudioChannelMask(0, channel mask), nSetChannelMask(mode, page, channel mask, channels[4]),
 *   nEventReqList(year, month, day, 0, 0, 0, channel mask, type mask, page size),
 *   nEventListContinue(page size, true for the next page), nP2PInit(P2P id),
 *   nP2PConnect(login id, password) for the DVR whose P2P id nP2PInit named (a P2P id given
 *   as the first argument is taken as well).
 * - nConnectSite reaches a DVR only with its address, port, login id, password and model type
 *   (the protocol it speaks); anything else answers networkMessage(11).
 * - nStopDecoding stops frame reports (decodedDataUpdate); nStartDecoding, opening live or search
 *   and setting a channel mask start them again.
 * - Event list channels are 0-based indexes, except on a site connected with type 7 (Legacy),
 *   which reports a channel mask (MDSILib decodes that type as a mask).
 * - Each device command taken (PTZ, preset, relay, push setting, setup click) and each connect is
 *   logged in one line on stderr, starting "MDSIa: ". Channels in those lines count from 1, as in
 *   dvrs.txt; relays are numbered by the app's index, from 0.
 */
#define _DEFAULT_SOURCE
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_DVRS 8
#define MAX_CHANNELS 32
#define MAX_RELAYS 16
#define MAX_RECORDS 256
#define MAX_EVENTS 256
#define MAX_PUSH 64
#define MAX_SETUP 9
#define MAX_VALUES 8
#define MAX_TOKENS 8
#define NAME_LEN 64

/* Setup OSD geometry: a title row, then one row per menu item. */
#define OSD_WIDTH 640
#define OSD_HEIGHT 480
#define TITLE_HEIGHT 48
#define ITEM_LEFT 20
#define ITEM_TOP 64
#define ITEM_WIDTH 600
#define ITEM_HEIGHT 40
#define ITEM_STEP 44

/* Audio sent for a selected channel: half a second of 16-bit mono PCM. */
#define AUDIO_RATE 8000
#define AUDIO_SAMPLES 4000
/* Live sends its frames and audio again this often (the length of the audio sent). */
#define STREAM_MS (AUDIO_SAMPLES * 1000 / AUDIO_RATE)

enum { EVENT_MOTION, EVENT_SENSOR, EVENT_VIDEOLOSS, EVENT_PANIC, EVENT_TYPES };
static const char *event_names[EVENT_TYPES] = { "motion", "sensor", "videoloss", "panic" };
/* MDSILib.SearchEventType and MDSILib.NotiEventType: Motion and Sensor swap bits between them. */
static const int search_type_bits[EVENT_TYPES] = { 1, 2, 4, 8 };
static const int push_type_bits[EVENT_TYPES] = { 2, 1, 4, 8 };

struct record {
	int channel;
	long long start, end;	/* seconds since 1970 (UTC), end excluded */
};

struct event {
	int type;
	long long time;
	int channel;
};

struct setup_item {
	char label[NAME_LEN];
	char values[MAX_VALUES][NAME_LEN];
	int count, current;
};

struct token {
	char token[512];
	char identifier[256];
	int mask;
	unsigned char handed[MAX_PUSH];
};

struct dvr {
	char address[NAME_LEN];
	int port;
	char id[NAME_LEN];
	char password[NAME_LEN];
	int type;
	char p2p[NAME_LEN];
	int channels;
	char channel_name[MAX_CHANNELS][NAME_LEN];
	int channel_ptz[MAX_CHANNELS];
	int relays;
	char relay_name[MAX_RELAYS][NAME_LEN];
	int relay_on[MAX_RELAYS], relay_enabled[MAX_RELAYS];
	int records;
	struct record record[MAX_RECORDS];
	int events;
	struct event event[MAX_EVENTS];
	int pushes;
	struct event push[MAX_PUSH];
	int setups;
	struct setup_item setup[MAX_SETUP];
	int tokens;
	struct token token[MAX_TOKENS];
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *jvm = NULL;

static int loaded = 0;
static struct dvr dvrs[MAX_DVRS];
static int dvr_count = 0;

/* Session state. site is the index of the connected DVR, or -1. */
static char p2p_id[NAME_LEN];
static int site = -1;
static int site_type = 0;
static int live_open = 0, search_open = 0, setup_open = 0;
static int stream_type = 0;
static int decoding = 1;
static int search_mask = 0;
static int sel_day = 0;
static int clock_valid = 0;
static long long play_clock = 0;
static int play_dir = 0, play_speed = 0;
/* Live stream: the channels of the last live mask and the audio channel (-1: none). */
static int live_mask = 0, live_width = 0, live_height = 0, audio_channel = -1;
static int streaming = 0;

/* A stand-in thread that calls back over time: the playback clock and the live stream. */
struct ticker {
	int started;		/* a thread was started and has not been joined */
	pthread_t thread;
	jobject object;		/* global reference to the MDSILib it calls back */
	pthread_cond_t wake;	/* ends its wait early */
};
static struct ticker play_ticker = { .wake = PTHREAD_COND_INITIALIZER };
static struct ticker stream_ticker = { .wake = PTHREAD_COND_INITIALIZER };
static int event_match[MAX_EVENTS];
static int event_matches = 0, event_pos = 0, event_page = 0;
static int setup_selected = -1;

/* ---------------------------------------------------------------- time */

static long long to_time(int year, int month, int day, int hour, int minute, int second)
{
	struct tm t;
	memset(&t, 0, sizeof(t));
	t.tm_year = year - 1900;
	t.tm_mon = month - 1;
	t.tm_mday = day;
	t.tm_hour = hour;
	t.tm_min = minute;
	t.tm_sec = second;
	return (long long)timegm(&t);
}

/* Fills year, month, day, hour, minute, second. */
static void from_time(long long seconds, int out[6])
{
	struct tm t;
	time_t s = (time_t)seconds;
	gmtime_r(&s, &t);
	out[0] = t.tm_year + 1900;
	out[1] = t.tm_mon + 1;
	out[2] = t.tm_mday;
	out[3] = t.tm_hour;
	out[4] = t.tm_min;
	out[5] = t.tm_sec;
}

static long long day_start(long long seconds)
{
	int d[6];
	from_time(seconds, d);
	return to_time(d[0], d[1], d[2], 0, 0, 0);
}

/* ---------------------------------------------------------------- description */

static int event_type(const char *name)
{
	int i;
	for (i = 0; i < EVENT_TYPES; i++)
		if (strcmp(name, event_names[i]) == 0)
			return i;
	return -1;
}

/* Copies the rest of the line, without the line end, into out. */
static void rest_of_line(const char *text, char *out, int size)
{
	int n;
	while (*text == ' ' || *text == '\t')
		text++;
	n = (int)strcspn(text, "\r\n");
	if (n >= size)
		n = size - 1;
	memcpy(out, text, n);
	out[n] = 0;
}

/* "event"/"push" lines: type date time channel. */
static int parse_event(const char *args, struct event *e)
{
	char type[NAME_LEN];
	int year, month, day, hour, minute, second, channel;
	if (sscanf(args, "%63s %d-%d-%d %d:%d:%d %d", type, &year, &month, &day, &hour, &minute, &second, &channel) != 8)
		return 0;
	e->type = event_type(type);
	e->time = to_time(year, month, day, hour, minute, second);
	e->channel = channel - 1;
	return e->type >= 0 && channel >= 1;
}

static int parse_line(struct dvr *d, const char *word, const char *args)
{
	char a[NAME_LEN], b[NAME_LEN];
	int n = 0;

	if (strcmp(word, "p2p") == 0)
		return sscanf(args, "%63s", d->p2p) == 1;
	if (strcmp(word, "channel") == 0) {
		if (d->channels >= MAX_CHANNELS || sscanf(args, "%63s %n", a, &n) != 1)
			return 0;
		d->channel_ptz[d->channels] = strcmp(a, "ptz") == 0;
		rest_of_line(args + n, d->channel_name[d->channels], NAME_LEN);
		d->channels++;
		return 1;
	}
	if (strcmp(word, "relay") == 0) {
		if (d->relays >= MAX_RELAYS || sscanf(args, "%63s %63s %n", a, b, &n) != 2)
			return 0;
		d->relay_on[d->relays] = strcmp(a, "on") == 0;
		d->relay_enabled[d->relays] = strcmp(b, "enabled") == 0;
		rest_of_line(args + n, d->relay_name[d->relays], NAME_LEN);
		d->relays++;
		return 1;
	}
	if (strcmp(word, "record") == 0) {
		int channel, year, month, day, h1, m1, h2, m2;
		struct record *r = &d->record[d->records];
		if (d->records >= MAX_RECORDS
				|| sscanf(args, "%d %d-%d-%d %d:%d-%d:%d", &channel, &year, &month, &day, &h1, &m1, &h2, &m2) != 8
				|| channel < 1)
			return 0;
		r->channel = channel - 1;
		r->start = to_time(year, month, day, h1, m1, 0);
		r->end = to_time(year, month, day, h2, m2, 0);
		d->records++;
		return r->end > r->start;
	}
	if (strcmp(word, "event") == 0) {
		if (d->events >= MAX_EVENTS || !parse_event(args, &d->event[d->events]))
			return 0;
		d->events++;
		return 1;
	}
	if (strcmp(word, "push") == 0) {
		if (d->pushes >= MAX_PUSH || !parse_event(args, &d->push[d->pushes]))
			return 0;
		d->pushes++;
		return 1;
	}
	if (strcmp(word, "setup") == 0) {
		struct setup_item *s = &d->setup[d->setups];
		char text[512];
		char *equals, *value, *end;
		int len;
		if (d->setups >= MAX_SETUP)
			return 0;
		rest_of_line(args, text, sizeof(text));
		equals = strchr(text, '=');
		if (equals == NULL)
			return 0;
		*equals = 0;
		len = (int)strlen(text);
		while (len > 0 && text[len - 1] == ' ')
			text[--len] = 0;
		snprintf(s->label, NAME_LEN, "%s", text);
		s->count = 0;
		s->current = 0;
		for (value = equals + 1; value != NULL && s->count < MAX_VALUES; value = end) {
			end = strchr(value, '|');
			if (end != NULL)
				*end++ = 0;
			while (*value == ' ')
				value++;
			len = (int)strlen(value);
			while (len > 0 && value[len - 1] == ' ')
				value[--len] = 0;
			snprintf(s->values[s->count++], NAME_LEN, "%s", value);
		}
		d->setups++;
		return 1;
	}
	return 0;
}

static int compare_events(const void *left, const void *right)
{
	const struct event *a = left, *b = right;
	return (a->time > b->time) - (a->time < b->time);
}

static void description_path(JNIEnv *env, char *path, int size)
{
	const char *value = NULL;
	jstring property = NULL;
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = system ? (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;") : NULL;

	if (get != NULL) {
		jstring name = (*env)->NewStringUTF(env, "mdsi.dvrs");
		property = (jstring)(*env)->CallStaticObjectMethod(env, system, get, name);
		(*env)->DeleteLocalRef(env, name);
	}
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	if (property != NULL) {
		const char *text = (*env)->GetStringUTFChars(env, property, NULL);
		snprintf(path, size, "%s", text);
		(*env)->ReleaseStringUTFChars(env, property, text);
		return;
	}
	value = getenv("MDSI_DVRS");
	snprintf(path, size, "%s", value != NULL && *value ? value : "stubs/native/dvrs.txt");
}

/* Reads the description once. Returns with the lock held. */
static void lock_loaded(JNIEnv *env)
{
	char path[1024], line[1024], word[NAME_LEN];
	FILE *file;
	int number = 0, n, i;

	if (jvm == NULL)
		(*env)->GetJavaVM(env, &jvm);
	pthread_mutex_lock(&lock);
	if (loaded)
		return;
	loaded = 1;
	description_path(env, path, sizeof(path));
	file = fopen(path, "r");
	if (file == NULL) {
		fprintf(stderr, "MDSIa: cannot read the DVR description %s: no DVR to reach\n", path);
		return;
	}
	while (fgets(line, sizeof(line), file) != NULL) {
		number++;
		n = 0;
		if (sscanf(line, "%63s %n", word, &n) != 1 || word[0] == '#')
			continue;
		if (strcmp(word, "dvr") == 0) {
			struct dvr *d = &dvrs[dvr_count];
			if (dvr_count < MAX_DVRS
					&& sscanf(line + n, "%63s %d %63s %63s %d", d->address, &d->port, d->id, d->password, &d->type) == 5) {
				dvr_count++;
				continue;
			}
		} else if (dvr_count > 0 && parse_line(&dvrs[dvr_count - 1], word, line + n)) {
			continue;
		}
		fprintf(stderr, "MDSIa: %s line %d not understood, skipped\n", path, number);
	}
	fclose(file);
	for (i = 0; i < dvr_count; i++) {
		qsort(dvrs[i].event, dvrs[i].events, sizeof(struct event), compare_events);
		qsort(dvrs[i].push, dvrs[i].pushes, sizeof(struct event), compare_events);
	}
}

/* ---------------------------------------------------------------- callbacks */

/* Calls a void method of MDSILib on obj. Returns 0 when it threw (the exception stays pending). */
static int call(JNIEnv *env, jobject obj, const char *name, const char *signature, ...)
{
	va_list args;
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID method = (*env)->GetMethodID(env, cls, name, signature);

	(*env)->DeleteLocalRef(env, cls);
	if (method == NULL)
		return 0;
	va_start(args, signature);
	(*env)->CallVoidMethodV(env, obj, method, args);
	va_end(args);
	return !(*env)->ExceptionCheck(env);
}

static int network_message(JNIEnv *env, jobject obj, int code)
{
	return call(env, obj, "networkMessage", "(I)V", code);
}

static jshortArray date_array(JNIEnv *env, long long seconds)
{
	int d[6] = { 0, 0, 0, 0, 0, 0 };
	jshort s[6];
	int i;
	jshortArray array = (*env)->NewShortArray(env, 6);

	if (seconds != 0)
		from_time(seconds, d);
	for (i = 0; i < 6; i++)
		s[i] = (jshort)d[i];
	(*env)->SetShortArrayRegion(env, array, 0, 6, s);
	return array;
}

static int date_update(JNIEnv *env, jobject obj, long long seconds)
{
	int d[6];
	from_time(seconds, d);
	return call(env, obj, "PlaybackDateUpdate", "(IIIIII)V", d[0], d[1], d[2], d[3], d[4], d[5]);
}

/* One decodedDataUpdate for each channel below count whose bit is in mask. */
static int frames(JNIEnv *env, jobject obj, int mask, int count, int width, int height)
{
	int c;
	for (c = 0; c < count && c < 32; c++)
		if ((mask >> c) & 1)
			if (!call(env, obj, "decodedDataUpdate", "(IIII)V", c, width, height, c))
				return 0;
	return 1;
}

static void get_text(JNIEnv *env, jstring string, char *out, int size)
{
	const char *text;
	out[0] = 0;
	if (string == NULL)
		return;
	text = (*env)->GetStringUTFChars(env, string, NULL);
	snprintf(out, size, "%s", text);
	(*env)->ReleaseStringUTFChars(env, string, text);
}

static int all_channels(int count)
{
	return count >= 32 ? -1 : (int)((1u << count) - 1);
}

/* ---------------------------------------------------------------- recordings and playback clock */

static int recorded(const struct dvr *d, int mask, long long t)
{
	int i;
	for (i = 0; i < d->records; i++) {
		const struct record *r = &d->record[i];
		if (((mask >> r->channel) & 1) && r->start <= t && t < r->end)
			return 1;
	}
	return 0;
}

/* First recorded second at or after t (forward), or last at or before t (reverse); -1 if none. */
static long long find_recorded(const struct dvr *d, int mask, long long t, int forward)
{
	long long best = -1;
	int i;
	for (i = 0; i < d->records; i++) {
		const struct record *r = &d->record[i];
		long long c;
		if (!((mask >> r->channel) & 1))
			continue;
		if (forward) {
			if (r->end <= t)
				continue;
			c = r->start > t ? r->start : t;
			if (best < 0 || c < best)
				best = c;
		} else {
			if (r->start > t)
				continue;
			c = r->end - 1 < t ? r->end - 1 : t;
			if (c > best)
				best = c;
		}
	}
	return best;
}

/* With the lock held: runs worker on a new thread that calls back thiz. Returns 0 when none starts. */
static int ticker_start(JNIEnv *env, struct ticker *t, jobject thiz, void *(*worker)(void *))
{
	t->object = (*env)->NewGlobalRef(env, thiz);
	if (pthread_create(&t->thread, NULL, worker, NULL) != 0) {
		(*env)->DeleteGlobalRef(env, t->object);
		t->object = NULL;
		return 0;
	}
	t->started = 1;
	return 1;
}

/* With the lock held, in t's thread: waits ms, or less once *running is 0. Returns *running. */
static int ticker_wait(struct ticker *t, long ms, const int *running)
{
	struct timespec until;

	clock_gettime(CLOCK_REALTIME, &until);
	until.tv_nsec += ms * 1000000L;
	until.tv_sec += until.tv_nsec / 1000000000L;
	until.tv_nsec %= 1000000000L;
	while (*running && pthread_cond_timedwait(&t->wake, &lock, &until) != ETIMEDOUT)
		;
	return *running;
}

/* In a ticker's thread, after its calls: an exception a callback threw is printed and cleared. */
static void ticker_called(JNIEnv *env, int ok)
{
	if (!ok) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

/* Without the lock: clears t's run condition *running, wakes t's thread and joins it. */
static void ticker_stop(JNIEnv *env, struct ticker *t, int *running)
{
	pthread_t thread;
	jobject obj = NULL;
	int join = 0;

	pthread_mutex_lock(&lock);
	*running = 0;
	pthread_cond_broadcast(&t->wake);
	if (t->started) {
		thread = t->thread;
		obj = t->object;
		t->object = NULL;
		t->started = 0;
		join = 1;
	}
	pthread_mutex_unlock(&lock);
	if (join) {
		if (pthread_equal(thread, pthread_self())) {
			pthread_detach(thread);
		} else {
			pthread_join(thread, NULL);
			(*env)->DeleteGlobalRef(env, obj);
		}
	}
}

static void *play_worker(void *unused)
{
	JNIEnv *env = NULL;
	long long now;
	jobject obj;
	int ended, ok, k;

	(void)unused;
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL);
	pthread_mutex_lock(&lock);
	while (play_dir != 0 && site >= 0) {
		if (!ticker_wait(&play_ticker, 1000, &play_dir) || site < 0)
			break;
		ended = 0;
		for (k = 0; k < play_speed; k++) {
			if (!recorded(&dvrs[site], search_mask, play_clock + play_dir)) {
				ended = 1;
				break;
			}
			play_clock += play_dir;
		}
		if (ended)
			play_dir = 0;
		now = play_clock;
		obj = play_ticker.object;
		pthread_mutex_unlock(&lock);
		ok = date_update(env, obj, now);
		if (ok && ended)
			ok = call(env, obj, "PlaybackPauseReason", "(I)V", 10);
		ticker_called(env, ok);
		pthread_mutex_lock(&lock);
	}
	pthread_mutex_unlock(&lock);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

static void stop_play(JNIEnv *env)
{
	ticker_stop(env, &play_ticker, &play_dir);
}

static void start_play(JNIEnv *env, jobject thiz, int dir, int speed)
{
	for (;;) {
		pthread_mutex_lock(&lock);
		if (play_ticker.started && play_dir != 0) {
			/* already playing: change direction and speed */
			play_dir = dir;
			play_speed = speed;
			pthread_mutex_unlock(&lock);
			return;
		}
		if (!play_ticker.started)
			break;
		/* a clock that stopped by itself is joined first */
		pthread_mutex_unlock(&lock);
		stop_play(env);
	}
	play_dir = dir;
	play_speed = speed;
	if (!ticker_start(env, &play_ticker, thiz, play_worker))
		play_dir = 0;
	pthread_mutex_unlock(&lock);
}

static void stop_stream(JNIEnv *env);

/* Ends every session and the site without telling the app. */
static void end_site(JNIEnv *env)
{
	stop_play(env);
	stop_stream(env);
	pthread_mutex_lock(&lock);
	site = -1;
	live_open = search_open = setup_open = 0;
	clock_valid = 0;
	pthread_mutex_unlock(&lock);
}

/* ---------------------------------------------------------------- setup OSD tiles */

static const char glyph_chars[] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ:-/.=<>()%+_,";
/* 5x7 glyphs, one byte a row, bit 4 the leftmost pixel. */
static const unsigned char glyphs[][7] = {
	{ 0x0E, 0x11, 0x13, 0x15, 0x19, 0x11, 0x0E }, { 0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E },
	{ 0x0E, 0x11, 0x01, 0x02, 0x04, 0x08, 0x1F }, { 0x1F, 0x02, 0x04, 0x02, 0x01, 0x11, 0x0E },
	{ 0x02, 0x06, 0x0A, 0x12, 0x1F, 0x02, 0x02 }, { 0x1F, 0x10, 0x1E, 0x01, 0x01, 0x11, 0x0E },
	{ 0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E }, { 0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08 },
	{ 0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E }, { 0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C },
	{ 0x0E, 0x11, 0x11, 0x11, 0x1F, 0x11, 0x11 }, { 0x1E, 0x11, 0x11, 0x1E, 0x11, 0x11, 0x1E },
	{ 0x0E, 0x11, 0x10, 0x10, 0x10, 0x11, 0x0E }, { 0x1C, 0x12, 0x11, 0x11, 0x11, 0x12, 0x1C },
	{ 0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x1F }, { 0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x10 },
	{ 0x0E, 0x11, 0x10, 0x17, 0x11, 0x11, 0x0F }, { 0x11, 0x11, 0x11, 0x1F, 0x11, 0x11, 0x11 },
	{ 0x0E, 0x04, 0x04, 0x04, 0x04, 0x04, 0x0E }, { 0x07, 0x02, 0x02, 0x02, 0x02, 0x12, 0x0C },
	{ 0x11, 0x12, 0x14, 0x18, 0x14, 0x12, 0x11 }, { 0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x1F },
	{ 0x11, 0x1B, 0x15, 0x15, 0x11, 0x11, 0x11 }, { 0x11, 0x11, 0x19, 0x15, 0x13, 0x11, 0x11 },
	{ 0x0E, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E }, { 0x1E, 0x11, 0x11, 0x1E, 0x10, 0x10, 0x10 },
	{ 0x0E, 0x11, 0x11, 0x11, 0x15, 0x12, 0x0D }, { 0x1E, 0x11, 0x11, 0x1E, 0x14, 0x12, 0x11 },
	{ 0x0F, 0x10, 0x10, 0x0E, 0x01, 0x01, 0x1E }, { 0x1F, 0x04, 0x04, 0x04, 0x04, 0x04, 0x04 },
	{ 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E }, { 0x11, 0x11, 0x11, 0x11, 0x11, 0x0A, 0x04 },
	{ 0x11, 0x11, 0x11, 0x15, 0x15, 0x15, 0x0A }, { 0x11, 0x11, 0x0A, 0x04, 0x0A, 0x11, 0x11 },
	{ 0x11, 0x11, 0x11, 0x0A, 0x04, 0x04, 0x04 }, { 0x1F, 0x01, 0x02, 0x04, 0x08, 0x10, 0x1F },
	{ 0x00, 0x0C, 0x0C, 0x00, 0x0C, 0x0C, 0x00 }, { 0x00, 0x00, 0x00, 0x1F, 0x00, 0x00, 0x00 },
	{ 0x00, 0x01, 0x02, 0x04, 0x08, 0x10, 0x00 }, { 0x00, 0x00, 0x00, 0x00, 0x00, 0x0C, 0x0C },
	{ 0x00, 0x00, 0x1F, 0x00, 0x1F, 0x00, 0x00 }, { 0x02, 0x04, 0x08, 0x10, 0x08, 0x04, 0x02 },
	{ 0x08, 0x04, 0x02, 0x01, 0x02, 0x04, 0x08 }, { 0x02, 0x04, 0x08, 0x08, 0x08, 0x04, 0x02 },
	{ 0x08, 0x04, 0x02, 0x02, 0x02, 0x04, 0x08 }, { 0x18, 0x19, 0x02, 0x04, 0x08, 0x13, 0x03 },
	{ 0x00, 0x04, 0x04, 0x1F, 0x04, 0x04, 0x00 }, { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x1F },
	{ 0x00, 0x00, 0x00, 0x00, 0x0C, 0x04, 0x08 }
};

struct tile {
	int width, height;
	unsigned char *rgb;
};

static void fill(struct tile *t, int r, int g, int b)
{
	int i;
	for (i = 0; i < t->width * t->height; i++) {
		t->rgb[i * 3] = (unsigned char)r;
		t->rgb[i * 3 + 1] = (unsigned char)g;
		t->rgb[i * 3 + 2] = (unsigned char)b;
	}
}

/* Letters are drawn upper case; characters without a glyph leave a blank. */
static void draw_text(struct tile *t, int x, int y, int scale, const char *text, int r, int g, int b)
{
	for (; *text; text++, x += 6 * scale) {
		char c = *text >= 'a' && *text <= 'z' ? (char)(*text - 'a' + 'A') : *text;
		const char *found = c ? strchr(glyph_chars, c) : NULL;
		int row, col, px, py;
		if (found == NULL)
			continue;
		for (row = 0; row < 7; row++)
			for (col = 0; col < 5; col++) {
				if (!((glyphs[found - glyph_chars][row] >> (4 - col)) & 1))
					continue;
				for (py = 0; py < scale; py++)
					for (px = 0; px < scale; px++) {
						int xx = x + col * scale + px, yy = y + row * scale + py;
						unsigned char *p;
						if (xx < 0 || yy < 0 || xx >= t->width || yy >= t->height)
							continue;
						p = t->rgb + (yy * t->width + xx) * 3;
						p[0] = (unsigned char)r;
						p[1] = (unsigned char)g;
						p[2] = (unsigned char)b;
					}
			}
	}
}

static void put_le(unsigned char *p, unsigned int value, int bytes)
{
	int i;
	for (i = 0; i < bytes; i++)
		p[i] = (unsigned char)(value >> (8 * i));
}

/* An uncompressed 24-bit BMP (rows bottom-up, blue-green-red, each row padded to 4 bytes). */
static jbyteArray encode_bmp(JNIEnv *env, const struct tile *t)
{
	int row = (t->width * 3 + 3) & ~3;
	int size = 54 + row * t->height;
	unsigned char *bmp = calloc(size, 1);
	jbyteArray array;
	int x, y;

	if (bmp == NULL)
		return NULL;
	bmp[0] = 'B';
	bmp[1] = 'M';
	put_le(bmp + 2, size, 4);
	put_le(bmp + 10, 54, 4);
	put_le(bmp + 14, 40, 4);
	put_le(bmp + 18, t->width, 4);
	put_le(bmp + 22, t->height, 4);
	put_le(bmp + 26, 1, 2);
	put_le(bmp + 28, 24, 2);
	put_le(bmp + 34, row * t->height, 4);
	put_le(bmp + 38, 2835, 4);
	put_le(bmp + 42, 2835, 4);
	for (y = 0; y < t->height; y++)
		for (x = 0; x < t->width; x++) {
			const unsigned char *src = t->rgb + ((t->height - 1 - y) * t->width + x) * 3;
			unsigned char *dst = bmp + 54 + y * row + x * 3;
			dst[0] = src[2];
			dst[1] = src[1];
			dst[2] = src[0];
		}
	array = (*env)->NewByteArray(env, size);
	if (array != NULL)
		(*env)->SetByteArrayRegion(env, array, 0, size, (const jbyte *)bmp);
	free(bmp);
	return array;
}

static int send_tile(JNIEnv *env, jobject obj, struct tile *t, int x, int y)
{
	jbyteArray bytes = encode_bmp(env, t);
	int ok;
	if (bytes == NULL)
		return 0;
	ok = call(env, obj, "setupOSDImage", "([BIII)V", bytes, 24, x, y);
	(*env)->DeleteLocalRef(env, bytes);
	return ok;
}

/* The title row: text on magenta, which SetupControl shows as black. */
static int send_title(JNIEnv *env, jobject obj)
{
	struct tile t = { OSD_WIDTH, TITLE_HEIGHT, malloc(OSD_WIDTH * TITLE_HEIGHT * 3) };
	int ok;
	if (t.rgb == NULL)
		return 0;
	fill(&t, 255, 0, 255);
	draw_text(&t, ITEM_LEFT, 14, 3, "SYSTEM SETUP", 255, 255, 255);
	ok = send_tile(env, obj, &t, 0, 0);
	free(t.rgb);
	return ok;
}

/* One menu row: the label on the left, "< value >" on the right; the selected row is yellow. */
static int send_item(JNIEnv *env, jobject obj, int index, const char *label, const char *value, int selected)
{
	struct tile t = { ITEM_WIDTH, ITEM_HEIGHT, malloc(ITEM_WIDTH * ITEM_HEIGHT * 3) };
	char shown[NAME_LEN + 8];
	int ink = selected ? 0 : 255, ok;

	if (t.rgb == NULL)
		return 0;
	snprintf(shown, sizeof(shown), "< %s >", value);
	if (selected)
		fill(&t, 232, 200, 48);
	else
		fill(&t, 40, 56, 120);
	draw_text(&t, 12, 13, 2, label, ink, ink, ink);
	draw_text(&t, ITEM_WIDTH - 12 - (int)strlen(shown) * 12, 13, 2, shown, ink, ink, ink);
	ok = send_tile(env, obj, &t, ITEM_LEFT, ITEM_TOP + index * ITEM_STEP);
	free(t.rgb);
	return ok;
}

/* ---------------------------------------------------------------- connect */

static jboolean connect_to(JNIEnv *env, jobject thiz, int type, const char *address, int port, const char *id,
		const char *password, const char *p2p)
{
	int i, found = -1;

	end_site(env);
	lock_loaded(env);
	for (i = 0; i < dvr_count && found < 0; i++) {
		const struct dvr *d = &dvrs[i];
		if (strcmp(d->id, id) != 0 || strcmp(d->password, password) != 0)
			continue;
		if (p2p != NULL ? strcmp(d->p2p, p2p) == 0 && d->p2p[0]
				: strcmp(d->address, address) == 0 && d->port == port && d->type == type)
			found = i;
	}
	if (found >= 0) {
		site = found;
		site_type = dvrs[found].type;
		decoding = 1;
		search_mask = all_channels(dvrs[found].channels);
	}
	pthread_mutex_unlock(&lock);
	if (p2p != NULL)
		fprintf(stderr, "MDSIa: connect P2P %s id=%s -> %s\n", p2p, id, found >= 0 ? "connected" : "refused");
	else
		fprintf(stderr, "MDSIa: connect type=%d %s:%d id=%s -> %s\n", type, address, port, id, found >= 0 ? "connected" : "refused");
	network_message(env, thiz, found >= 0 ? 0 : 11);
	return found >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nInitMDSILib(JNIEnv *env, jobject thiz, jint cpuCount)
{
	lock_loaded(env);
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nUnInitMDSILib(JNIEnv *env, jobject thiz)
{
	end_site(env);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nConnectSite(JNIEnv *env, jobject thiz, jint type, jstring address,
		jint port, jstring id, jstring password, jint connectTimeout, jint waitTimeout)
{
	char a[256], i[NAME_LEN], p[NAME_LEN];
	get_text(env, address, a, sizeof(a));
	get_text(env, id, i, sizeof(i));
	get_text(env, password, p, sizeof(p));
	return connect_to(env, thiz, type, a, port, i, p, NULL);
}

/* Has no caller. Read as nConnectSite with the model type first and the password as bytes. */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nConnectSite2(JNIEnv *env, jobject thiz, jint index, jstring server,
		jint port, jstring id, jbyteArray password, jint timeout, jint socketTimeout)
{
	char a[256], i[NAME_LEN], p[NAME_LEN];
	int n = 0;
	get_text(env, server, a, sizeof(a));
	get_text(env, id, i, sizeof(i));
	if (password != NULL) {
		n = (*env)->GetArrayLength(env, password);
		if (n >= NAME_LEN)
			n = NAME_LEN - 1;
		(*env)->GetByteArrayRegion(env, password, 0, n, (jbyte *)p);
	}
	p[n] = 0;
	return connect_to(env, thiz, index, a, port, i, p, NULL);
}

/* Has no caller. The stand-in encrypts nothing: the password's UTF-8 bytes come back as they are. */
JNIEXPORT jbyteArray JNICALL Java_com_renrarel_advrvue_MDSILib_nSendencryptionPW(JNIEnv *env, jobject thiz, jstring password, jint type)
{
	char p[256];
	int n;
	jbyteArray array;
	get_text(env, password, p, sizeof(p));
	n = (int)strlen(p);
	array = (*env)->NewByteArray(env, n);
	if (array != NULL)
		(*env)->SetByteArrayRegion(env, array, 0, n, (const jbyte *)p);
	return array;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nDisconnectSite(JNIEnv *env, jobject thiz)
{
	int connected;
	pthread_mutex_lock(&lock);
	connected = site >= 0;
	pthread_mutex_unlock(&lock);
	if (!connected)
		return JNI_TRUE;
	end_site(env);
	network_message(env, thiz, 1);
	return JNI_TRUE;
}

/* Callbacks go to the object passed to each call, so there is nothing to register. */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nck_1callback_1register(JNIEnv *env, jobject thiz)
{
	return JNI_TRUE;
}

/* Remembers the P2P id (DvrDetail passes the DVR's P2P id, held in DvrIp) for nP2PConnect. */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nP2PInit(JNIEnv *env, jobject thiz, jstring id)
{
	char text[NAME_LEN];
	get_text(env, id, text, sizeof(text));
	pthread_mutex_lock(&lock);
	memcpy(p2p_id, text, sizeof(p2p_id));
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

/*
 * LivePlayerFour passes the login id and password; the DVR is the one whose P2P id nP2PInit
 * named. A first argument that is itself a described P2P id is taken as such.
 */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nP2PConnect(JNIEnv *env, jobject thiz, jstring server, jstring code)
{
	char first[NAME_LEN], password[NAME_LEN], p2p[NAME_LEN];
	int i, by_id = 0;

	get_text(env, server, first, sizeof(first));
	get_text(env, code, password, sizeof(password));
	lock_loaded(env);
	memcpy(p2p, p2p_id, sizeof(p2p));
	for (i = 0; i < dvr_count; i++)
		if (dvrs[i].p2p[0] && strcmp(dvrs[i].p2p, first) == 0 && strcmp(dvrs[i].password, password) == 0) {
			by_id = 1;
			memcpy(p2p, first, sizeof(p2p));
			snprintf(first, sizeof(first), "%s", dvrs[i].id);
			break;
		}
	pthread_mutex_unlock(&lock);
	if (!by_id && !p2p[0]) {
		fprintf(stderr, "MDSIa: connect P2P id=%s -> refused: no P2P id given to nP2PInit\n", first);
		network_message(env, thiz, 11);
		return JNI_FALSE;
	}
	return connect_to(env, thiz, 0, "", 0, first, password, p2p);
}

/* ---------------------------------------------------------------- live */

/* Half a second of a tone whose pitch tells the channel apart. Returns 0 when the call threw. */
static int send_audio(JNIEnv *env, jobject obj, int channel, int first)
{
	unsigned char pcm[AUDIO_SAMPLES * 2];
	int period = AUDIO_RATE / (300 + 100 * channel), i, ok;
	jbyteArray bytes;

	for (i = 0; i < AUDIO_SAMPLES; i++) {
		int phase = i % period;
		int value = (phase < period / 2 ? phase : period - phase) * 24000 / period - 6000;
		put_le(pcm + i * 2, (unsigned int)value, 2);
	}
	bytes = (*env)->NewByteArray(env, sizeof(pcm));
	(*env)->SetByteArrayRegion(env, bytes, 0, sizeof(pcm), (const jbyte *)pcm);
	ok = call(env, obj, "audioDecodedDataUpdate", "(I[BIIIZ)V", channel, bytes, (jint)sizeof(pcm), AUDIO_RATE, AUDIO_SAMPLES,
			first ? JNI_TRUE : JNI_FALSE);
	(*env)->DeleteLocalRef(env, bytes);
	return ok;
}

/* Every STREAM_MS: the frames of the live mask and the audio of the audio channel, until stopped. */
static void *stream_worker(void *unused)
{
	JNIEnv *env = NULL;
	jobject obj;
	int mask, count, width, height, audio, ok;

	(void)unused;
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL);
	pthread_mutex_lock(&lock);
	while (ticker_wait(&stream_ticker, STREAM_MS, &streaming)) {
		mask = live_mask;
		count = dvrs[site].channels;
		width = live_width;
		height = live_height;
		audio = audio_channel;
		obj = stream_ticker.object;
		pthread_mutex_unlock(&lock);
		ok = frames(env, obj, mask, count, width, height) && (audio < 0 || send_audio(env, obj, audio, 0));
		ticker_called(env, ok);
		pthread_mutex_lock(&lock);
	}
	pthread_mutex_unlock(&lock);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

/* Starts the live stream while live is open and decodes, unless it runs already. */
static void start_stream(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	if (!streaming && site >= 0 && live_open && decoding)
		streaming = ticker_start(env, &stream_ticker, thiz, stream_worker);
	pthread_mutex_unlock(&lock);
}

static void stop_stream(JNIEnv *env)
{
	ticker_stop(env, &stream_ticker, &streaming);
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nOpenLive(JNIEnv *env, jobject thiz, jint streamType)
{
	struct dvr *d;
	int relay_on[MAX_RELAYS], relay_enabled[MAX_RELAYS];
	int i, ptz = 0;
	jshort version[4] = { 1, 0, 0, 0 };
	jshortArray versions;
	jstring name;

	pthread_mutex_lock(&lock);
	if (site < 0) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	live_open = 1;
	decoding = 1;
	stream_type = streamType;
	live_mask = 0;
	audio_channel = -1;
	d = &dvrs[site];
	for (i = 0; i < d->relays; i++) {
		relay_on[i] = d->relay_on[i];
		relay_enabled[i] = d->relay_enabled[i];
	}
	for (i = 0; i < d->channels; i++)
		ptz |= d->channel_ptz[i];
	pthread_mutex_unlock(&lock);

	if (!network_message(env, thiz, 2))
		return JNI_FALSE;
	versions = (*env)->NewShortArray(env, 4);
	(*env)->SetShortArrayRegion(env, versions, 0, 4, version);
	if (!call(env, thiz, "siteInfo", "(IIZZS[S)V", d->channels, d->relays, ptz ? JNI_TRUE : JNI_FALSE, JNI_TRUE, (jshort)30, versions))
		return JNI_FALSE;
	(*env)->DeleteLocalRef(env, versions);
	for (i = 0; i < d->channels; i++) {
		name = (*env)->NewStringUTF(env, d->channel_name[i]);
		if (!call(env, thiz, "channelInfo", "(IIIIILjava/lang/String;)V", i, 1, 0, d->channel_ptz[i], 0, name))
			return JNI_FALSE;
		(*env)->DeleteLocalRef(env, name);
	}
	for (i = 0; i < d->relays; i++) {
		name = (*env)->NewStringUTF(env, d->relay_name[i]);
		if (!call(env, thiz, "setRelayList", "(IILjava/lang/String;ZZ)V", d->relays, i, name,
				relay_on[i] ? JNI_TRUE : JNI_FALSE, relay_enabled[i] ? JNI_TRUE : JNI_FALSE))
			return JNI_FALSE;
		(*env)->DeleteLocalRef(env, name);
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nCloseLive(JNIEnv *env, jobject thiz)
{
	stop_stream(env);
	pthread_mutex_lock(&lock);
	live_open = 0;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

/*
 * Shared by live and search: frames for the channels in the array, -1 marking an empty slot. Live
 * keeps them as its mask and streams on.
 */
static jboolean set_channels(JNIEnv *env, jobject thiz, int search, int mask, jintArray channels)
{
	jint slots[32];
	int i, n = 0, count, frame_mask = 0, width = 704, height = 480;

	pthread_mutex_lock(&lock);
	if (site < 0 || !(search ? search_open : live_open)) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	count = dvrs[site].channels;
	decoding = 1;
	if (search)
		search_mask = mask & all_channels(count);
	else if (stream_type == 1) {
		width = 352;
		height = 240;
	}
	pthread_mutex_unlock(&lock);

	if (channels != NULL) {
		n = (*env)->GetArrayLength(env, channels);
		if (n > 32)
			n = 32;
		(*env)->GetIntArrayRegion(env, channels, 0, n, slots);
	}
	for (i = 0; i < n; i++)
		if (slots[i] >= 0 && slots[i] < count && slots[i] < 32)
			frame_mask |= 1 << slots[i];
	if (!search) {
		pthread_mutex_lock(&lock);
		live_mask = frame_mask;
		live_width = width;
		live_height = height;
		pthread_mutex_unlock(&lock);
	}
	if (!frames(env, thiz, frame_mask, count, width, height))
		return JNI_FALSE;
	if (!search)
		start_stream(env, thiz);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nSetChannelMask(JNIEnv *env, jobject thiz, jint mode, jint page,
		jint mask, jintArray channels)
{
	return set_channels(env, thiz, 0, mask, channels);
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nSetSearchChannelMask(JNIEnv *env, jobject thiz, jint mode, jint page,
		jint mask, jintArray channels)
{
	return set_channels(env, thiz, 1, mask, channels);
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nStartDecoding(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	decoding = 1;
	pthread_mutex_unlock(&lock);
	start_stream(env, thiz);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nStopDecoding(JNIEnv *env, jobject thiz)
{
	stop_stream(env);
	pthread_mutex_lock(&lock);
	decoding = 0;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

/* Called as (0, channel mask): the audio of the mask's first channel, at once and then streamed; 0 ends it. */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nSetAudioChannelMask(JNIEnv *env, jobject thiz, jint unused, jint mask)
{
	int channel = -1, ok;

	if (mask != 0)
		for (channel = 0; !((mask >> channel) & 1); channel++)
			;
	pthread_mutex_lock(&lock);
	ok = site >= 0 && live_open && channel < dvrs[site].channels;
	if (ok)
		audio_channel = channel;
	pthread_mutex_unlock(&lock);
	if (!ok)
		return JNI_FALSE;
	if (channel < 0)
		return JNI_TRUE;
	if (!send_audio(env, thiz, channel, 1))
		return JNI_FALSE;
	start_stream(env, thiz);
	return JNI_TRUE;
}

/* Rendering is not simulated. */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nDrawVideo(JNIEnv *env, jobject thiz, jint surface)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nSequenceimageSet(JNIEnv *env, jobject thiz, jobject bitmap)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nSequenceimageDraw(JNIEnv *env, jobject thiz, jint type)
{
	return JNI_TRUE;
}

/* Returns 1 if a live session is open and channel exists, else 0; *ptz its PTZ flag. */
static int live_channel(int channel, int *ptz)
{
	int ok;
	pthread_mutex_lock(&lock);
	ok = site >= 0 && live_open && channel >= 0 && channel < dvrs[site].channels;
	if (ok)
		*ptz = dvrs[site].channel_ptz[channel];
	pthread_mutex_unlock(&lock);
	return ok;
}

/* Called as (command, channel), command a MDSILib.PTZ_Command value. */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nPTZCommand(JNIEnv *env, jobject thiz, jint command, jint channel)
{
	int ptz = 0;
	if (!live_channel(channel, &ptz))
		return JNI_FALSE;
	fprintf(stderr, "MDSIa: PTZ ch=%d cmd=%d%s\n", channel + 1, command, ptz ? "" : " ignored: channel has no PTZ");
	return ptz ? JNI_TRUE : JNI_FALSE;
}

/* Called as (channel, preset number from 0). */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nPresetCommand(JNIEnv *env, jobject thiz, jint channel, jint preset)
{
	int ptz = 0;
	if (!live_channel(channel, &ptz))
		return JNI_FALSE;
	fprintf(stderr, "MDSIa: preset ch=%d preset=%d%s\n", channel + 1, preset, ptz ? "" : " ignored: channel has no PTZ");
	return ptz ? JNI_TRUE : JNI_FALSE;
}

/* A disabled relay keeps its state; either way the DVR answers with the state it has. */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nRelayControl(JNIEnv *env, jobject thiz, jint index, jboolean on)
{
	struct dvr *d;
	int now, enabled, ok;
	jstring name;

	pthread_mutex_lock(&lock);
	if (site < 0 || !live_open || index < 0 || index >= dvrs[site].relays) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	d = &dvrs[site];
	enabled = d->relay_enabled[index];
	if (enabled)
		d->relay_on[index] = on ? 1 : 0;
	now = d->relay_on[index];
	pthread_mutex_unlock(&lock);
	fprintf(stderr, "MDSIa: relay %d (%s) on=%d%s\n", index, d->relay_name[index], on ? 1 : 0, enabled ? "" : " ignored: relay disabled");
	name = (*env)->NewStringUTF(env, d->relay_name[index]);
	ok = call(env, thiz, "setRelayEvent", "(ILjava/lang/String;ZZ)V", index, name, now ? JNI_TRUE : JNI_FALSE,
			enabled ? JNI_TRUE : JNI_FALSE);
	(*env)->DeleteLocalRef(env, name);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---------------------------------------------------------------- search */

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nOpenSearch(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	if (site < 0) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	search_open = 1;
	decoding = 1;
	search_mask = all_channels(dvrs[site].channels);
	clock_valid = 0;
	pthread_mutex_unlock(&lock);
	return network_message(env, thiz, 4) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nCloseSearch(JNIEnv *env, jobject thiz)
{
	stop_play(env);
	pthread_mutex_lock(&lock);
	search_open = 0;
	clock_valid = 0;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

/* Returns the connected DVR if a search session is open, else NULL; the lock is held either way. */
static struct dvr *lock_search(void)
{
	pthread_mutex_lock(&lock);
	return site >= 0 && search_open ? &dvrs[site] : NULL;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nSearchReqStatusDay(JNIEnv *env, jobject thiz, jint year, jint month)
{
	struct dvr *d = lock_search();
	int mask = 0, day, i;
	long long start, end;

	if (d == NULL) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	for (day = 1; day <= 31; day++) {
		start = to_time(year, month, day, 0, 0, 0);
		if (day > 28 && to_time(year, month + 1, 1, 0, 0, 0) <= start)
			break;
		end = start + 86400;
		for (i = 0; i < d->records; i++)
			if (d->record[i].start < end && d->record[i].end > start)
				mask |= 1 << (day - 1);
	}
	pthread_mutex_unlock(&lock);
	return call(env, thiz, "playbackRecordMonthStatus", "(III)V", mask, year, month) ? JNI_TRUE : JNI_FALSE;
}

/* The day is the one last given to nSearchSetTime. One byte a minute, channel after channel. */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nSearchReqStatusMin(JNIEnv *env, jobject thiz, jint channelMask, jint year,
		jint month)
{
	struct dvr *d = lock_search();
	unsigned char *status;
	int count, day, i, minute, size, ok;
	long long start;
	jbyteArray bytes;

	if (d == NULL) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	count = d->channels;
	day = sel_day;
	size = count * 1440;
	status = calloc(size > 0 ? size : 1, 1);
	start = to_time(year, month, day, 0, 0, 0);
	for (i = 0; i < d->records && status != NULL; i++) {
		const struct record *r = &d->record[i];
		if (r->channel >= count || !((channelMask >> r->channel) & 1))
			continue;
		for (minute = 0; minute < 1440; minute++)
			if (r->start < start + (minute + 1) * 60 && r->end > start + minute * 60)
				status[r->channel * 1440 + minute] = 1;
	}
	pthread_mutex_unlock(&lock);
	if (status == NULL)
		return JNI_FALSE;
	bytes = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, bytes, 0, size, (const jbyte *)status);
	free(status);
	ok = call(env, thiz, "playbackRecordDayStatus", "([BIIII)V", bytes, year, month, day, 0);
	(*env)->DeleteLocalRef(env, bytes);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* Date, one frame for each channel in the search mask (while decoding), then paused: Step. */
static jboolean show_clock(JNIEnv *env, jobject thiz, long long found)
{
	int mask, count, show;

	pthread_mutex_lock(&lock);
	if (found >= 0) {
		play_clock = found;
		clock_valid = 1;
	}
	mask = search_mask;
	count = site >= 0 ? dvrs[site].channels : 0;
	show = decoding;
	pthread_mutex_unlock(&lock);
	if (found < 0)
		return call(env, thiz, "PlaybackPauseReason", "(I)V", 2) ? JNI_TRUE : JNI_FALSE;
	if (!date_update(env, thiz, found))
		return JNI_FALSE;
	if (show && !frames(env, thiz, mask, count, 704, 480))
		return JNI_FALSE;
	return call(env, thiz, "PlaybackPauseReason", "(I)V", 4) ? JNI_TRUE : JNI_FALSE;
}

/* Chooses the day for nSearchReqStatusMin and seeks to the first recorded second at or after the time. */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nSearchSetTime(JNIEnv *env, jobject thiz, jint year, jint month, jint day,
		jint hour, jint minute, jint second)
{
	struct dvr *d;
	long long found;

	stop_play(env);
	d = lock_search();
	if (d == NULL) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	sel_day = day;
	found = find_recorded(d, search_mask, to_time(year, month, day, hour, minute, second), 1);
	pthread_mutex_unlock(&lock);
	return show_clock(env, thiz, found);
}

/*
 * command is a MDSILib.SearchPlayCommand command: 0 pause, 1-14 forward (odd) or reverse (even)
 * play at speed 1, 2, 4 ... 64, 15/16 one step forward/back, 17 day end, 18 day begin.
 */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nSearchCommand(JNIEnv *env, jobject thiz, jint command)
{
	struct dvr *d;
	long long found = -1, start;
	int valid;

	pthread_mutex_lock(&lock);
	valid = site >= 0 && search_open;
	pthread_mutex_unlock(&lock);
	if (!valid || command < 0 || command > 18)
		return JNI_FALSE;
	stop_play(env);
	if (command == 0)
		return call(env, thiz, "PlaybackPauseReason", "(I)V", 1) ? JNI_TRUE : JNI_FALSE;

	d = lock_search();
	valid = d != NULL && clock_valid;
	if (valid && command >= 15) {
		start = day_start(play_clock);
		if (command == 15)
			found = find_recorded(d, search_mask, play_clock + 1, 1);
		else if (command == 16)
			found = find_recorded(d, search_mask, play_clock - 1, 0);
		else if (command == 17)
			found = find_recorded(d, search_mask, start + 86399, 0);
		else
			found = find_recorded(d, search_mask, start, 1);
	}
	pthread_mutex_unlock(&lock);
	if (!valid)
		return call(env, thiz, "PlaybackPauseReason", "(I)V", 2) ? JNI_TRUE : JNI_FALSE;
	if (command >= 15) {
		if (found < 0)
			return call(env, thiz, "PlaybackPauseReason", "(I)V", 10) ? JNI_TRUE : JNI_FALSE;
		return show_clock(env, thiz, found);
	}
	start_play(env, thiz, command % 2 == 1 ? 1 : -1, 1 << ((command - 1) / 2));
	return JNI_TRUE;
}

/* ---------------------------------------------------------------- events */

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nEventReqStatusDay(JNIEnv *env, jobject thiz)
{
	struct dvr *d = lock_search();
	long long days[MAX_EVENTS];
	int count = 0, i, date[6];

	if (d == NULL) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	for (i = 0; i < d->events; i++) {
		long long day = day_start(d->event[i].time);
		if (count == 0 || days[count - 1] != day)
			days[count++] = day;
	}
	pthread_mutex_unlock(&lock);
	if (count == 0)
		return call(env, thiz, "playbackEventCalendar", "(IISSS)V", 0, 0, (jshort)0, (jshort)0, (jshort)0) ? JNI_TRUE : JNI_FALSE;
	for (i = 0; i < count; i++) {
		from_time(days[i], date);
		if (!call(env, thiz, "playbackEventCalendar", "(IISSS)V", count, i, (jshort)date[0], (jshort)date[1], (jshort)date[2]))
			return JNI_FALSE;
	}
	return JNI_TRUE;
}

/* Sends the page of page events starting at pos, kept as event_pos; one empty call when it holds nothing. */
static jboolean send_event_page(JNIEnv *env, jobject thiz, int pos, int page)
{
	struct event page_events[MAX_EVENTS];
	int count = 0, has_next, has_prev, mask_channels, i;
	struct dvr *d = lock_search();

	if (d == NULL) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	event_pos = pos;
	event_page = page;
	for (i = pos; i < event_matches && count < page; i++)
		page_events[count++] = d->event[event_match[i]];
	has_next = pos + count < event_matches;
	has_prev = pos > 0;
	mask_channels = site_type == 7;
	pthread_mutex_unlock(&lock);

	if (count == 0) {
		jshortArray zero = date_array(env, 0);
		int ok = call(env, thiz, "playbackEventList", "(IIZZB[SI)V", 0, 0, JNI_FALSE, JNI_FALSE, (jbyte)0, zero, 0);
		(*env)->DeleteLocalRef(env, zero);
		return ok ? JNI_TRUE : JNI_FALSE;
	}
	for (i = 0; i < count; i++) {
		jshortArray date = date_array(env, page_events[i].time);
		int channel = mask_channels ? 1 << page_events[i].channel : page_events[i].channel;
		if (!call(env, thiz, "playbackEventList", "(IIZZB[SI)V", count, i, has_next ? JNI_TRUE : JNI_FALSE,
				has_prev ? JNI_TRUE : JNI_FALSE, (jbyte)search_type_bits[page_events[i].type], date, channel))
			return JNI_FALSE;
		(*env)->DeleteLocalRef(env, date);
	}
	return JNI_TRUE;
}

/* Called as (year, month, day, 0, 0, 0, channel mask, type mask, page size). */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nEventReqList(JNIEnv *env, jobject thiz, jint year, jint month, jint day,
		jint endYear, jint endMonth, jint endDay, jint channelMask, jint typeMask, jint pageSize)
{
	struct dvr *d = lock_search();
	long long start = to_time(year, month, day, 0, 0, 0);
	int i;

	if (d == NULL) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	event_matches = 0;
	for (i = 0; i < d->events; i++) {
		const struct event *e = &d->event[i];
		if (e->time >= start && e->time < start + 86400 && e->channel < 32 && ((channelMask >> e->channel) & 1)
				&& (typeMask & search_type_bits[e->type]))
			event_match[event_matches++] = i;
	}
	pthread_mutex_unlock(&lock);
	return send_event_page(env, thiz, 0, pageSize > 0 ? pageSize : MAX_EVENTS);
}

/* Called as (page size, true) for the next page; false goes back a page. */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nEventListContinue(JNIEnv *env, jobject thiz, jint pageSize, jboolean next)
{
	int pos;
	pthread_mutex_lock(&lock);
	if (pageSize <= 0)
		pageSize = MAX_EVENTS;
	if (next)
		pos = event_pos + event_page < event_matches ? event_pos + event_page : event_matches;
	else
		pos = event_pos > 0 ? (event_pos > pageSize ? event_pos - pageSize : 0) : event_matches;
	pthread_mutex_unlock(&lock);
	return send_event_page(env, thiz, pos, pageSize);
}

/* ---------------------------------------------------------------- push */

/* Returns the token's entry on the connected DVR, or NULL; the lock must be held. */
static struct token *find_token(const char *token)
{
	int i;
	if (site < 0)
		return NULL;
	for (i = 0; i < dvrs[site].tokens; i++)
		if (strcmp(dvrs[site].token[i].token, token) == 0)
			return &dvrs[site].token[i];
	return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nPushSetDevice(JNIEnv *env, jobject thiz, jstring deviceId, jint mask,
		jstring identifier)
{
	char token[512], name[256];
	struct token *t;

	get_text(env, deviceId, token, sizeof(token));
	get_text(env, identifier, name, sizeof(name));
	pthread_mutex_lock(&lock);
	t = find_token(token);
	if (t == NULL && site >= 0 && dvrs[site].tokens < MAX_TOKENS) {
		t = &dvrs[site].token[dvrs[site].tokens++];
		memset(t, 0, sizeof(*t));
		snprintf(t->token, sizeof(t->token), "%s", token);
	}
	if (t != NULL) {
		t->mask = mask;
		snprintf(t->identifier, sizeof(t->identifier), "%s", name);
	}
	pthread_mutex_unlock(&lock);
	if (t == NULL)
		return JNI_FALSE;
	fprintf(stderr, "MDSIa: push setting token=%.16s... mask=%d identifier=%s\n", token, mask, name);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nPushQueryStatus(JNIEnv *env, jobject thiz, jstring identifier)
{
	char token[512], name[256] = "";
	struct token *t;
	int mask = 0, connected, ok;
	jstring known;

	get_text(env, identifier, token, sizeof(token));
	pthread_mutex_lock(&lock);
	connected = site >= 0;
	t = find_token(token);
	if (t != NULL) {
		mask = t->mask;
		memcpy(name, t->identifier, sizeof(name));
	}
	pthread_mutex_unlock(&lock);
	if (!connected)
		return JNI_FALSE;
	known = (*env)->NewStringUTF(env, name);
	ok = call(env, thiz, "pushStatusReceived", "(Ljava/lang/String;Ljava/lang/String;I)V", identifier, known, mask);
	(*env)->DeleteLocalRef(env, known);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* The described push events the token's mask lets through and that it has not had yet. */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nPushQueryEventList(JNIEnv *env, jobject thiz, jstring identifier)
{
	char token[512];
	struct event events[MAX_PUSH];
	struct token *t;
	int count = 0, connected, i, ok = 1;

	get_text(env, identifier, token, sizeof(token));
	pthread_mutex_lock(&lock);
	connected = site >= 0;
	t = find_token(token);
	for (i = 0; t != NULL && i < dvrs[site].pushes; i++) {
		const struct event *e = &dvrs[site].push[i];
		if (!t->handed[i] && (t->mask & push_type_bits[e->type])) {
			t->handed[i] = 1;
			events[count++] = *e;
		}
	}
	pthread_mutex_unlock(&lock);
	if (!connected)
		return JNI_FALSE;
	if (count == 0) {
		jshortArray zero = date_array(env, 0);
		ok = call(env, thiz, "pushEventListReceived", "(III[SI)V", 0, 0, 0, zero, 0);
		(*env)->DeleteLocalRef(env, zero);
	}
	for (i = 0; i < count && ok; i++) {
		jshortArray date = date_array(env, events[i].time);
		ok = call(env, thiz, "pushEventListReceived", "(III[SI)V", count, i, push_type_bits[events[i].type], date, events[i].channel);
		(*env)->DeleteLocalRef(env, date);
	}
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---------------------------------------------------------------- setup */

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nOpenSetup(JNIEnv *env, jobject thiz)
{
	struct setup_item items[MAX_SETUP];
	int count, i;

	pthread_mutex_lock(&lock);
	if (site < 0) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	setup_open = 1;
	setup_selected = -1;
	count = dvrs[site].setups;
	memcpy(items, dvrs[site].setup, sizeof(items));
	pthread_mutex_unlock(&lock);

	if (!network_message(env, thiz, 6)
			|| !call(env, thiz, "setupOSDSize", "(IIIIII)V", OSD_WIDTH, OSD_HEIGHT, 0, 0, OSD_WIDTH, OSD_HEIGHT)
			|| !send_title(env, thiz))
		return JNI_FALSE;
	for (i = 0; i < count; i++)
		if (!send_item(env, thiz, i, items[i].label, items[i].values[items[i].current], 0))
			return JNI_FALSE;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nCloseSetup(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	setup_open = 0;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

/* A click on a menu row selects it and moves it to its next value; the changed rows are sent again. */
JNIEXPORT jboolean JNICALL Java_com_renrarel_advrvue_MDSILib_nSetupClick(JNIEnv *env, jobject thiz, jint x, jint y)
{
	struct setup_item clicked, previous;
	int index = -1, before = -1, i;

	pthread_mutex_lock(&lock);
	if (site < 0 || !setup_open) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	for (i = 0; i < dvrs[site].setups; i++)
		if (x >= ITEM_LEFT && x < ITEM_LEFT + ITEM_WIDTH && y >= ITEM_TOP + i * ITEM_STEP && y < ITEM_TOP + i * ITEM_STEP + ITEM_HEIGHT)
			index = i;
	if (index >= 0) {
		struct setup_item *s = &dvrs[site].setup[index];
		s->current = (s->current + 1) % s->count;
		clicked = *s;
		before = setup_selected != index ? setup_selected : -1;
		if (before >= 0)
			previous = dvrs[site].setup[before];
		setup_selected = index;
	}
	pthread_mutex_unlock(&lock);

	if (index < 0) {
		fprintf(stderr, "MDSIa: setup click x=%d y=%d: no menu item there\n", x, y);
		return JNI_TRUE;
	}
	fprintf(stderr, "MDSIa: setup click x=%d y=%d: %s = %s\n", x, y, clicked.label, clicked.values[clicked.current]);
	if (before >= 0 && !send_item(env, thiz, before, previous.label, previous.values[previous.current], 0))
		return JNI_FALSE;
	return send_item(env, thiz, index, clicked.label, clicked.values[clicked.current], 1) ? JNI_TRUE : JNI_FALSE;
}
