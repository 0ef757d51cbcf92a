/*
 * Shows one drum pattern lesson: its notation image or technique text, a MIDI playback of the
 * groove, and an optional looping video that is found in the download directory or fetched from
 * one of two hosts. loadUI wires gestures and the video view; updateUI then refreshes the toolbar,
 * image, video, tempo and difficulty from the current pattern fields. A horizontal fling steps
 * through the favorites or the sorted sub-genre list, reloads the pattern details and calls
 * updateUI again. The favorites list is read from TinyDB in onCreate and written back under the
 * same key whenever it is toggled.
 */
package com.braroria.drumschool;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.dd.plist.NSDictionary;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.braroria.drumschool.helpers.CustomMediaController;
import com.braroria.drumschool.helpers.DownloadDirectory;
import com.braroria.drumschool.helpers.ExtendedVideoView;
import com.braroria.drumschool.helpers.L;
import com.braroria.drumschool.helpers.StringExternsionKt;
import com.braroria.drumschool.helpers.TinyDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The lesson screen for a single pattern; it also receives full-screen requests from the video's
 * custom media controller.
 */
public class PatternActivity extends LessonActivity implements CustomMediaController.OnMediaControllerInteractionListener {

    private GestureDetector gestureDetector;
    private ImageView difficultyImageView;
    /**
     * True until the first onPlay callback after loadUI or onResume; that first play is let
     * through without pausing the video or stopping MIDI.
     */
    private boolean firstCall;
    private Uri videoUri;
    /**
     * Set by the download progress callback once the received offset reaches the total length;
     * taskEnd reads it to decide whether a failure is worth reporting.
     */
    private Boolean downloadFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern);

        this.loadUI();

        // The favorites are reloaded on every create, so changes saved from other screens under
        // the same "DS_FAVORITES" key show up here.
        final TinyDB tinydb = new TinyDB(this);
        this.favoritePatterns.clear();
        this.favoritePatterns.addAll(tinydb.getList("DS_FAVORITES"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        firstCall = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Technique, rudiment and coordination lessons get no options menu at all, but returning
        // true still lets the activity show its (empty) menu.
        if (this.genre.contains("Technique")||this.genre.contains("Rudiments")||this.genre.contains("Coordination")) { return true;}

        getMenuInflater().inflate(R.menu.menu_pattern_lesson, menu);

        // Is this pattern in our favorites list?
        MenuItem item = menu.getItem(3);
        if (this.favoritePatterns.contains(this.patternName)) {
            item.setChecked(true);
        } else {
            item.setChecked(false);
        }

        // Do we have Fills for this pattern?
        MenuItem fills = menu.getItem(0);
        if (this.patternFills.size()==0) {
            fills.setEnabled(false);
        }

        return true;
    }

    @Override
    protected void playMidi(boolean includeCountIn) {
        // The number of fill bars handed to the MIDI generator.
        int numOfFillBars = 2;

        // Create Midi File based on current parameters
        if (!MidiGenerator.generateMidiFile(this, this.patternMidi, includeCountIn, this.patternBeats, this.tempoSeekBar.getProgress() + 30, null, this.patternCrash, numOfFillBars)) {
            L.e("There was an error while generating the Midi File. Aborting.");
            return;
        }

        // Don't start playback if the activity is finishing
        if (this.isFinishing()) {
            L.e("Activity ended while we were generating midi. Let's not start playback.");
            return;
        }

        // Midi and sound font paths
        String midiFile = getFilesDir().getAbsolutePath();
        String soundFontFile = midiFile + "/drumschool.sf2";
        midiFile += "/song.mid";

        // Play Midi
        AudioInterface sharedInstance = AudioInterface.getInstance();

        // The activity keeps mute flags, and the audio engine wants enabled flags, so each flag is
        // inverted.
        sharedInstance.startPlayback(this, midiFile, soundFontFile, !leftHandMuted, !leftFootMuted, !rightFootMuted, !rightHandMuted, !metronomeMuted, !bassMuted);
        sharedInstance.cSetBPM(tempo);

        // Posts message 0 with no delay to start the playback progress updates.
        this.updateHandler.sendMessageDelayed(this.updateHandler.obtainMessage(0), 0);

        // The view changes are posted with runOnUiThread, so playMidi can be called from a non-UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playStopButton.setVisibility(View.VISIBLE);
                tempoSeekBar.setEnabled(true);
                playStopButton.setImageDrawable(ContextCompat.getDrawable(PatternActivity.this, R.drawable.stop));
                generationProgressBar.setVisibility(View.INVISIBLE);
                playbackProgressBar.setProgress(0);
                playbackProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void loadUI() {
        super.loadUI();

        this.gestureDetector = new GestureDetector(this, new GestureListener());
        // Touches are forwarded to the gesture detector so swipes on the notation image change the
        // pattern.
        this.notationView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return PatternActivity.this.gestureDetector.onTouchEvent(event);
            }
        });
        // The empty click listener makes the view clickable; onDown in the gesture listener
        // returns false, so without it the view would refuse ACTION_DOWN and never receive the
        // move and up events a fling needs.
        this.notationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.techniqueTextView = findViewById(R.id.techniqueTextView);
        this.techniqueTextView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return PatternActivity.this.gestureDetector.onTouchEvent(event);
            }
        });
        // Same clickable trick as for the notation view, so swipes also work over the technique
        // text.
        this.techniqueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.bassButton = findViewById(R.id.bassButton);
        this.videoView = findViewById(R.id.videoView);

        this.firstCall = true;
        this.videoView.setPlayPauseListener(new ExtendedVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {
                // The first play after setup or resume is ignored.
                if (PatternActivity.this.firstCall) {
                    PatternActivity.this.firstCall = false;
                    return;
                }

                // An invisible play/stop button means MIDI is still being generated; the video is
                // paused so the two never play together, otherwise the running MIDI is stopped in
                // favour of the video.
                if (PatternActivity.this.playStopButton.getVisibility() == View.INVISIBLE) {
                    PatternActivity.this.videoView.pause();
                } else {
                    PatternActivity.this.stopMidiPlayback();
                }
            }

            @Override
            public void onPause() {
                // Pausing always rewinds, so the next play starts the clip from its beginning.
                PatternActivity.this.videoView.seekTo(0);
            }
        });
        this.downloadVideoButton = findViewById(R.id.downloadVideoButton);
        this.downloadVideoProgressBar = findViewById(R.id.downloadVideoProgressBar);

        // Rudiments hide the foot and bass buttons
        if (this.genre.contains("Rudiments")) {
            this.leftFootButton.setVisibility(View.INVISIBLE);
            this.rightFootButton.setVisibility(View.INVISIBLE);
            this.bassButton.setVisibility(View.INVISIBLE);
        }

        // Hits hide the bass button
        if (this.genre.contains("Hits")) {
            this.bassButton.setVisibility(View.INVISIBLE);
        }

        // Techniques show a text description instead of notation and playback controls
        if (this.genre.contains("Technique")) {
            LinearLayout playbackControlsLayout = this.findViewById(R.id.playbackControlsLayout);
            playbackControlsLayout.setVisibility(View.INVISIBLE);

            int orientation = getResources().getConfiguration().orientation;
            // In portrait the hidden controls get zero height and zero weight, so they take no
            // space.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                playbackControlsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.0f));
            }

            this.notationView.setVisibility(View.INVISIBLE);
            this.techniqueTextView.setVisibility(View.VISIBLE);
        }

        this.difficultyImageView = this.findViewById(R.id.difficultyImageView);
    }

    @Override
    protected void updateUI()
    {
        L.v("");

        // The normalized name keys both the drawable resource and the video file "<name>.mp4".
        final String normalizedFileName = this.normalizedFileName();

        // The first two characters of the pattern name are dropped and anything from the first "="
        // on is cut, so "01Funk=Intro" is titled "Funk".
        this.toolbar.setTitle(this.patternName.substring(2).split("=")[0]);
        if (this.genre.contains("Technique") || this.genre.contains("Hits")) {
            this.toolbar.setSubtitle(this.genre.substring(2));
        } else {
            this.toolbar.setSubtitle(this.genre.substring(2) + "-" + this.subGenre.substring(2));
        }

        // Update Image
        int resId = getResources().getIdentifier(normalizedFileName, "drawable", getPackageName());
        if (resId>0) {
            this.notationView.setImageDrawable(ContextCompat.getDrawable(this, resId));
        }
        this.notationView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Look for video file
        this.videoView.setVisibility(View.INVISIBLE);
        this.downloadVideoProgressBar.setVisibility(View.INVISIBLE);
        this.downloadVideoButton.setVisibility(View.INVISIBLE);
        File downDir = new File(DownloadDirectory.INSTANCE.getPath());
        if (!downDir.exists()) { downDir.mkdirs(); }
        L.i(downDir.getPath());

        String videoPath = normalizedFileName + ".mp4";
        boolean hasFile = false;

        // list() returns null when the directory can't be read, which skips the scan and leaves
        // the download button visible.
        if (downDir.list() != null)
        {
            for (String f : downDir.list()) {
                if (f.equals(videoPath)) {
                    try {
                        String filePath = downDir.getAbsolutePath() + "/" + videoPath;
                        File checkFile = new File(filePath);
                        // A length above Integer.MAX_VALUE makes parseInt throw; the outer catch
                        // handles it and hasFile stays false, so the download button is shown.
                        int file_size = Integer.parseInt(String.valueOf(checkFile.length()));
                        L.i("File size: " + file_size);
                        // A zero-length file is treated as missing, which also leaves the download
                        // button visible.
                        if (file_size > 0) {
                            L.i("We found file: " + downDir.getAbsolutePath() + videoPath);
                            // One controller is created per activity and reused for later
                            // patterns; it reports full-screen requests back to this class.
                            if (this.mediaControls == null) {
                                this.mediaControls = new CustomMediaController(PatternActivity.this);
                                this.mediaControls.setListener(this);
                            }

                            try {
                                this.videoUri = Uri.parse(filePath);
                                hasFile = true;
                            } catch (Exception exception) {
                                Log.e("Error", exception.getMessage());
                                exception.printStackTrace();
                                // Returning here skips the tempo, difficulty and player control
                                // refresh below.
                                return;
                            }

                            try {
                                Log.w("videoView", "setMediaController");
                                this.videoView.setMediaController(this.mediaControls);

                                Log.w("videoView", "setVideoURI");
                                this.videoView.setVideoURI(this.videoUri);

                                this.videoView.requestFocus();
                                this.videoView.setVisibility(View.VISIBLE);

                                // A file the player can't open is deleted and updateUI is run
                                // again; the rescan no longer finds it and offers the download
                                // instead.
                                this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        L.e("Couldn't load video file with errors: " + what + extra + " so we delete the file");
                                        new File(PatternActivity.this.videoUri.getPath()).delete();
                                        PatternActivity.this.updateUI();
                                        return true;
                                    }
                                });

                                this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // The clip loops; start followed by a pause scheduled on a
                                        // Timer 1 ms later puts the video in a paused state with
                                        // the controller shown.
                                        mp.setLooping(true);
                                        PatternActivity.this.videoView.start();
                                        Timer t = new Timer();
                                        t.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                PatternActivity.this.videoView.pause();
                                            }
                                        }, 1);
                                        PatternActivity.this.mediaControls.show();
                                    }
                                });
                            } catch (Exception exception) {
                                Log.e("Error", exception.getMessage());
                                exception.printStackTrace();
                            }
                        } else {
                            L.e("We counldn't find file: " + downDir.getAbsolutePath() + videoPath);
                        }
                    } catch (Exception exception) {
                        Log.e("Error", exception.getMessage());
                        exception.printStackTrace();
                    }
                    // File names are unique within the directory, so the scan stops at the first
                    // match whether or not it loaded.
                    break;
                }
            }
        }
        if (!hasFile) {
            this.downloadVideoButton.setVisibility(View.VISIBLE);
        }

        // Tempo
        tempoTextView.setText(StringExternsionKt.threeDigitTempoString(tempo));
        // Inverse of the +30 in playMidi: 120 BPM sets the seek bar to 90.
        this.tempoSeekBar.setProgress(this.tempo - 30);

        // Difficulty
        this.difficultyImageView.setVisibility(View.VISIBLE);
        // Difficulty is stored as the text "1" to "6"; any other value, such as an empty string,
        // hides the icon.
        switch (this.patternDifficulty) {
            case "1":
                this.difficultyImageView.setImageResource(R.drawable.ic_difficulty_1);
                break;
            case "2":
                this.difficultyImageView.setImageResource(R.drawable.ic_difficulty_2);
                break;
            case "3":
                this.difficultyImageView.setImageResource(R.drawable.ic_difficulty_3);
                break;
            case "4":
                this.difficultyImageView.setImageResource(R.drawable.ic_difficulty_4);
                break;
            case "5":
                this.difficultyImageView.setImageResource(R.drawable.ic_difficulty_5);
                break;
            case "6":
                this.difficultyImageView.setImageResource(R.drawable.ic_difficulty_6);
                break;
            default:
                this.difficultyImageView.setVisibility(View.GONE);
                break;
        }

        // Technique
        if (this.genre.contains("Technique")) {
            this.techniqueTextView.setText(this.patternDescription);
        }

        this.updatePlayerControlsUI();
    }

    /**
     * Click handler for the download button; before starting, it checks free space on the download
     * directory's volume.
     */
    public void downloadViewButtonPressed(View view) {
        L.i("");

        File downloadDirectory = new File(DownloadDirectory.INSTANCE.getPath());
        if (downloadDirectory.exists()) {
            // Bytes are converted to whole megabytes, so 40,000,000 free bytes gives 38 MB and
            // triggers the low-storage dialog.
            int availableSpaceInMb = (int) (downloadDirectory.getFreeSpace() / 1024 / 1024);
            if (availableSpaceInMb < 50) {
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setTitle(R.string.low_storage)
                        .setMessage(R.string.low_storage_warning)
                        .setNeutralButtonText(R.string.ok)
                        .setRequestCode(Constants.LOW_ON_STORAGE_WARNING_DIALOG)
                        .useDarkTheme()
                        .show();
                return;
            }
        }

        // Reset so each new download starts from the primary host and may fall back to the
        // secondary one once.
        this.didTryAlternateHost = false;
        this.downloadVideoFromHost(Constants.PRIMARY_VIDEO_SERVER);
    }

    /**
     * Downloads "<normalized name>.mp4" from the given host base URL into the download directory,
     * then refreshes the screen so the rescan in updateUI picks up the file.
     */
    private void downloadVideoFromHost(String host) {
        this.downloadVideoProgressBar.setVisibility(View.VISIBLE);
        this.downloadVideoButton.setVisibility(View.INVISIBLE);
        this.downloadFinished = false;

        String videoFile = this.normalizedFileName() + ".mp4";
        String url = host + videoFile;

        DownloadTask downloadTask = new DownloadTask.Builder(url, new File(DownloadDirectory.INSTANCE.getPath()))
                .setFilename(videoFile)
                .setMinIntervalMillisCallbackProcess(100)
                .setPassIfAlreadyCompleted(false)
                .build();
        downloadTask.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                L.d();
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                L.d();
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                L.d();
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // Re-evaluated on each progress callback, which comes at most every 100 ms.
                PatternActivity.this.downloadFinished = (currentOffset >= totalLength);
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                // An error on the primary host triggers one retry against the secondary host; this
                // call then returns without refreshing the UI, leaving the progress bar to the
                // retry.
                if (cause == EndCause.ERROR){
                    if (!PatternActivity.this.didTryAlternateHost) {
                        L.e("Couldn't download video from primary server so we try secondary server");
                        PatternActivity.this.downloadVideoFromHost(Constants.SECONDARY_VIDEO_SERVER);
                        PatternActivity.this.didTryAlternateHost = true;
                        return;
                    } else {
                        // The failure toast is skipped when the progress callbacks had already
                        // reported the full length.
                        if (!PatternActivity.this.downloadFinished) {
                            L.e("Download failed from both servers");
                            Toast.makeText(PatternActivity.this, "Download Failed.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Every other ending, including success, cancellation and a final error, rescans
                // via updateUI, which hides the progress bar and shows either the video or the
                // download button.
                PatternActivity.this.updateUI();
            }
        });
    }

    /**
     * Stops the MIDI before opening the fills screen, which identifies the pattern by genre,
     * sub-genre and name.
     */
    public void onFillsActionSelected(MenuItem item) {
        this.stopMidiPlayback();
        Intent intent = new Intent(this, FillsActivity.class);
        intent.putExtra("GENRE", this.genre);
        intent.putExtra("SUB_GENRE", this.subGenre);
        intent.putExtra("PATTERN_NAME", this.patternName);
        startActivity(intent);
    }

    public void onInfoActionSelected(MenuItem item) {
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(this.patternName.substring(2))
                .setMessage(this.patternDescription.replace("=", "\n"))
                .setPositiveButtonText(R.string.ok)
                .setRequestCode(Constants.INFO_DIALOG)
                .useDarkTheme()
                .show();
    }

    /**
     * Toggles the current pattern in the favorites, persists the whole list and flips the menu
     * check mark.
     */
    public void onFavoriteActionSelected(MenuItem item) {
        if (this.favoritePatterns.contains(this.patternName)) {
            this.favoritePatterns.remove(this.patternName);
        } else {
            this.favoritePatterns.add(this.patternName);
        }

        final TinyDB tinydb = new TinyDB(this);
        tinydb.putList("DS_FAVORITES", this.favoritePatterns);
        // isChecked still holds the state before the toggle, so a checked item means the pattern
        // was a favorite and has just been removed.
        Toast toast = Toast.makeText(this, item.isChecked() ? R.string.removed_from_favorites : R.string.added_to_favorites, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0,300);
        toast.show();

        item.setChecked(!item.isChecked());
    }

    /**
     * Lazily fills the cache with the sorted pattern names of the current genre and sub-genre;
     * once non-empty it is returned as is.
     */
    private ArrayList<String> getPatternNamesArray() {
        if (this.patternNamesArray.size() == 0) {
            NSDictionary drumpatternsDictionary = (NSDictionary) PatternLibrary.getInstance().getDrumPatternsDictionary().get(this.genre);
            drumpatternsDictionary = (NSDictionary) drumpatternsDictionary.get(this.subGenre);
            Collections.addAll(this.patternNamesArray, drumpatternsDictionary.allKeys());
            Collections.sort(this.patternNamesArray);
        }

        return this.patternNamesArray;
    }

    /**
     * Turns horizontal flings into next or previous pattern navigation within the favorites or the
     * current sub-genre.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // While MIDI is being generated the play/stop button is invisible, and swapping
            // patterns then is refused.
            if (PatternActivity.this.playStopButton.getVisibility() == View.INVISIBLE) {
                L.v("Midi is being generated so we ignore swipes");
                return false;
            }

            float SWIPE_THRESHOLD = 120;
            float SWIPE_VELOCITY_THRESHOLD = 200;

            // A right-to-left fling of more than 120 px at over 200 px/s moves to the next
            // pattern; from x=500 to x=300 at -800 px/s qualifies.
            if (e1.getX() - e2.getX() > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                L.d("Fling detected: Next Pattern");

                if (PatternActivity.this.isFavorites) {
                    int currentIndex = PatternActivity.this.favoritePatterns.indexOf(PatternActivity.this.patternName);
                    // At the last entry nothing changes; a name missing from the list gives index
                    // -1 and moves to the first entry.
                    if (currentIndex == PatternActivity.this.favoritePatterns.size()-1) {
                        return true;
                    } else {
                        PatternActivity.this.patternName = PatternActivity.this.favoritePatterns.get(currentIndex + 1);
                    }
                } else {
                    int currentIndex = PatternActivity.this.getPatternNamesArray().indexOf(PatternActivity.this.patternName);
                    if (currentIndex == PatternActivity.this.getPatternNamesArray().size()-1) {
                        return true;
                    } else {
                        PatternActivity.this.patternName = PatternActivity.this.getPatternNamesArray().get(currentIndex + 1);
                    }
                }
                // The switch order matters: playback stops and mutes reset before the new
                // pattern's details are loaded and shown.
                PatternActivity.this.stopMidiPlayback();
                PatternActivity.this.videoView.stopPlayback();
                PatternActivity.this.resetMuteChannels();
                PatternActivity.this.loadPatternDetails();
                PatternActivity.this.updateUI(); // Update UI
                // Rebuilds the options menu so the favorite check and the Fills entry match the
                // new pattern.
                invalidateOptionsMenu(); // Update option menu
                return true;
            } else if (e2.getX() - e1.getX() > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                L.d("Fling detected: Previous Pattern");

                if (PatternActivity.this.isFavorites) {
                    int currentIndex = PatternActivity.this.favoritePatterns.indexOf(PatternActivity.this.patternName);
                    // At the first entry, or with a name no longer in the list, nothing changes.
                    if (currentIndex <= 0) {
                        return true;
                    } else {
                        PatternActivity.this.patternName = PatternActivity.this.favoritePatterns.get(currentIndex - 1);
                    }
                } else {
                    int currentIndex = PatternActivity.this.getPatternNamesArray().indexOf(PatternActivity.this.patternName);
                    if (currentIndex == 0) {
                        return true;
                    } else {
                        PatternActivity.this.patternName = PatternActivity.this.getPatternNamesArray().get(currentIndex - 1);
                    }
                }
                PatternActivity.this.stopMidiPlayback();
                PatternActivity.this.videoView.stopPlayback();
                PatternActivity.this.resetMuteChannels();
                PatternActivity.this.loadPatternDetails();
                PatternActivity.this.updateUI(); // Update UI
                invalidateOptionsMenu(); // Update option menu
                return true;
            }

            return false;
        }
    }

    @Override
    public void onRequestFullScreen() {
        try {
            Intent fullscreenIntent = new Intent(this, FullscreenVideoActivity.class);
            fullscreenIntent.putExtra("URI", this.videoUri);
            fullscreenIntent.putExtra("WAS_PLAYING", this.videoView.isPlaying());
            this.videoView.pause();
            startActivity(fullscreenIntent);
        } catch (Exception exception) {
            Log.e("Error", exception.getMessage());
            exception.printStackTrace();
        }
    }
}
