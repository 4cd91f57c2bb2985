/*
 * Stand-in for libscc, the native racing engine, which is not rebuilt here. It implements every
 * native that SCC and Wrapper call, keeps what it is given and prints each call to stderr. It
 * raises no request on its own: EngineStub (stubs/test-java), for tests and the start only, raises
 * them by name and reads back what the engine received.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define PKG(name) Java_net_syvevo_SportsCarChallenge_##name

static char apk_path[1024], data_dir[1024];
static int country = -1, init_w, init_h, width, height, inits, resizes;
static int paused, pauses, resumes, touches, shakes;
static long frames;
static long long last_time;
static float touch[4], tilt[3], shake_force;

#define REQUESTS(X) \
	X(exit, ExitFlag) X(share_screenshot, ShareScreenshotFlag) X(screenshot, ScreenshotFlag) \
	X(website_audi, ShowWebsiteAudi) X(website_bentley, ShowWebsiteBentley) \
	X(website_bugatti, ShowWebsiteBugatti) X(website_lamborghini, ShowWebsiteLamborghini) \
	X(website_porsche, ShowWebsitePorsche) X(website_vw, ShowWebsiteVW) \
	X(dealer_audi, ShowDealerAudi) X(dealer_bentley, ShowDealerBentley) \
	X(dealer_bugatti, ShowDealerBugatti) X(dealer_lamborghini, ShowDealerLamborghini) \
	X(dealer_porsche, ShowDealerPorsche) X(dealer_vw, ShowDealerVW) \
	X(openfeint, ShowOpenFeint) X(score_braking, UploadScoreBraking) \
	X(score_slalom, UploadScoreSlalom) X(score_timetrial, UploadScoreTimeTrial)

#define FLAG(name, method) static int flag_##name;
REQUESTS(FLAG)

#define GET_RESET(name, method) \
	JNIEXPORT jint JNICALL PKG(Wrapper_get##method)(JNIEnv *env, jclass cls) { return flag_##name; } \
	JNIEXPORT void JNICALL PKG(Wrapper_reset##method)(JNIEnv *env, jclass cls) \
	{ fprintf(stderr, "engine: reset " #name "\n"); flag_##name = 0; }
REQUESTS(GET_RESET)

static void copy_string(JNIEnv *env, jstring from, char *to, size_t size)
{
	const char *chars;
	to[0] = 0;
	if (from == NULL)
		return;
	chars = (*env)->GetStringUTFChars(env, from, NULL);
	snprintf(to, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, from, chars);
}

JNIEXPORT void JNICALL PKG(SCC_setAPKPath)(JNIEnv *env, jobject scc, jstring path)
{
	copy_string(env, path, apk_path, sizeof apk_path);
	fprintf(stderr, "engine: APK path %s\n", apk_path);
}

JNIEXPORT void JNICALL PKG(SCC_SetDirectory)(JNIEnv *env, jobject scc, jstring dir)
{
	copy_string(env, dir, data_dir, sizeof data_dir);
	fprintf(stderr, "engine: data directory %s\n", data_dir);
}

JNIEXPORT void JNICALL PKG(Wrapper_setCountryCodeOfDevice)(JNIEnv *env, jclass cls, jint code)
{
	country = code;
	fprintf(stderr, "engine: country code %d\n", code);
}

JNIEXPORT void JNICALL PKG(Wrapper_initialize)(JNIEnv *env, jclass cls, jint w, jint h)
{
	init_w = w;
	init_h = h;
	inits++;
	fprintf(stderr, "engine: initialize %dx%d\n", w, h);
}

JNIEXPORT void JNICALL PKG(Wrapper_resize)(JNIEnv *env, jclass cls, jint w, jint h)
{
	width = w;
	height = h;
	resizes++;
	fprintf(stderr, "engine: resize %dx%d\n", w, h);
}

JNIEXPORT void JNICALL PKG(Wrapper_renderstep)(JNIEnv *env, jclass cls, jlong time)
{
	last_time = time;
	frames++;
	fprintf(stderr, "engine: renderstep %lld (frame %ld)\n", (long long) time, frames);
}

JNIEXPORT void JNICALL PKG(Wrapper_sendPauseSignalToGame)(JNIEnv *env, jclass cls)
{
	paused = 1;
	pauses++;
	fprintf(stderr, "engine: pause\n");
}

JNIEXPORT void JNICALL PKG(Wrapper_sendResumeSignalToGame)(JNIEnv *env, jclass cls)
{
	paused = 0;
	resumes++;
	fprintf(stderr, "engine: resume\n");
}

JNIEXPORT void JNICALL PKG(Wrapper_touchEvent)(JNIEnv *env, jclass cls, jint action, jint id, jfloat x, jfloat y)
{
	touch[0] = action;
	touch[1] = id;
	touch[2] = x;
	touch[3] = y;
	touches++;
	fprintf(stderr, "engine: touch action %d pointer %d at %.1f,%.1f\n", action, id, x, y);
}

JNIEXPORT void JNICALL PKG(Wrapper_accelerometerEvent)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
	tilt[0] = x;
	tilt[1] = y;
	tilt[2] = z;
	fprintf(stderr, "engine: tilt %.2f,%.2f,%.2f\n", x, y, z);
}

JNIEXPORT void JNICALL PKG(Wrapper_shakeEvent)(JNIEnv *env, jclass cls, jfloat force)
{
	shake_force = force;
	shakes++;
	fprintf(stderr, "engine: shake %.2f\n", force);
}

/* EngineStub.raise(name): raises the request of that name until the app resets it. */
JNIEXPORT jboolean JNICALL PKG(EngineStub_raise)(JNIEnv *env, jclass cls, jstring request)
{
	char name[64];
	copy_string(env, request, name, sizeof name);
	fprintf(stderr, "engine: raise %s\n", name);
#define RAISE(flag, method) \
	if (strcmp(name, #flag) == 0) { flag_##flag = strcmp(name, "exit") == 0 ? -1 : 1; return JNI_TRUE; }
	REQUESTS(RAISE)
	return JNI_FALSE;
}

/* EngineStub.lower(name): ends a request that the app never resets (exit), as a new process would. */
JNIEXPORT void JNICALL PKG(EngineStub_lower)(JNIEnv *env, jclass cls, jstring request)
{
	char name[64];
	copy_string(env, request, name, sizeof name);
#define LOWER(flag, method) if (strcmp(name, #flag) == 0) flag_##flag = 0;
	REQUESTS(LOWER)
}

/* EngineStub.received(key): what the engine was given, as text; null for an unknown key. */
JNIEXPORT jstring JNICALL PKG(EngineStub_received)(JNIEnv *env, jclass cls, jstring key)
{
	char name[64], value[1100];
	copy_string(env, key, name, sizeof name);
	if (strcmp(name, "apk") == 0) snprintf(value, sizeof value, "%s", apk_path);
	else if (strcmp(name, "dir") == 0) snprintf(value, sizeof value, "%s", data_dir);
	else if (strcmp(name, "country") == 0) snprintf(value, sizeof value, "%d", country);
	else if (strcmp(name, "init") == 0) snprintf(value, sizeof value, "%d %dx%d", inits, init_w, init_h);
	else if (strcmp(name, "size") == 0) snprintf(value, sizeof value, "%d %dx%d", resizes, width, height);
	else if (strcmp(name, "pause") == 0) snprintf(value, sizeof value, "%s %d/%d", paused ? "paused" : "running", pauses, resumes);
	else if (strcmp(name, "frames") == 0) snprintf(value, sizeof value, "%ld %lld", frames, last_time);
	else if (strcmp(name, "touch") == 0) snprintf(value, sizeof value, "%d %.0f %.0f %.1f,%.1f", touches, touch[0], touch[1], touch[2], touch[3]);
	else if (strcmp(name, "tilt") == 0) snprintf(value, sizeof value, "%.2f,%.2f,%.2f", tilt[0], tilt[1], tilt[2]);
	else if (strcmp(name, "shake") == 0) snprintf(value, sizeof value, "%d %.2f", shakes, shake_force);
#define STATE(flag, method) else if (strcmp(name, #flag) == 0) snprintf(value, sizeof value, "%d", flag_##flag);
	REQUESTS(STATE)
	else return NULL;
	return (*env)->NewStringUTF(env, value);
}
