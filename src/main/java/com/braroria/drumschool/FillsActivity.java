/*
 * Shows a drum pattern's notation with a slider of fill images and a bar-cycle selector, and plays
 * the pattern together with the fill on the current slide. onCreate sets the layout and calls
 * loadUI, which adds one slide per entry of patternFills; updateUI sets the title, the tempo and
 * the cycle selection. playMidi passes the current slide's fill and the cycle's extra measures to
 * MidiGenerator, which writes song.mid, and then starts AudioInterface on that file. Changing the
 * slide or the cycle stops playback, and updatePlaybackProgress splits elapsed time between the
 * pattern and fill progress bars.
 */
package com.braroria.drumschool;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.braroria.drumschool.helpers.L;
import com.braroria.drumschool.helpers.StringExternsionKt;

public class FillsActivity extends LessonActivity implements RadioGroup.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fills);
        loadUI();
    }

    @Override
    protected void loadUI() {
        super.loadUI();

        fillPlaybackProgressBar = findViewById(R.id.fillPlaybackProgressBar);

        sliderLayout = findViewById(R.id.sliderLayout);
        // Auto-cycling is stopped so the slide, and with it the fill that playMidi reads from
        // getCurrentPosition, changes only when the user swipes.
        sliderLayout.stopAutoCycle();

        PagerIndicator pagerIndicator = findViewById(R.id.pagerIndicator);
        sliderLayout.setCustomIndicator(pagerIndicator);
        sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any running playback was generated with the previous slide's fill, so every page
                // change stops it.
                stopMidiPlayback();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        barCycleSegmentedGroup = findViewById(R.id.barCycleSegmentedGruop);
        barCycleSegmentedGroup.setTintColor(ContextCompat.getColor(this, R.color.color_accent), ContextCompat.getColor(this, R.color.color_primary));

        String tempFileName = normalizedFileName();

        // A numeric last part is dropped for fill drawable names: "groove_12" gives "groove_" and
        // slides "groove_f1", "groove_f2". Otherwise an underscore is added, as are names ending
        // in "2_3" or "3_2": "x_2_3" gives "x_2_3_f1".
        String[] fileNameSplit = tempFileName.split("_");
        String lastFileNamePart = fileNameSplit[fileNameSplit.length-1];
        String alternateFileName = tempFileName;
        if(!(lastFileNamePart.matches("[0-9]+") && lastFileNamePart.length() > 0) || alternateFileName.endsWith("2_3") || alternateFileName.endsWith("3_2")){
            alternateFileName = alternateFileName + "_";
        } else {
            alternateFileName = alternateFileName.substring(0, alternateFileName.length() - lastFileNamePart.length());
        }

        // Drawables are numbered from 1 while patternFills is indexed from 0, so slide position k
        // shows fill k+1 and matches patternFills.get(k) in playMidi.
        for (int i = 1; i <= patternFills.size(); i++) {
            int drawable = getResources().getIdentifier(alternateFileName + "f" + i, "drawable", getPackageName());
            DefaultSliderView sliderView = new DefaultSliderView(this);
            sliderView.image(drawable).setScaleType(BaseSliderView.ScaleType.CenterInside);
            sliderLayout.addSlider(sliderView);
        }

        int drawableId = getResources().getIdentifier(tempFileName, "drawable", getPackageName());
        // getIdentifier returns 0 when no drawable has that name, so the notation image is
        // replaced only when one exists.
        if (drawableId > 0) {
            notationView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), drawableId, null));
        }

        notationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    protected void updateUI() {
        // Drops the first two characters and everything from the first "=": "01Rock=x" gives
        // "Rock" plus the fills string.
        toolbar.setTitle(patternName.substring(2).split("=")[0] + " " + getString(R.string.fills));
        tempoTextView.setText(StringExternsionKt.threeDigitTempoString(tempo));
        // The seek bar is offset by 30 BPM: tempo 100 gives progress 70, and playMidi and
        // updatePlaybackProgress add 30 back.
        tempoSeekBar.setProgress(tempo - 30);

        barCycleSegmentedGroup.check(R.id.barCycleButton1);
        // Defaults to the first button, or the second for multi-measure patterns; a saved
        // selection overrides this once and is then cleared.
        if(patternMeasures > 1)
            barCycleSegmentedGroup.check(R.id.barCycleButton2);

        // restore a previously saved bar cycle selection
        if(savedBarCycleButtonID != 0) {
            barCycleSegmentedGroup.check(savedBarCycleButtonID);
            savedBarCycleButtonID = 0;
        }
        // Attached after the programmatic checks, so on a call where no listener was set yet those
        // checks don't reach onCheckedChanged.
        barCycleSegmentedGroup.setOnCheckedChangeListener(this);

        updatePlayerControlsUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fills, menu);
        return true;
    }

    @Override
    protected void playMidi(boolean includeCountIn) {
        int currentSlideIndex = sliderLayout.getCurrentPosition();

        // The last argument is the number of cycle measures beyond the pattern: barCycleButton4
        // with a one-measure pattern gives 4 - 1 = 3, and barCycleButton1 with a two-measure
        // pattern gives 2 - 2 = 0.
        if (!MidiGenerator.generateMidiFile(this, patternMidi, includeCountIn, patternBeats, tempoSeekBar.getProgress() + 30, patternFills.get(currentSlideIndex), patternCrash, numberOfMeasuresInSelectedCycle() - patternMeasures)) {
            L.e("There was an error while generating the Midi File. Aborting.");
            return;
        }
        // Generation may outlast the activity; playback is then not started.
        if (isFinishing()) {
            L.e("Activity ended while we were generating midi. Let's not start playback.");
            return;
        }
        String filepath = getFilesDir().getAbsolutePath();

        // song.mid is the file MidiGenerator just wrote; each muted flag is inverted to an enabled
        // flag for that part.
        AudioInterface.getInstance().startPlayback(this, filepath + "/song.mid",
                filepath + "/drumschool.sf2",
                !leftHandMuted, !leftFootMuted,
                !rightFootMuted, !rightHandMuted,
                !metronomeMuted, !bassMuted);
        AudioInterface.getInstance().cSetBPM(tempo);

        updateHandler.sendMessageDelayed(updateHandler.obtainMessage(0), 0);
        // Control changes are posted so they run on the UI thread whichever thread calls playMidi.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playStopButton.setVisibility(View.VISIBLE);
                tempoSeekBar.setEnabled(true);
                findViewById(R.id.barCycleButton1).setEnabled(true);
                findViewById(R.id.barCycleButton2).setEnabled(true);
                findViewById(R.id.barCycleButton4).setEnabled(true);
                findViewById(R.id.barCycleButton8).setEnabled(true);
                playStopButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.stop, null));
                generationProgressBar.setVisibility(View.INVISIBLE);
                playbackProgressBar.setProgress(0);
                playbackProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // RadioGroup.OnCheckedChangeListener implementation

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // With a two-measure pattern barCycleButton1 is swapped for barCycleButton2; any cycle
        // change stops playback because the running file was built for the previous cycle.
        if (this.patternMeasures == 2)
            if (checkedId == R.id.barCycleButton1)
                radioGroup.check(R.id.barCycleButton2);
        stopMidiPlayback();
    }

    /**
     * Maps the checked button to the total measures used by playMidi; nothing checked or an
     * unknown id also returns 9.
     */
    private int numberOfMeasuresInSelectedCycle() {
        switch(barCycleSegmentedGroup.getCheckedRadioButtonId()) {
            case R.id.barCycleButton1:
                return 2;
            case R.id.barCycleButton2:
                return 3;
            case R.id.barCycleButton4:
                return 4;
            case R.id.barCycleButton8:
                return 9;
        }
        return 9;
    }

    /**
     * Updates the pattern and fill progress bars for the selected bar cycle.
     *
     * @param delta How many milliseconds have passed since the beginning of playback.
     */
    @Override
    protected void updatePlaybackProgress(int delta) {
        // At seek progress 90 (120 BPM) a quarter lasts 500 ms and a 4-beat measure 2000 ms;
        // cycleLengthInMs is one pattern repetition, not the selected bar cycle.
        double quarterLengthInMs = 60000.0 / (tempoSeekBar.getProgress() + 30);
        double measureLengthInMs = quarterLengthInMs * patternBeats;
        double cycleLengthInMs = measureLengthInMs * patternMeasures;

        // elapsed time within the current cycle, skipping the first measure
        double cycleTime = (delta - quarterLengthInMs * patternBeats) % cycleLengthInMs;
        // the current cycle count, since a certain count-in will be played first.
        int measure = (int)((int)(delta - cycleLengthInMs / patternMeasures) / cycleLengthInMs);

        // p scales cycleTime to 0..1000. With a one-measure pattern and delta 5000: cycleTime =
        // (5000 - 2000) % 2000 = 1000, p = 500, measure = 3000 / 2000 = 1. Within the first
        // measure cycleTime and p are negative and measure is 0.
        int p = (int)(cycleTime / cycleLengthInMs * 1000.0);

        // Each case sets one bar to p and the other to 0: barCycleButton1 always shows the fill
        // bar, and the wider cycles show it only on the last repetition of each group. With no
        // checked button neither bar changes.
        switch (barCycleSegmentedGroup.getCheckedRadioButtonId()) {
            case R.id.barCycleButton1:
                playbackProgressBar.setProgress(0);
                fillPlaybackProgressBar.setProgress(p);
                break;
            case R.id.barCycleButton2:
                if(patternMeasures == 1 && measure % 2 == 0) {
                    playbackProgressBar.setProgress(p);
                    fillPlaybackProgressBar.setProgress(0);
                } else {
                    playbackProgressBar.setProgress(0);
                    fillPlaybackProgressBar.setProgress(p);
                }
                break;
            case R.id.barCycleButton4:
                if(patternMeasures == 1 && measure % 4 == 3) {
                    playbackProgressBar.setProgress(0);
                    fillPlaybackProgressBar.setProgress(p);
                } else if(patternMeasures == 2 && measure % 2 == 1) {
                    playbackProgressBar.setProgress(0);
                    fillPlaybackProgressBar.setProgress(p);
                } else {
                    playbackProgressBar.setProgress(p);
                    fillPlaybackProgressBar.setProgress(0);
                }
                break;
            case R.id.barCycleButton8:
                if(patternMeasures == 1 && measure % 8 == 7) {
                    playbackProgressBar.setProgress(0);
                    fillPlaybackProgressBar.setProgress(p);
                } else if(patternMeasures == 2 && measure % 4 == 3) {
                    playbackProgressBar.setProgress(0);
                    fillPlaybackProgressBar.setProgress(p);
                } else {
                    playbackProgressBar.setProgress(p);
                    fillPlaybackProgressBar.setProgress(0);
                }
                break;
        }
    }
}
