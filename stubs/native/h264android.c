/*
 * Stand-in for the native library "H264Android" (the device-side H.264/AAC encoder that publishes
 * to RTMP, and the live-stream player). Neither can be had, so this file implements only the JNI
 * functions the Java code declares: an encoder handle counts the video frames and audio blocks it
 * is given and their bytes, nothing is encoded or sent; the player opens and returns at once.
 * Built by the Maven build into target/native/libH264Android.so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>

#define MAX_ENCODERS 16

struct encoder {
	int in_use;
	long long video_frames, video_bytes;
	long long audio_blocks, audio_bytes;
};

static struct encoder encoders[MAX_ENCODERS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* A handle is its slot number plus one, so 0 stays "no encoder" and a closed handle is refused. */
static struct encoder *find(jlong handle)
{
	if (handle < 1 || handle > MAX_ENCODERS || !encoders[handle - 1].in_use)
		return NULL;
	return &encoders[handle - 1];
}

JNIEXPORT jlong JNICALL Java_cn_daldevik_latte_media_H264Encoder_CaptureInit(JNIEnv *env, jobject self,
		jstring url, jint srate, jint abitrate, jint chanle, jint aconfig, jint vwidth, jint vheight,
		jint frameRate, jint vbitrate)
{
	jlong handle = 0;
	int i;
	if (url == NULL || vwidth <= 0 || vheight <= 0)
		return 0;
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_ENCODERS; i++) {
		if (!encoders[i].in_use) {
			struct encoder e = { 1, 0, 0, 0, 0 };
			encoders[i] = e;
			handle = i + 1;
			break;
		}
	}
	pthread_mutex_unlock(&lock);
	return handle;
}

/* Returns the bytes taken, or -1 when the handle is not open (the Java side reports < 0). */
JNIEXPORT jint JNICALL Java_cn_daldevik_latte_media_H264Encoder_VideoBufferProcess(JNIEnv *env, jobject self,
		jlong handle, jbyteArray buffer, jint size)
{
	struct encoder *e;
	jint n;
	if (buffer == NULL || size < 0)
		return -1;
	n = (*env)->GetArrayLength(env, buffer);
	if (size < n)
		n = size;
	pthread_mutex_lock(&lock);
	e = find(handle);
	if (e != NULL) {
		e->video_frames++;
		e->video_bytes += n;
	}
	pthread_mutex_unlock(&lock);
	return e != NULL ? n : -1;
}

JNIEXPORT jint JNICALL Java_cn_daldevik_latte_media_H264Encoder_VideoClose(JNIEnv *env, jobject self, jlong handle)
{
	struct encoder *e;
	pthread_mutex_lock(&lock);
	e = find(handle);
	if (e != NULL)
		e->in_use = 0;
	pthread_mutex_unlock(&lock);
	return e != NULL ? 0 : -1;
}

/* Returns the bytes of the samples taken, or 0 when the handle is not open. */
JNIEXPORT jint JNICALL Java_cn_daldevik_latte_media_AudioCapture_AudioBufferProcess(JNIEnv *env, jobject self,
		jlong handle, jshortArray buffer, jint size)
{
	struct encoder *e;
	jint n;
	if (buffer == NULL || size <= 0)
		return 0;
	n = (*env)->GetArrayLength(env, buffer);
	if (size < n)
		n = size;
	pthread_mutex_lock(&lock);
	e = find(handle);
	if (e != NULL) {
		e->audio_blocks++;
		e->audio_bytes += 2LL * n;
	}
	pthread_mutex_unlock(&lock);
	return e != NULL ? 2 * n : 0;
}

JNIEXPORT jint JNICALL Java_cn_daldevik_latte_media_AudioCapture_changewavtoaac(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_cn_daldevik_latte_media_PlayCallBack_NativeplayInit(JNIEnv *env, jclass cls)
{
	return 0;
}

/* Opens the stream on the caller's handle: answers the handle, or -1 without a stream address. */
JNIEXPORT jint JNICALL Java_cn_daldevik_latte_media_MediaLogic_NativeopenLiveHandle(JNIEnv *env, jclass cls,
		jint handle, jstring url, jint width, jint height, jint a, jint b, jint frameRate)
{
	if (url == NULL || (*env)->GetStringLength(env, url) == 0)
		return -1;
	return handle;
}

/* Nothing is played: returns at once. */
JNIEXPORT jint JNICALL Java_cn_daldevik_latte_media_MediaLogic_NativePlayFFmpegByHandle(JNIEnv *env, jclass cls,
		jint handle)
{
	return 0;
}
