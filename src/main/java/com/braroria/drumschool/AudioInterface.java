/*
 * Acts as the single bridge between the app and the native audio engine. `init` loads the native
 * "main" library, requests audio focus and starts the engine with the device's output sample rate
 * and burst size; the other methods forward to native calls. A focus listener pauses, resumes or
 * stops playback, consulting `userPaused`, which only `setPaused` writes. `init` must run first,
 * since a native method called before the library is linked throws `UnsatisfiedLinkError`.
 * `startPlayback` must precede `getPositionSmoothed`, because it creates the position history that
 * the averaging reads.
 */
package com.braroria.drumschool;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;

public class AudioInterface {

    /**
     * Ring buffer of the last ten positions returned by `cGetPosition`; it stays null until
     * `startPlayback` allocates it. `positionHistoryIndex` is the next slot to overwrite.
     */
    private int[] positionHistory;
    private int positionHistoryIndex = 0;


    private native void cBegin(int sampleRate, int framesPerBurst);
    private native void cEnd();
    private native void cSetPaused(int paused);
    private native void cPlaySound(String patchData,
                          String name,
                          boolean bHiHatMuted,
                          boolean bSnareDrumMuted,
                          boolean bTomsMuted,
                          boolean bCrashCymbalMuted,
                          boolean bRideCymbalMuted,
                          boolean bKickMuted);
    private native void cStopSound();
    public native void cSetMuted(int track, boolean muted);
    public native void cSetInstrumentPatch(String patch, int instrument);
    public native boolean cGetPlaying();
    public native int cGetPosition();
    public native int cGetLength();
    public native int cGetBPM();
    public native void cSetBPM(int bpm);
    public native boolean cGetPaused();

    /**
     * Created eagerly at class load; the private constructor leaves `getInstance` as the only way
     * to reach it.
     */
    private static final AudioInterface INTERFACE = new AudioInterface();
    private boolean userPaused;

    public static AudioInterface getInstance()
    {
        return INTERFACE;
    }

    private AudioInterface()
    {
    }

    public void init(Context appContext)
    {
        // ReLinker is tried first. Either kind of failure falls back to `System.loadLibrary`, and
        // an error thrown by that fallback is not caught here.
        try {
            Log.d("AudioInterface", "Loading jni library with Relinker...");
            ReLinker.loadLibrary(appContext, "main");
        } catch (UnsatisfiedLinkError ule)
        {
            Log.d("AudioInterface", "UnsatisfiedLinkError... Loading jni library with System loadLibrary...");
            System.loadLibrary("main");
        }
        catch (Exception e)
        {
            Log.d("AudioInterface", "General exception... Loading jni library with System loadLibrary...");
            System.loadLibrary("main");
        }

        // The native engine is started with the device's native sample rate &
        // number of frames per burst, read from the AudioManager below.
        AudioManager myAudioMgr = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

        //getting Audio Focus
        final AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                    public void onAudioFocusChange(int focusChange) {
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            Log.d("AudioInterface", "AUDIOFOCUS_LOSS_TRANSIENT");

                            // Skipped when already paused, so a transient loss during a user pause
                            // issues no extra native call.
                            if (cGetPaused() == false)
                                cSetPaused(1);

                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            Log.d("AudioInterface", "AUDIOFOCUS_GAIN");
                            // Regaining focus resumes only if the user has not paused, so a pause
                            // chosen by the user survives a focus round trip.
                            if (userPaused == false)
                                cSetPaused(0);

                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            Log.d("AudioInterface", "AUDIOFOCUS_LOSS");
                            // On a permanent loss, the sound is stopped, playing or paused.
                            cStopSound();
                        }
                    }
        };

        //Focus
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // On API 26 and later, focus is requested through an `AudioFocusRequest` carrying
            // media/music attributes. Older releases use the stream-based overload below with the
            // same listener.
            AudioAttributes mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFocusRequest mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(mPlaybackAttributes)
                    .setOnAudioFocusChangeListener(afChangeListener)
                    .build();
            myAudioMgr.requestAudioFocus(mFocusRequest);
        } else {
            myAudioMgr.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        int nativeSampleRate;
        int nativeFramesPerBurst;

        // The property arrives as a string; null or empty falls back to 44100. A non-numeric value
        // makes `parseInt` throw `NumberFormatException`, which leaves `init` before `cBegin`.
        String sampleRateStr = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        // Use a default value if property is not found
        int defaultSampleRate = 44100;
        if (sampleRateStr == null || sampleRateStr.isEmpty()) {
            nativeSampleRate = defaultSampleRate;
            Log.w("AudioInterface",
                    "Couldn't get native sample rate. Falling back to default " + defaultSampleRate);
        } else {
            nativeSampleRate = Integer.parseInt(sampleRateStr);
        }

        // Same fallback rule as the sample rate, with a default of 256 frames.
        String burstSizeStr = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        // Use a default value if property is not found
        int defaultFramesPerBurst = 256;
        if (burstSizeStr == null || burstSizeStr.isEmpty()) {
            nativeFramesPerBurst = defaultFramesPerBurst;
            Log.w("AudioInterface",
                    "Couldn't get native frames per burst. Falling back to default " + defaultFramesPerBurst);
        } else {
            nativeFramesPerBurst = Integer.parseInt(burstSizeStr);
        }

        Log.d("AudioInterface", "nativeSampleRate: " + nativeSampleRate);
        Log.d("AudioInterface", "nativeFramesPerBurst: " + nativeFramesPerBurst);

        cBegin(nativeSampleRate, nativeFramesPerBurst);
    }


    /**
     * Stores the user's intent for the focus listener to read, then maps true/false to 1/0 for the
     * native side.
     */
    public void setPaused(boolean userPaused)
    {
        this.userPaused = userPaused;
        cSetPaused(userPaused?1:0);
    }

    public void startPlayback(Context appContext, String patchData,
                              String name,
                              boolean bHiHatMuted,
                              boolean bSnareDrumMuted,
                              boolean bTomsMuted,
                              boolean bCrashCymbalMuted,
                              boolean bRideCymbalMuted,
                              boolean bKickMuted)
    {

        // A fresh zero-filled history for each playback, so smoothing restarts instead of blending
        // in positions from the previous pattern.
        positionHistoryIndex = 0;
        positionHistory = new int[10];
        cPlaySound(patchData, name, bHiHatMuted, bSnareDrumMuted, bTomsMuted,
                bCrashCymbalMuted, bRideCymbalMuted, bKickMuted);

    }

    public void stopPlayback()
    {
        cStopSound();

    }

    public int getPositionSmoothed()
    {

        // Writes the newest position into the current slot, then wraps the index back to 0 after
        // slot 9.
        positionHistory[positionHistoryIndex++] = cGetPosition();
        if (positionHistoryIndex >= positionHistory.length)
        {
            positionHistoryIndex = 0;
        }

        // All ten slots are averaged, including zeros not yet filled. For example, the first call
        // after `startPlayback` with position 500 returns 500/10 = 50. Integer division truncates
        // the result.
        int total = 0;
        for (int v:positionHistory)
        {
            total += v;
        }

        return total / positionHistory.length;
    }


}
