/*
 * Tests the pattern screen end to end through the shared audio engine. It covers the
 * genre-specific layouts, MIDI generation and playback, part mutes, tempo controls, flinging
 * between patterns, the practice timer, rotation and audio focus. The helpers open Basic Beat from
 * the launcher, press play, poll until the engine plays, find dialogs by tag and press their
 * buttons by text. Playback runs in real time, so several tests sleep on the test thread and then
 * idle the main looper to let the screen's polling run.
 */
package com.braroria.drumschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.braroria.drumschool.helpers.TinyDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

@RunWith(RobolectricTestRunner.class)
public class PatternScreenTest {

    @After
    public void stopEngine() {
        // The engine is a singleton, so it is stopped after every test so the next one starts
        // silent.
        AudioInterface.getInstance().stopPlayback();
    }

    static PatternActivity basicBeat() {
        return Launcher.openPattern("Rock", "Basic Rock", "Basic Beat");
    }

    /** Presses play and waits for the MIDI to be generated off the main thread. */
    static void play(LessonActivity screen) throws InterruptedException {
        screen.playStopButton.performClick();
        waitForPlayback();
    }

    static void waitForPlayback() throws InterruptedException {
        // Polls every 25 ms for up to 200 rounds, about 5 s, and stops early once the engine
        // reports playing.
        for (int i = 0; i < 200 && !AudioInterface.getInstance().cGetPlaying(); i++) {
            Thread.sleep(25);
        }
        // A short extra wait, then idling runs what the screen posted when playback began.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    static DialogFragment dialog(LessonActivity screen, String tag) {
        // Idling first lets a pending show() commit, so the fragment can be found by its tag.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks the dialog button with this text. */
    static void press(DialogFragment dialog, String text) {
        View root = dialog.getDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // findViewsWithText also matches partial text and non-button views, so only a Button
            // with exactly this text is clicked.
            if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
                v.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static int iconColor(ImageButton button) {
        // A part's mute state shows as the icon's color filter, read back here as a color.
        return ((PorterDuffColorFilter) button.getDrawable().getColorFilter()).getColor();
    }

    @Test
    public void theScreenFollowsItsGenreRules() {
        PatternActivity rock = basicBeat();
        // The title is the stripped pattern name; the subtitle joins the stripped genre and
        // sub-genre with a dash.
        assertEquals("Basic Beat", rock.toolbar.getTitle());
        assertEquals("Rock-Basic Rock", rock.toolbar.getSubtitle());
        assertNotNull(rock.notationView.getDrawable());
        assertEquals(View.VISIBLE, rock.findViewById(R.id.difficultyImageView).getVisibility());
        assertEquals("100", rock.tempoTextView.getText().toString());
        // A Rock pattern gets four menu items, while technique, rudiment and coordination patterns
        // get none.
        assertEquals(4, rock.toolbar.getMenu().size());

        PatternActivity technique = Launcher.openPattern("Technique", "Grip", "Matched Grip");
        assertEquals(View.VISIBLE, technique.techniqueTextView.getVisibility());
        assertEquals("Hold both sticks the same way.=Keep the wrists loose.", technique.techniqueTextView.getText().toString());
        // A technique pattern shows only its text, with the notation and playback controls hidden.
        assertEquals(View.INVISIBLE, technique.notationView.getVisibility());
        assertEquals(View.INVISIBLE, technique.findViewById(R.id.playbackControlsLayout).getVisibility());
        assertEquals("Technique", technique.toolbar.getSubtitle());
        assertEquals(0, technique.toolbar.getMenu().size());

        PatternActivity rudiments = Launcher.openPattern("Rudiments", "Rolls", "Single Stroke Roll");
        // Rudiments hide the foot and bass parts but keep the hands.
        assertEquals(View.INVISIBLE, rudiments.leftFootButton.getVisibility());
        assertEquals(View.INVISIBLE, rudiments.rightFootButton.getVisibility());
        assertEquals(View.INVISIBLE, rudiments.bassButton.getVisibility());
        assertEquals(View.VISIBLE, rudiments.leftHandButton.getVisibility());
        assertEquals(0, rudiments.toolbar.getMenu().size());

        PatternActivity hits = Launcher.openPattern("Hits", "Pop", "Four On The Floor");
        // Hits hide only the bass, and the subtitle shows the genre alone.
        assertEquals(View.INVISIBLE, hits.bassButton.getVisibility());
        assertEquals(View.VISIBLE, hits.leftFootButton.getVisibility());
        assertEquals("Hits", hits.toolbar.getSubtitle());

        PatternActivity coordination = Launcher.openPattern("Coordination", "Independence", "Ostinato");
        assertEquals(0, coordination.toolbar.getMenu().size());
    }

    @Test
    public void playWritesTheSongPlaysItAndStopEndsIt() throws Exception {
        PatternActivity screen = basicBeat();
        // The maximum tempo, 250 BPM as given below, keeps the measures short enough to watch the
        // bar move.
        screen.tempoSeekBar.setProgress(screen.tempoSeekBar.getMax());
        play(screen);
        assertTrue(AudioInterface.getInstance().cGetPlaying());
        assertEquals(View.VISIBLE, screen.playStopButton.getVisibility());
        assertEquals(View.INVISIBLE, screen.generationProgressBar.getVisibility());

        Sequence song = MidiSystem.getSequence(new File(screen.getFilesDir(), "song.mid"));
        // The file has 480 ticks per quarter note and seven tracks.
        assertEquals(480, song.getResolution());
        assertEquals(7, song.getTracks().length);
        // The engine was handed the written song: its length is the song's.
        assertEquals(song.getMicrosecondLength() / 1000, AudioInterface.getInstance().cGetLength(), 2);

        // 250 BPM: a 960 ms count-in, then a 960 ms measure; the bar follows the position.
        Thread.sleep(1500);
        // After 1.5 s of real time the position is about 540 ms into the first 960 ms measure.
        // Idling 300 ms of looper time lets the screen's polling update the bar.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        int progress = screen.playbackProgressBar.getProgress();
        assertTrue("progress " + progress, progress > 300 && progress < 1000);

        screen.playStopButton.performClick();
        assertFalse(AudioInterface.getInstance().cGetPlaying());
        // Stopping also resets the bar to 0.
        assertEquals(0, screen.playbackProgressBar.getProgress());
    }

    @Test
    public void playbackEndsAtTheSongsLength() throws Exception {
        // A 960-tick note at 480 ticks per quarter lasts two beats. That is 1000 ms at MIDI's
        // default 120 BPM, the length asserted below.
        File shortSong = new File(RuntimeEnvironment.getApplication().getFilesDir(), "short.mid");
        Sequence sequence = new Sequence(Sequence.PPQ, 480);
        Track track = sequence.createTrack();
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 38, 80), 0));
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 38, 0), 960));
        MidiSystem.write(sequence, 1, shortSong);
        AudioInterface.getInstance().startPlayback(RuntimeEnvironment.getApplication(), shortSong.getPath(),
                new File(shortSong.getParent(), "drumschool.sf2").getPath(), true, true, true, true, true, true);
        assertEquals(1000, AudioInterface.getInstance().cGetLength());

        // The screen opened while the song plays polls it and stops at its end.
        PatternActivity screen = basicBeat();
        // A screen opened during playback shows the stop icon.
        assertEquals(R.drawable.stop, shadowOf(screen.playStopButton.getDrawable()).getCreatedFromResId());
        Thread.sleep(1200);
        // 1.2 s of real time passes the song's 1 s end. Idling then lets the screen's poll notice
        // the end and switch back to play.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(AudioInterface.getInstance().cGetPlaying());
        assertEquals(R.drawable.play, shadowOf(screen.playStopButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void thePartButtonsToggleTheirMutes() throws Exception {
        PatternActivity screen = basicBeat();
        int white = ContextCompat.getColor(screen, R.color.color_white);
        int muted = ContextCompat.getColor(screen, R.color.color_muted_icons);
        // Hands and feet start white, meaning unmuted, while the metronome and bass start muted.
        assertEquals(white, iconColor(screen.leftHandButton));
        assertEquals(muted, iconColor(screen.metronomeButton));
        assertEquals(muted, iconColor(screen.bassButton));

        play(screen);
        // While the song plays, each click flips its button to the other color.
        ImageButton[] buttons = {screen.leftHandButton, screen.leftFootButton, screen.rightFootButton,
                screen.rightHandButton, screen.metronomeButton, screen.bassButton};
        for (ImageButton button : buttons) {
            int before = iconColor(button);
            button.performClick();
            assertEquals(before == white ? muted : white, iconColor(button));
        }
        // After one click each, the four parts are muted and the metronome and bass are unmuted,
        // and playback goes on.
        assertTrue(screen.leftHandMuted && screen.leftFootMuted && screen.rightFootMuted && screen.rightHandMuted);
        assertFalse(screen.metronomeMuted || screen.bassMuted);
        assertTrue(AudioInterface.getInstance().cGetPlaying());
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    @Test
    public void tempoFollowsTheSeekBarAndTheButtons() throws Exception {
        PatternActivity screen = basicBeat();
        // The tempo is the seek bar progress plus 30: 77 gives 107 here, and 50 gives 80 in the
        // rotation test.
        screen.tempoSeekBar.setProgress(77);
        assertEquals(107, screen.tempo);
        assertEquals("107", screen.tempoTextView.getText().toString());

        View increase = screen.findViewById(R.id.increaseTempoButton);
        View decrease = screen.findViewById(R.id.decreaseTempoButton);
        // The down event itself steps by one, through RepeatListener's first call with a null
        // view.
        touch(increase, MotionEvent.ACTION_DOWN);
        assertEquals(108, screen.tempo);
        // Held: after 500 ms up to the next ten, then every 400 ms ten more.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(110, screen.tempo);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(120, screen.tempo);
        touch(increase, MotionEvent.ACTION_UP);
        // After the release, 2 s of looper time bring no more steps, because the repeat callback
        // was removed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(120, screen.tempo);

        touch(decrease, MotionEvent.ACTION_DOWN);
        assertEquals(119, screen.tempo);
        // Going down, the held repeat first drops to the lower ten, 119 to 110, then by tens.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(110, screen.tempo);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(100, screen.tempo);
        touch(decrease, MotionEvent.ACTION_UP);

        // While the MIDI is generated the play button is hidden and presses are ignored.
        screen.playStopButton.setVisibility(View.INVISIBLE);
        touch(increase, MotionEvent.ACTION_DOWN);
        touch(increase, MotionEvent.ACTION_UP);
        assertEquals(100, screen.tempo);
        screen.playStopButton.setVisibility(View.VISIBLE);

        // Live while playing: a faster tempo moves the position faster.
        play(screen);
        // The maximum progress is 250 BPM, against the 100 BPM the song was started at.
        screen.tempoSeekBar.setProgress(screen.tempoSeekBar.getMax());
        Thread.sleep(400);
        int position = AudioInterface.getInstance().cGetPosition();
        // At 250 BPM, 400 ms covers 2.5 times as much song, so 1000 ms; the test requires at least
        // 90% of that, 900.
        assertTrue("position " + position, position > 400 * 250 / 100 * 9 / 10);
    }

    static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up 20 ms apart over 300 px of horizontal travel make a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void aFlingMovesThroughTheSubGenreAndStopsAtItsEnds() {
        PatternActivity screen = basicBeat();
        // A backward fling on the first pattern stays put.
        fling(screen.notationView, 100, 400);
        assertEquals("01Basic Beat", screen.patternName);

        fling(screen.notationView, 400, 100);
        assertEquals("02Two Bar Beat 2=Groove", screen.patternName);
        assertEquals("Two Bar Beat 2", screen.toolbar.getTitle());
        // Two Bar Beat sets tempo 90, and its title is cut at the =.
        assertEquals(90, screen.tempo);
        // A pattern without a tempo keeps the current one.
        fling(screen.notationView, 400, 100);
        assertEquals("03Simple Beat", screen.patternName);
        assertEquals(90, screen.tempo);
        // Simple Beat has no difficulty, so its icon is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.difficultyImageView).getVisibility());
        fling(screen.notationView, 400, 100);
        assertEquals("04Waltz Beat", screen.patternName);
        // Waltz Beat counts three beats per bar.
        assertEquals(3, screen.patternBeats);
        fling(screen.notationView, 400, 100);
        // A forward fling on the last pattern stays put.
        assertEquals("04Waltz Beat", screen.patternName);

        fling(screen.notationView, 100, 400);
        assertEquals("03Simple Beat", screen.patternName);
    }

    @Test
    public void thePracticeTimerDialogStoresTheTimeAndStartPlays() throws Exception {
        PatternActivity screen = basicBeat();
        screen.playStopButton.performLongClick();
        DialogFragment timer = dialog(screen, "PracticeTimerDialog");
        TextView time = timer.getDialog().findViewById(R.id.practiceTimerTextView);
        // The timer starts at the stored 2 minutes.
        assertEquals("2 min", time.getText().toString());
        for (int i = 0; i < 25; i++) {
            timer.getDialog().findViewById(R.id.increasePracticeTimeButton).performClick();
        }
        // Twenty-five increments stop at 20 min, and twenty-five decrements stop at 1 min.
        assertEquals("20 min", time.getText().toString());
        for (int i = 0; i < 25; i++) {
            timer.getDialog().findViewById(R.id.decreasePracticeTimeButton).performClick();
        }
        assertEquals("1 min", time.getText().toString());
        timer.getDialog().findViewById(R.id.increasePracticeTimeButton).performClick();
        // Cancel discards the change, so the stored time stays 2 and nothing plays.
        press(timer, "Cancel");
        assertFalse(AudioInterface.getInstance().cGetPlaying());
        assertEquals(2, new TinyDB(screen).getInt(Constants.PRACTICE_TIME));

        screen.playStopButton.performLongClick();
        timer = dialog(screen, "PracticeTimerDialog");
        assertEquals("2 min", ((TextView) timer.getDialog().findViewById(R.id.practiceTimerTextView)).getText().toString());
        press(timer, "Start");
        waitForPlayback();
        assertTrue(AudioInterface.getInstance().cGetPlaying());
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper();
        TextView remaining = screen.findViewById(R.id.practiceRemainingTimeTextView);
        assertEquals(View.VISIBLE, remaining.getVisibility());
        // The remaining time shows as minutes and seconds.
        assertEquals("02:00", remaining.getText().toString());
    }

    @Test
    public void theCountdownStopsPlaybackAtZero() throws Exception {
        ActivityController<PatternActivity> controller = Robolectric.buildActivity(PatternActivity.class,
                new Intent().putExtra("GENRE", "01Rock").putExtra("SUB_GENRE", "01Basic Rock").putExtra("PATTERN_NAME", "01Basic Beat"));
        PatternActivity screen = controller.setup().get();
        play(screen);
        // As after a rotation with one second of practice left.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The timer value in the saved state is replaced before the restore.
        state.putInt(LessonActivity.KEY_PRACTICE_TIMER, 2);
        controller.pause().stop().destroy();
        // Paused and resumed without a stop, as under a screen that covers part of it.
        PatternActivity rotated = Robolectric.buildActivity(PatternActivity.class, screen.getIntent()).setup(state).pause().resume().get();
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper();
        assertEquals("00:02", ((TextView) rotated.findViewById(R.id.practiceRemainingTimeTextView)).getText().toString());
        assertTrue(AudioInterface.getInstance().cGetPlaying());
        // Another 2.2 s runs the countdown out, which stops playback and hides the remaining time.
        Thread.sleep(2200);
        ShadowLooper.idleMainLooper();
        assertFalse(AudioInterface.getInstance().cGetPlaying());
        assertEquals(View.INVISIBLE, rotated.findViewById(R.id.practiceRemainingTimeTextView).getVisibility());
    }

    @Test
    public void theTwentyFirstPlayShowsTheTimerTip() throws Exception {
        PatternActivity screen = basicBeat();
        // Twenty plays are already counted, so this press is the 21st.
        new TinyDB(screen).putInt(Constants.PLAYBACK_COUNT, 20);
        screen.playStopButton.performClick();
        DialogFragment tip = dialog(screen, "simple_dialog");
        assertNotNull(tip);
        // On this press the tip is shown instead of playing.
        assertFalse(AudioInterface.getInstance().cGetPlaying());
        press(tip, "Show me");
        assertNotNull(dialog(screen, "PracticeTimerDialog"));
        // The count still rises to 21.
        assertEquals(21, new TinyDB(screen).getInt(Constants.PLAYBACK_COUNT));
    }

    @Test
    public void rotationKeepsPatternMutesAndTempo() {
        PatternActivity screen = basicBeat();
        ActivityController<PatternActivity> controller = Robolectric.buildActivity(PatternActivity.class, screen.getIntent()).setup();
        // The fling moves to Two Bar Beat before the mutes and the tempo change.
        fling(controller.get().notationView, 400, 100);
        controller.get().leftFootButton.performClick();
        // The bass starts muted, so this click unmutes it.
        controller.get().bassButton.performClick();
        controller.get().tempoSeekBar.setProgress(50);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // A fresh create from the saved state alone already restores tempo 80.
        assertEquals(80, Robolectric.buildActivity(PatternActivity.class, screen.getIntent()).create(state).get().tempo);
        PatternActivity rotated = controller.recreate().get();
        assertEquals("02Two Bar Beat 2=Groove", rotated.patternName);
        assertTrue(rotated.leftFootMuted);
        assertFalse(rotated.bassMuted);
        assertEquals(80, rotated.tempo);
        assertEquals(50, rotated.tempoSeekBar.getProgress());
        assertEquals("Two Bar Beat 2", rotated.toolbar.getTitle());
    }

    @Test
    public void audioFocusPausesResumesAndStops() throws Exception {
        AudioManager manager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener is taken from the latest focus request the shadow recorded.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(manager).getLastAudioFocusRequest().listener;
        play(basicBeat());
        AudioInterface engine = AudioInterface.getInstance();

        // A transient loss pauses playback, and a gain resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(engine.cGetPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(engine.cGetPaused());

        // A pause set directly on the engine is kept: a gain does not resume it, and the position
        // does not move.
        engine.setPaused(true);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(engine.cGetPaused());
        int position = engine.cGetPosition();
        Thread.sleep(100);
        assertEquals(position, engine.cGetPosition());

        // A permanent loss stops the song, both when paused and when playing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(engine.cGetPlaying());

        play(basicBeat());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(engine.cGetPlaying());
    }

    @Test
    public void anUnknownTimeSignatureCountsFour() {
        PatternActivity screen = basicBeat();
        // 12/8 counts four and 6/8 counts two, while 5/8 falls back to four.
        assertEquals(4, screen.beatsForTimeSignature("12/8"));
        assertEquals(2, screen.beatsForTimeSignature("6/8"));
        assertEquals(4, screen.beatsForTimeSignature("5/8"));
    }
}
