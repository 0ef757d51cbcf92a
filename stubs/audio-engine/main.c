/*
 * Stand-in for the app's native audio engine, the library "main" (a MIDI synthesizer playing a
 * SoundFont bank to the audio device), which is not part of this source. It makes no sound: it
 * reads the MIDI file it is given, works out its length, and keeps the playing state, position,
 * tempo and track mutes that AudioInterface asks about. Each call prints one line to stderr.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>

#define TRACKS 16

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int playing, paused, muted[TRACKS];
static double position_ms, length_ms, last_ms, file_bpm = 120, bpm = 120;

static double now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

/* Moves the position on by the time since the last call, at the set tempo against the file's. */
static void advance(void) {
    double now = now_ms();
    if (playing && !paused) {
        position_ms += (now - last_ms) * bpm / file_bpm;
        if (position_ms > length_ms) playing = 0;
    }
    last_ms = now;
}

static unsigned be(const unsigned char *p, int n) {
    unsigned v = 0;
    while (n--) v = v << 8 | *p++;
    return v;
}

static int vlq(const unsigned char *d, long end, long *i, unsigned *out) {
    unsigned v = 0;
    for (int k = 0; k < 4; k++) {
        if (*i >= end) return -1;
        unsigned char c = d[(*i)++];
        v = v << 7 | (c & 0x7f);
        if (!(c & 0x80)) { *out = v; return 0; }
    }
    return -1;
}

/* The length in milliseconds of a Standard MIDI File, or -1 when it is not one. */
static double midi_length_ms(const unsigned char *d, long size, double *tempo_bpm) {
    if (size < 14 || be(d, 4) != 0x4D546864 || be(d + 4, 4) != 6) return -1;
    unsigned tracks = be(d + 10, 2), division = be(d + 12, 2);
    if (division == 0 || division & 0x8000) return -1;
    unsigned tempo_us = 500000, max_ticks = 0;
    long i = 14;
    for (unsigned t = 0; t < tracks; t++) {
        if (i + 8 > size || be(d + i, 4) != 0x4D54726B) return -1;
        long end = i + 8 + be(d + i + 4, 4);
        if (end > size) return -1;
        i += 8;
        unsigned ticks = 0, delta, len;
        unsigned char status = 0;
        while (i < end) {
            if (vlq(d, end, &i, &delta) || i >= end) return -1;
            ticks += delta;
            if (d[i] & 0x80) status = d[i++];
            else if (!status) return -1;
            if (status == 0xFF) {
                if (i >= end) return -1;
                unsigned char type = d[i++];
                if (vlq(d, end, &i, &len) || i + len > end) return -1;
                if (type == 0x51 && len == 3) tempo_us = be(d + i, 3);
                i += len;
                status = 0;
            } else if (status == 0xF0 || status == 0xF7) {
                if (vlq(d, end, &i, &len) || i + len > end) return -1;
                i += len;
                status = 0;
            } else {
                i += ((status & 0xF0) == 0xC0 || (status & 0xF0) == 0xD0) ? 1 : 2;
            }
        }
        if (i != end) return -1;
        if (ticks > max_ticks) max_ticks = ticks;
    }
    if (tempo_us == 0) return -1;
    *tempo_bpm = 60000000.0 / tempo_us;
    return (double) max_ticks * tempo_us / division / 1000.0;
}

static double read_midi(const char *path, double *tempo_bpm) {
    FILE *f = fopen(path, "rb");
    if (!f) return -1;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    rewind(f);
    unsigned char *d = malloc(size > 0 ? size : 1);
    double length = fread(d, 1, size, f) == (size_t) size ? midi_length_ms(d, size, tempo_bpm) : -1;
    free(d);
    fclose(f);
    return length;
}

JNIEXPORT void JNICALL Java_com_braroria_drumschool_AudioInterface_cBegin(JNIEnv *env, jobject self, jint sampleRate, jint framesPerBurst) {
    fprintf(stderr, "audio-engine: cBegin(%d, %d)\n", sampleRate, framesPerBurst);
}

JNIEXPORT void JNICALL Java_com_braroria_drumschool_AudioInterface_cPlaySound(JNIEnv *env, jobject self, jstring midi, jstring bank,
        jboolean on0, jboolean on1, jboolean on2, jboolean on3, jboolean on4, jboolean on5) {
    const char *midiPath = (*env)->GetStringUTFChars(env, midi, NULL);
    const char *bankPath = (*env)->GetStringUTFChars(env, bank, NULL);
    double tempo_bpm = 120, length = read_midi(midiPath, &tempo_bpm);
    FILE *b = fopen(bankPath, "rb");
    pthread_mutex_lock(&lock);
    jboolean on[] = {on0, on1, on2, on3, on4, on5};
    for (int t = 0; t < 6; t++) muted[t] = !on[t];
    playing = length >= 0 && b != NULL;
    paused = 0;
    position_ms = 0;
    length_ms = length;
    file_bpm = bpm = tempo_bpm;
    last_ms = now_ms();
    fprintf(stderr, "audio-engine: cPlaySound(%s, %s) length %.0f ms, %s\n", midiPath, bankPath, length,
            playing ? "playing" : "not playing");
    pthread_mutex_unlock(&lock);
    if (b) fclose(b);
    (*env)->ReleaseStringUTFChars(env, midi, midiPath);
    (*env)->ReleaseStringUTFChars(env, bank, bankPath);
}

JNIEXPORT void JNICALL Java_com_braroria_drumschool_AudioInterface_cStopSound(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    playing = 0;
    fprintf(stderr, "audio-engine: cStopSound()\n");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_braroria_drumschool_AudioInterface_cSetPaused(JNIEnv *env, jobject self, jint p) {
    pthread_mutex_lock(&lock);
    advance();
    paused = p != 0;
    fprintf(stderr, "audio-engine: cSetPaused(%d)\n", p);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_braroria_drumschool_AudioInterface_cGetPaused(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    int p = paused;
    fprintf(stderr, "audio-engine: cGetPaused() = %d\n", p);
    pthread_mutex_unlock(&lock);
    return p;
}

JNIEXPORT void JNICALL Java_com_braroria_drumschool_AudioInterface_cSetMuted(JNIEnv *env, jobject self, jint track, jboolean m) {
    pthread_mutex_lock(&lock);
    if (track >= 0 && track < TRACKS) muted[track] = m;
    fprintf(stderr, "audio-engine: cSetMuted(%d, %d)\n", track, m);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_braroria_drumschool_AudioInterface_cSetBPM(JNIEnv *env, jobject self, jint b) {
    pthread_mutex_lock(&lock);
    advance();
    if (b > 0) bpm = b;
    fprintf(stderr, "audio-engine: cSetBPM(%d)\n", b);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_braroria_drumschool_AudioInterface_cGetPlaying(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    advance();
    int p = playing;
    fprintf(stderr, "audio-engine: cGetPlaying() = %d\n", p);
    pthread_mutex_unlock(&lock);
    return p;
}

JNIEXPORT jint JNICALL Java_com_braroria_drumschool_AudioInterface_cGetPosition(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    advance();
    int p = (int) position_ms;
    fprintf(stderr, "audio-engine: cGetPosition() = %d\n", p);
    pthread_mutex_unlock(&lock);
    return p;
}

JNIEXPORT jint JNICALL Java_com_braroria_drumschool_AudioInterface_cGetLength(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    int l = (int) length_ms;
    fprintf(stderr, "audio-engine: cGetLength() = %d\n", l);
    pthread_mutex_unlock(&lock);
    return l;
}
