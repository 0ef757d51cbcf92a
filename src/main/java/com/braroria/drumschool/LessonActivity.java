/*
 * Base screen for one drum lesson. It reads a pattern's genre, sub-genre and name from the intent
 * and looks the pattern up in the library's nested plist dictionaries, keeping its tempo, beat
 * count, bars, crash string, MIDI list and fill lists. Subclasses must override updateUI and
 * playMidi, because the base versions log an error and finish the activity. The play button, tempo
 * controls and mute toggles drive the AudioInterface singleton, and UpdateHandler polls the
 * playback position every 20 ms to move the progress bar until the end of the track stops
 * playback. Mute flags, tempo, the practice countdown and the bar-cycle choice survive recreation
 * through the saved-state bundle.
 */
package com.braroria.drumschool;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.daimajia.slider.library.SliderLayout;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.braroria.drumschool.helpers.CustomMediaController;
import com.braroria.drumschool.helpers.ExtendedVideoView;
import com.braroria.drumschool.helpers.L;
import com.braroria.drumschool.helpers.LegendDialogFragment;
import com.braroria.drumschool.helpers.PracticeTimerDialogFragment;
import com.braroria.drumschool.helpers.RepeatListener;
import com.braroria.drumschool.helpers.StringExternsionKt;
import com.braroria.drumschool.helpers.TinyDB;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ISimpleDialogListener so that button presses in SimpleDialogFragment dialogs come
 * back here, told apart by their request code.
 */
public class LessonActivity extends AppCompatActivity implements ISimpleDialogListener {
    /**
     * Request code of the practice-timer tip that playStopButtonPressed shows when the stored
     * playback count reads 20 before being incremented, which is the 21st press on a fresh
     * install.
     */
    private static final int PRACTICE_TIMER_TIP_DIALOG = 2001;
    //Saved instance State
    protected static final String KEY_PATTERN_NAME = "KEY_PATTERN_NAME";
    protected static final String KEY_PATTERN_GENRE = "KEY_PATTERN_GENRE";
    protected static final String KEY_PATTERN_SUB_GENRE = "KEY_PATTERN_SUB_GENRE";
    protected static final String KEY_LEFT_HAND = "KEY_LEFT_HAND";
    protected static final String KEY_LEFT_FOOT = "KEY_LEFT_FOOT";
    protected static final String KEY_RIGHT_FOOT = "KEY_RIGHT_FOOT";
    protected static final String KEY_RIGHT_HAND = "KEY_RIGHT_HAND";
    protected static final String KEY_BASS = "KEY_BASS";
    protected static final String KEY_METRONOME = "KEY_METRONOME";
    protected static final String KEY_TEMPO_CURRENT = "KEY_TEMPO_CURRENT";
    protected static final String KEY_PRACTICE_TIMER = "KEY_PRACTICE_TIMER";
    /**
     * Holds the checked radio button id of the bar-cycle group; it is written only when that group
     * exists, and reading it back gives 0 when it was not written.
     */
    protected static final String KEY_BAR_CYCLE = "KEY_BAR_CYCLE";
    // UI vars
    protected final UpdateHandler updateHandler = new UpdateHandler(this);
    protected TextView techniqueTextView;
    protected ImageView notationView;
    protected ProgressBar playbackProgressBar;
    protected ImageButton leftHandButton;
    protected ImageButton leftFootButton;
    protected ImageButton rightFootButton;
    protected ImageButton rightHandButton;
    protected ImageButton bassButton;
    protected ImageButton metronomeButton;
    protected TextView tempoTextView;
    protected SeekBar tempoSeekBar;
    protected ImageButton playStopButton;
    protected ImageButton downloadVideoButton;
    protected ExtendedVideoView videoView;
    protected ProgressBar fillPlaybackProgressBar;
    protected Toolbar toolbar;
    protected ProgressBar generationProgressBar;
    protected SliderLayout sliderLayout;
    protected SegmentedGroup barCycleSegmentedGroup;
    /**
     * Bar-cycle radio button id restored from saved state; it is 0 when nothing was saved.
     */
    protected int savedBarCycleButtonID;
    protected ProgressBar downloadVideoProgressBar;
    protected CustomMediaController mediaControls;
    // app vars
    protected ArrayList<String> patternMidi = new ArrayList<>();
    /**
     * Holds one inner list per entry of the plist's fills array, each with that entry's items as
     * strings.
     */
    protected ArrayList<ArrayList<String>> patternFills = new ArrayList<>();
    protected ArrayList<String> patternNamesArray = new ArrayList<>();
    protected ArrayList<String> favoritePatterns = new ArrayList<>();
    /**
     * Set when the genre extra is DS_FAVORITES; loadPatternDetails then derives the real genre and
     * sub-genre from the pattern name.
     */
    protected boolean isFavorites = false;
    /**
     * Tempo in BPM, kept equal to the tempo seek bar's progress plus 30; 0 means no tempo has been
     * loaded yet.
     */
    protected int tempo;
    protected String patternName;
    protected String patternDescription;
    protected String patternDifficulty;
    protected int patternBeats;
    protected String patternCrash;
    protected int patternMeasures;
    protected boolean leftHandMuted;
    protected boolean leftFootMuted;
    protected boolean rightFootMuted;
    protected boolean rightHandMuted;
    /**
     * Bass and metronome start muted, and resetMuteChannels returns to these same defaults.
     */
    protected boolean bassMuted = true;
    protected boolean metronomeMuted = true;
    private TextView practiceRemainingTimeTextView;
    /**
     * Seconds left in the practice session; onResume restarts the countdown whenever it is above
     * zero.
     */
    private int remainingPracticeSeconds;
    /**
     * Replaced with a new Timer every time a countdown starts, because a cancelled Timer cannot
     * schedule further tasks.
     */
    private Timer timer = new Timer();
    protected boolean didTryAlternateHost;
    protected String genre;
    protected String subGenre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read first, so the pattern fields are filled even on a first launch; the
        // saved bundle then overrides them.
        super.onCreate(savedInstanceState);
        readPatternFromIntent(getIntent());
        if (savedInstanceState != null) {
            L.v("We have a savedInstanceState");
            // A bundle without a pattern name holds none of these keys, so the values from the
            // intent are kept.
            if (savedInstanceState.getString(KEY_PATTERN_NAME) == null) {
                L.e("The saved instance wasn't from rotation...");
                return;
            }
            patternName = savedInstanceState.getString(KEY_PATTERN_NAME);
            genre = savedInstanceState.getString(KEY_PATTERN_GENRE);
            subGenre = savedInstanceState.getString(KEY_PATTERN_SUB_GENRE);
            leftHandMuted = savedInstanceState.getBoolean(KEY_LEFT_HAND);
            leftFootMuted = savedInstanceState.getBoolean(KEY_LEFT_FOOT);
            rightFootMuted = savedInstanceState.getBoolean(KEY_RIGHT_FOOT);
            rightHandMuted = savedInstanceState.getBoolean(KEY_RIGHT_HAND);
            bassMuted = savedInstanceState.getBoolean(KEY_BASS);
            metronomeMuted = savedInstanceState.getBoolean(KEY_METRONOME);
            remainingPracticeSeconds= savedInstanceState.getInt(KEY_PRACTICE_TIMER);
            savedBarCycleButtonID= savedInstanceState.getInt(KEY_BAR_CYCLE);

            // Reloads metadata, MIDI and fills for the restored name, genre and sub-genre, which
            // may differ from those in the intent.
            loadPatternDetails();
            // After the details, so that the pattern's own tempo does not replace the user's.
            tempo = savedInstanceState.getInt(KEY_TEMPO_CURRENT);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putString(KEY_PATTERN_NAME, patternName);
        savedInstanceState.putString(KEY_PATTERN_GENRE, genre);
        savedInstanceState.putString(KEY_PATTERN_SUB_GENRE, subGenre);
        savedInstanceState.putBoolean(KEY_LEFT_HAND, leftHandMuted);
        savedInstanceState.putBoolean(KEY_LEFT_FOOT, leftFootMuted);
        savedInstanceState.putBoolean(KEY_RIGHT_FOOT, rightFootMuted);
        savedInstanceState.putBoolean(KEY_RIGHT_HAND, rightHandMuted);
        savedInstanceState.putBoolean(KEY_BASS, bassMuted);
        savedInstanceState.putBoolean(KEY_METRONOME, metronomeMuted);
        savedInstanceState.putInt(KEY_TEMPO_CURRENT, tempo);
        savedInstanceState.putInt(KEY_PRACTICE_TIMER, remainingPracticeSeconds);
        // Only layouts with a bar-cycle group save its selection.
        if(barCycleSegmentedGroup != null){savedInstanceState.putInt(KEY_BAR_CYCLE,barCycleSegmentedGroup.getCheckedRadioButtonId());}
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        L.i("");
        // Playback is not stopped in onStop, so on return the engine may still be playing; polling
        // restarts after 100 ms and the button shows the stop icon.
        if (AudioInterface.getInstance().cGetPlaying()) {
            //need to refresh the UI maybe it is the same pattern
            updateHandler.sendMessageDelayed(updateHandler.obtainMessage(0), 100);
            //update the play button to say stop
            playStopButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.stop));

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        L.v("");
        updateUI();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Resumes a countdown that was cut off by onStop or restored from the saved bundle.
        if (remainingPracticeSeconds>0) { startPracticeTimer();}
    }


    @Override
    public void onStop() {
        super.onStop();
        L.v("");
        // Stops position polling and the countdown but keeps remainingPracticeSeconds, so onResume
        // can continue the session.
        updateHandler.removeMessages(0);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        timer.cancel();
    }


    private void readPatternFromIntent(Intent intent) {
        patternName = intent.getStringExtra("PATTERN_NAME");
        genre = intent.getStringExtra("GENRE");
        subGenre = intent.getStringExtra("SUB_GENRE");
        // The favorites list stands in for a genre, so the real location of the pattern is worked
        // out later from its name.
        if(genre.equals("DS_FAVORITES")){isFavorites = true;}
        L.i("Read: " + genre + " " + subGenre + " " + patternName);
        loadPatternDetails();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        L.v("Option Item Selected: " + id);
        // The toolbar's up arrow goes through onBackPressed, so it also stops playback.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Playback is stopped before leaving, so audio does not go on after this screen closes.
        stopMidiPlayback();
        super.onBackPressed();
    }

    /**
     * Ends playback and puts the controls back to idle: play icon, enabled tempo bar, hidden
     * spinner, progress bars at zero, and a cancelled practice session. The views it touches must
     * already be bound by loadUI.
     */
    protected void stopMidiPlayback() {

        AudioInterface.getInstance().stopPlayback();
        playStopButton.setVisibility(View.VISIBLE);
        tempoSeekBar.setEnabled(true);
        playStopButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play));
        generationProgressBar.setVisibility(View.INVISIBLE);
        updateHandler.removeMessages(0);
        playbackProgressBar.setProgress(0);
        if (fillPlaybackProgressBar != null) {
            fillPlaybackProgressBar.setProgress(0);
        }
        timer.cancel();
        // Zeroing the seconds stops onResume from restarting a session that was ended.
        remainingPracticeSeconds = 0;
        practiceRemainingTimeTextView.setVisibility(View.INVISIBLE);
    }


    /**
     * Unmutes the four limbs and mutes bass and metronome, which matches the field defaults.
     */
    protected void resetMuteChannels() {

        leftHandMuted = false;
        leftFootMuted = false;
        rightFootMuted = false;
        rightHandMuted = false;
        bassMuted = true;
        metronomeMuted = true;
    }

    //expect these to be populated
    protected void loadPatternDetails() {
        // Expects patternName, and unless in favorites also genre and subGenre, to be set before
        // the call.
        if(isFavorites){
            genre = PatternLibrary.getGenreFromPatterName(patternName);
            subGenre = PatternLibrary.getSubGenreFromPatterName(patternName);
        }
        // The pattern is found as library[genre][subGenre][patternName], with each level cast to a
        // plist dictionary.
        NSDictionary pattern = (NSDictionary) ((NSDictionary) ((NSDictionary) PatternLibrary.getInstance().getDrumPatternsDictionary().get(genre)).get(subGenre)).get(patternName);
        patternDescription = pattern.get("description").toString();
        if (pattern.get("difficulty") != null) {
            patternDifficulty = pattern.get("difficulty").toString();
        } else {
            patternDifficulty = "";
        }
        // The tempo is replaced only by a non-empty plist value, so a pattern without one keeps
        // the tempo it had before.
        if (pattern.get("tempo") != null && pattern.get("tempo").toString().length() > 0) {
            tempo = Integer.parseInt(pattern.get("tempo").toString());
        }
        // Compound meters count dotted beats, so a 6/8 pattern gets 2 beats per bar.
        patternBeats = beatsForTimeSignature(pattern.get("timeSignature").toString());

        if (pattern.get("crash") == null) {
            // Patterns with no crash entry use this default string.
            patternCrash = "39 40";
        } else {
            patternCrash = pattern.get("crash").toString();
        }

        if (pattern.get("bars") == null) {
            // A pattern with no bars entry is treated as a single measure.
            patternMeasures = 1;
        } else {
            patternMeasures = Integer.parseInt(pattern.get("bars").toString());
        }
        //load all the midi files

        NSArray midiArray = (NSArray) pattern.get("midi");
        // The lists are cleared before being refilled, so loading twice does not duplicate their
        // entries.
        patternMidi.clear();
        if (midiArray != null) {
            for (NSObject aMidiArray : midiArray.getArray()) {
                patternMidi.add(aMidiArray.toString());
            }
        }

        NSArray fillsArray = (NSArray) pattern.get("fills");
        patternFills.clear();
        if (fillsArray != null) {
            for (NSObject aFillsArray : fillsArray.getArray()) {
                ArrayList<String> currentFillArray = new ArrayList<>();
                // Each entry of fills must itself be an array.
                NSArray nestedArray = (NSArray) aFillsArray;
                for (NSObject aNestedArray : nestedArray.getArray()) {
                    currentFillArray.add(aNestedArray.toString());
                }
                patternFills.add(currentFillArray);
            }
        }
    }

    /**
     * Binds the toolbar, progress bars, limb, metronome and play buttons and the tempo controls,
     * and wires their listeners. Bass, video, fill progress and bar-cycle views are not bound
     * here, which is why other methods check them for null.
     */
    protected void loadUI() {
        //Action Bar Title
        toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        //Load Notation Sheet
        notationView = this.findViewById(R.id.notationView);

        //Load Progress Bars
        playbackProgressBar = this.findViewById(R.id.playbackProgressBar);
        leftHandButton = this.findViewById(R.id.leftHandButton);
        leftFootButton = this.findViewById(R.id.leftFootButton);
        rightFootButton = this.findViewById(R.id.rightFootButton);
        rightHandButton = this.findViewById(R.id.rightHandButton);
        metronomeButton = this.findViewById(R.id.metronomeButton);
        playStopButton = this.findViewById(R.id.playStopButton);
        // A long press opens the practice-timer dialog and stops any playback that is running.
        playStopButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PracticeTimerDialogFragment.show(LessonActivity.this);
                stopMidiPlayback();
                return true;
            }
        });
        practiceRemainingTimeTextView = this.findViewById(R.id.practiceRemainingTimeTextView);

        generationProgressBar = this.findViewById(R.id.generationProgressBar);
        tempoTextView = this.findViewById(R.id.tempoTextView);
        ImageButton decreaseTempoButton = this.findViewById(R.id.decreaseTempoButton);
        // With a null view the callback lowers the tempo by one. With a view tagged TOUCH_DOWN it
        // snaps down to a multiple of ten: progress 57 (87 BPM) becomes 50 (80 BPM), and 50
        // becomes 40.
        decreaseTempoButton.setOnTouchListener(new RepeatListener(500, 400, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The play button is hidden while playback is being prepared, so tempo changes are
                // ignored then.
                if (playStopButton.getVisibility() == View.INVISIBLE) {
                    return;
                }
                if (view == null) {
                    tempoSeekBar.setProgress(tempoSeekBar.getProgress() - 1);
                } else {
                    if (view.getTag().equals("TOUCH_DOWN")) {
                        int roundedProgress = tempoSeekBar.getProgress() / 10 * 10;
                        if (roundedProgress == tempoSeekBar.getProgress()) {
                            roundedProgress -= 10;
                        }
                        tempoSeekBar.setProgress(roundedProgress);
                    }
                }
            }
        }));
        ImageButton increaseTempoButton = this.findViewById(R.id.increaseTempoButton);
        increaseTempoButton.setOnTouchListener(new RepeatListener(500, 400, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playStopButton.getVisibility() == View.INVISIBLE) {
                    return;
                }
                if (view == null) {
                    tempoSeekBar.setProgress(tempoSeekBar.getProgress() + 1);
                } else {
                    if (view.getTag().equals("TOUCH_DOWN")) {
                        // Snaps up to the next multiple of ten: progress 57 becomes 60, and 60
                        // becomes 70, which is 100 BPM.
                        int roundedProgress = tempoSeekBar.getProgress() / 10 * 10 + 10;
                        tempoSeekBar.setProgress(roundedProgress);
                    }
                }
            }
        }));
        tempoSeekBar = this.findViewById(R.id.tempoSeekBar);
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is offset by 30, so progress 0 means 30 BPM and progress 90 means 120
                // BPM.
                tempoTextView.setText(StringExternsionKt.threeDigitTempoString(seekBar.getProgress() + 30));
                //set the midi player speed
                tempo = seekBar.getProgress() + 30;
                //only update appropriately for play back
                if (!AudioInterface.getInstance().cGetPlaying()) {
                    return;
                }
                L.i("setting music speed to: " + tempo);
                // During playback the engine's BPM changes at once; otherwise the new tempo only
                // waits in the field.
                AudioInterface.getInstance().cSetBPM(tempo);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Tints the seek bar's progress drawable white with the ADD blend mode.
        tempoSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.ADD);
    }

    /**
     * Called from onResume. Subclasses must override it, since this version closes the screen.
     */
    protected void updateUI() {
        L.e("This method should be overridden in subclass");
        finish();
    }

    protected void updatePlayerControlsUI() {
        L.v("");

        // Setting the progress fires onProgressChanged, which writes the same tempo and text back
        // again.
        if (tempo > 0) {
            tempoTextView.setText(StringExternsionKt.threeDigitTempoString(tempo));
            tempoSeekBar.setProgress(tempo - 30);
        }

        Drawable leftHandImage = ContextCompat.getDrawable(this, R.drawable.left_hand);
        // Each icon is a freshly fetched drawable tinted grey when muted and white when not. The
        // same pattern follows for every channel.
        if (leftHandMuted) {
            leftHandImage.setColorFilter(ContextCompat.getColor(this, R.color.color_muted_icons), PorterDuff.Mode.SRC_ATOP);
        } else {
            leftHandImage.setColorFilter(ContextCompat.getColor(this, R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        }
        leftHandButton.setImageDrawable(leftHandImage);

        Drawable leftFootImage = ContextCompat.getDrawable(this, R.drawable.left_foot);
        if (leftFootMuted) {
            leftFootImage.setColorFilter(ContextCompat.getColor(this, R.color.color_muted_icons), PorterDuff.Mode.SRC_ATOP);
        } else {
            leftFootImage.setColorFilter(ContextCompat.getColor(this, R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        }
        leftFootButton.setImageDrawable(leftFootImage);

        Drawable rightFootImage = ContextCompat.getDrawable(this, R.drawable.right_foot);
        if (rightFootMuted) {
            rightFootImage.setColorFilter(ContextCompat.getColor(this, R.color.color_muted_icons), PorterDuff.Mode.SRC_ATOP);
        } else {
            rightFootImage.setColorFilter(ContextCompat.getColor(this, R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        }
        rightFootButton.setImageDrawable(rightFootImage);

        Drawable rightHandImage = ContextCompat.getDrawable(this, R.drawable.right_hand);
        if (rightHandMuted) {
            rightHandImage.setColorFilter(ContextCompat.getColor(this, R.color.color_muted_icons), PorterDuff.Mode.SRC_ATOP);
        } else {
            rightHandImage.setColorFilter(ContextCompat.getColor(this, R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        }
        rightHandButton.setImageDrawable(rightHandImage);

        // Only layouts with a bass button show this toggle.
        if (bassButton != null) {
            Drawable bassImage = ContextCompat.getDrawable(this, R.drawable.bass_clef);
            if (bassMuted) {
                bassImage.setColorFilter(ContextCompat.getColor(this, R.color.color_muted_icons), PorterDuff.Mode.SRC_ATOP);
            } else {
                bassImage.setColorFilter(ContextCompat.getColor(this, R.color.color_white), PorterDuff.Mode.SRC_ATOP);
            }
            bassButton.setImageDrawable(bassImage);
        }

        Drawable metronomeImage = ContextCompat.getDrawable(this, R.drawable.metronome);
        if (metronomeMuted) {
            metronomeImage.setColorFilter(ContextCompat.getColor(this, R.color.color_muted_icons), PorterDuff.Mode.SRC_ATOP);
        } else {
            metronomeImage.setColorFilter(ContextCompat.getColor(this, R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        }
        metronomeButton.setImageDrawable(metronomeImage);
    }

    /**
     * Toggles playback. Each start attempt increments a stored counter, and the one that reads 20
     * shows the practice-timer tip instead of playing.
     */
    public void playStopButtonPressed(View v) {

        if (AudioInterface.getInstance().cGetPlaying()) {
            stopMidiPlayback();
        } else {
            TinyDB tinydb = new TinyDB(this);
            // Reading a counter that was never stored gives 0 for the first press.
            int playbackCount= tinydb.getInt(Constants.PLAYBACK_COUNT);
            tinydb.putInt(Constants.PLAYBACK_COUNT,playbackCount + 1) ;
            // On this press playback does not start at all. The dialog's answer comes back through
            // onPositiveButtonClicked.
            if(playbackCount == 20){
                SimpleDialogFragment.createBuilder(LessonActivity.this, getSupportFragmentManager())
                        .setTitle(R.string.practice_timer)
                        .setMessage(R.string.practice_timer_popup_message)
                        .setPositiveButtonText(R.string.show_me)
                        .setNegativeButtonText(R.string.cancel)
                        .setRequestCode(PRACTICE_TIMER_TIP_DIALOG)
                        .useDarkTheme()
                        .show();
                return;
            } else{
                // Start Playback...
                generationProgressBar.setVisibility(View.VISIBLE);
                // Hides play and locks the tempo and bar-cycle controls until the subclass's
                // playMidi restores them.
                playStopButton.setVisibility(View.INVISIBLE);
                tempoSeekBar.setEnabled(false);
                if(barCycleSegmentedGroup != null){
                    findViewById(R.id.barCycleButton1).setEnabled(false);
                    findViewById(R.id.barCycleButton2).setEnabled(false);
                    findViewById(R.id.barCycleButton4).setEnabled(false);
                    findViewById(R.id.barCycleButton8).setEnabled(false);
                }
                if(videoView != null){
                    videoView.pause();
                }

                //Give a chance for the UI to update before creating the midi file
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //Execute the play midi code
                        playMidi(true);
                    }
                }, 1);
            }

        }
    }

    /**
     * Subclasses must override this to build and start playback, with or without a count-in; this
     * version closes the screen.
     */
    protected void playMidi(boolean includeCountIn) {
        L.e("This method should be overridden in subclass");
        finish();
    }



    /**
     * Each toggle flips its flag and sends it to the engine only while playing. Channels are 0
     * left hand, 1 left foot, 2 right foot, 3 right hand, 4 metronome and 5 bass.
     */
    public void leftHandButtonPressed(View v) {
        leftHandMuted = !leftHandMuted;
        if (AudioInterface.getInstance().cGetPlaying()) {
            AudioInterface.getInstance().cSetMuted(0, leftHandMuted);
        }
        updatePlayerControlsUI();
    }

    public void leftFootButtonPressed(View v) {
        leftFootMuted = !leftFootMuted;
        if (AudioInterface.getInstance().cGetPlaying()) {
            AudioInterface.getInstance().cSetMuted(1, leftFootMuted);
        }
        updatePlayerControlsUI();
    }

    public void rightFootButtonPressed(View v) {
        rightFootMuted = !rightFootMuted;
        if (AudioInterface.getInstance().cGetPlaying()) {
            AudioInterface.getInstance().cSetMuted(2, rightFootMuted);
        }
        updatePlayerControlsUI();
    }

    public void rightHandButtonPressed(View v) {
        rightHandMuted = !rightHandMuted;
        if (AudioInterface.getInstance().cGetPlaying()) {
            AudioInterface.getInstance().cSetMuted(3, rightHandMuted);
        }
        updatePlayerControlsUI();
    }

    public void metronomeButtonPressed(View v) {
        metronomeMuted = !metronomeMuted;
        if (AudioInterface.getInstance().cGetPlaying()) {
            AudioInterface.getInstance().cSetMuted(4, metronomeMuted);
        }
        updatePlayerControlsUI();
    }

    public void bassButtonPressed(View v) {
        bassMuted = !bassMuted;
        if (AudioInterface.getInstance().cGetPlaying()) {
            AudioInterface.getInstance().cSetMuted(5, bassMuted);
        }
        updatePlayerControlsUI();
    }

    /**
     * Menu handler that opens the notation legend dialog.
     */
    public void onLegendActionSelected(MenuItem mi) {
        LegendDialogFragment.show(this);
    }

    /**
     * Drops the first two characters of subGenre and patternName and everything from the first '='
     * in the name. For example, "01Rock" and "05Basic Beat (A)=x" become "rock_basic_beat_a".
     */
    protected String normalizedFileName(){
        String normalizedTitle = subGenre.substring(2) + "_" + patternName.substring(2).split("=")[0];
        normalizedTitle = normalizedTitle.toLowerCase();
        normalizedTitle = normalizedTitle.replaceAll(" ", "_");
        normalizedTitle = normalizedTitle.replaceAll("-", "_");
        normalizedTitle = normalizedTitle.replaceAll("\\(", "");
        normalizedTitle = normalizedTitle.replaceAll("\\)", "");
        normalizedTitle = normalizedTitle.replaceAll("&", "");
        normalizedTitle = normalizedTitle.replaceAll("#", "");
        return normalizedTitle;
    }

    /**
     * Turns the time signature into the beats per bar used for timing.
     */
    protected int beatsForTimeSignature(String timeSignature) {

        switch (timeSignature) {
            case "1/4":
                return 1;

            case "2/4":
                return 2;

            case "3/4":
                return 3;

            case "4/4":
                return 4;

            case "5/4":
                return 5;

            case "6/4":
                return 6;

            case "7/4":
                return 7;

            // Compound meters count dotted-quarter beats, so 6/8 gives 2, 9/8 gives 3 and 12/8
            // gives 4.
            case "6/8":
                return 2;

            case "9/8":
                return 3;

            case "2/2":
                return 2;

            case "12/8":
                return 4;

            // An unknown signature is logged and treated as 4 beats.
            default:
                L.e("Error: unrecognized time signature: " + timeSignature + this.patternName);
                return 4;

        }
    }

    /**
     * Treats positionInTicks as milliseconds and uses the seek bar's tempo. At 120 BPM, with 4
     * beats and 2 bars, a quarter note is 500 ms and the pattern is 4000 ms long; position 3000
     * minus a 2000 ms lead-in gives 1000, so the bar shows 250.
     */
    protected void updatePlaybackProgress(int positionInTicks) {
        double timePerQuarterNote_Milliseconds = (60.0 * 1000.0) / (tempoSeekBar.getProgress() + 30);
        double totalLengthOfPattern_milliseconds = patternBeats * timePerQuarterNote_Milliseconds * patternMeasures;
        // one bar of lead-in precedes the pattern
        double leadUpDurationMilliseconds = patternBeats * timePerQuarterNote_Milliseconds;
        double adjustedPosition = positionInTicks - leadUpDurationMilliseconds;
        // The remainder makes the bar wrap on every loop. During the lead-in the adjusted position
        // is negative and the remainder keeps its sign, so the value falls below zero.
        double fractionalPosition = adjustedPosition % totalLengthOfPattern_milliseconds / totalLengthOfPattern_milliseconds;
        // The fraction is scaled to thousandths.
        playbackProgressBar.setProgress((int) (fractionalPosition * 1000.0));
    }

    /**
     * Dispatches on the request code of the dialog whose positive button was pressed.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // The low storage warning is ignored.
        if (requestCode == Constants.LOW_ON_STORAGE_WARNING_DIALOG) {
            return;
        }
        if (requestCode == PRACTICE_TIMER_TIP_DIALOG) {
            PracticeTimerDialogFragment.show(LessonActivity.this);
            stopMidiPlayback();
        } else if (requestCode != Constants.INFO_DIALOG && requestCode != Constants.LEGEND_DIALOG) {
            // The stored practice time is in minutes, so 5 gives 300 seconds.
            remainingPracticeSeconds = (new TinyDB(LessonActivity.this)).getInt(Constants.PRACTICE_TIME) * 60;
            playStopButtonPressed(playStopButton);
            startPracticeTimer();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {}

    @Override
    public void onNeutralButtonClicked(int requestCode) {}

    /**
     * Shows the countdown label and ticks once a second. It first sets the playback counter to 21,
     * so the tip that needs a reading of 20 does not come up again.
     */
    private void startPracticeTimer() {
        TinyDB tinyDB = new TinyDB(LessonActivity.this);
        tinyDB.putInt(Constants.PLAYBACK_COUNT, 21);
        practiceRemainingTimeTextView.setVisibility(View.VISIBLE);
        // A cancelled Timer cannot schedule again, so each session needs a fresh one; the old one
        // is cancelled first, so that only one countdown runs.
        timer.cancel();
        timer = new Timer();
        // The first tick comes one second after the start. Each tick is posted to the UI thread
        // because it touches views and the fields the UI thread uses.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // At zero, stopMidiPlayback ends playback, cancels the timer and hides the
                        // label.
                        if (remainingPracticeSeconds == 0){
                            stopMidiPlayback();
                            timer.cancel();
                        }
                        // Splits the seconds into mm:ss; for example, 125 seconds shows as 02:05.
                        int minutes = (remainingPracticeSeconds % 3600) / 60;
                        int seconds = remainingPracticeSeconds % 60;
                        String timerText = String.format("%02d:%02d", minutes, seconds);
                        practiceRemainingTimeTextView.setText(timerText);
                        remainingPracticeSeconds--;
                    }
                });

            }
        }, 1000, 1000);
    }

    /**
     * Static, and holding the activity only through a weak reference, so queued messages do not
     * keep a destroyed activity in memory. It is bound to the looper of the thread that creates
     * the activity.
     */
    protected static class UpdateHandler extends Handler {

        /**
         * Cleared by the garbage collector once the activity is no longer referenced anywhere
         * else; handleMessage then does nothing.
         */
        private final WeakReference<LessonActivity> lessonActivityWeakReference;

        UpdateHandler(LessonActivity lessonActivity) {
            lessonActivityWeakReference = new WeakReference<>(lessonActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            LessonActivity lessonActivity = lessonActivityWeakReference.get();
            if (lessonActivity == null) {
                return;
            }

            // Once the smoothed position reaches the engine's track length, playback stops and the
            // controls are redrawn. Otherwise the bar moves and another poll is queued.
            int positionSmoothed = AudioInterface.getInstance().getPositionSmoothed();
            if (positionSmoothed >= AudioInterface.getInstance().cGetLength()) {
                lessonActivity.stopMidiPlayback();
                lessonActivity.updatePlayerControlsUI();
            } else {
                lessonActivity.updatePlaybackProgress(positionSmoothed);
                // Pending polls are dropped first, so polls started from both onStart and playback
                // never run as two chains at once.
                removeMessages(0);
                sendMessageDelayed(obtainMessage(0), 20);
            }
        }
    }

}
