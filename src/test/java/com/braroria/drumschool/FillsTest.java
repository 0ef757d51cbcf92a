/*
 * Tests the fills screen reached from a pattern's menu. It checks one slide per fill with matching
 * notation images, and that play builds a song whose loops end with the shown fill. It also checks
 * that the bar-cycle choice follows its rules across a rotation and for a two-bar pattern.
 * openFills is the shared route: it opens the pattern from the launcher, plays it, picks Fills
 * from the menu, and checks that this stopped playback.
 */
package com.braroria.drumschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

@RunWith(RobolectricTestRunner.class)
public class FillsTest {

    /**
     * The engine is a singleton shared by all tests, so playback left running would carry into the
     * next test.
     */
    @After
    public void stopEngine() {
        AudioInterface.getInstance().stopPlayback();
    }

    /** Opens the pattern from the launcher, plays it, then opens its fills from the menu. */
    static ActivityController<FillsActivity> openFills(String pattern) throws Exception {
        PatternActivity screen = Launcher.openPattern("Rock", "Basic Rock", pattern);
        PatternScreenTest.play(screen);
        MenuTest.select(screen, R.id.action_fills);
        assertFalse(AudioInterface.getInstance().cGetPlaying());
        // Robolectric only records the intent the pattern screen started; the fills activity is
        // built from that intent.
        return Robolectric.buildActivity(FillsActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
    }

    private static String slideImage(FillsActivity fills, int position) throws Exception {
        // Passing false skips the transition, so the current slide changes at once.
        fills.sliderLayout.setCurrentPosition(position, false);
        BaseSliderView slide = fills.sliderLayout.getCurrentSlider();
        // The slide keeps its image resource in a private field. It is read by reflection and
        // turned back into a resource name.
        Field res = BaseSliderView.class.getDeclaredField("mRes");
        res.setAccessible(true);
        return fills.getResources().getResourceEntryName((Integer) res.get(slide));
    }

    @Test
    public void theScreenShowsOneSlidePerFill() throws Exception {
        FillsActivity fills = openFills("Basic Beat").get();
        assertEquals("Basic Beat Fills", fills.toolbar.getTitle());
        // The slider's adapter is private, so it is read by reflection to count the slides.
        Field adapter = SliderLayout.class.getDeclaredField("mSliderAdapter");
        adapter.setAccessible(true);
        assertEquals(2, ((SliderAdapter) adapter.get(fills.sliderLayout)).getCount());
        assertEquals("basic_rock_basic_beat_f1", slideImage(fills, 0));
        assertEquals("basic_rock_basic_beat_f2", slideImage(fills, 1));
        assertEquals(R.drawable.basic_rock_basic_beat, shadowOf(fills.notationView.getDrawable()).getCreatedFromResId());

        // A trailing number is replaced.
        FillsActivity twoBars = openFills("Two Bar Beat 2=Groove").get();
        assertEquals("basic_rock_two_bar_beat_f1", slideImage(twoBars, 0));
    }

    @Test
    public void playLoopsThePatternWithTheShownFill() throws Exception {
        FillsActivity fills = openFills("Basic Beat").get();
        // A four-bar cycle plays three pattern measures and then the fill.
        fills.barCycleSegmentedGroup.check(R.id.barCycleButton4);
        fills.sliderLayout.setCurrentPosition(1, false);
        PatternScreenTest.play(fills);
        assertTrue(AudioInterface.getInstance().cGetPlaying());
        Sequence song = MidiSystem.getSequence(new File(fills.getFilesDir(), "song.mid"));
        // At 100 BPM, 4 fill-cycle bars make loops of three pattern measures and the second fill.
        int loops = (int) (1000 / (60.0f / 100 * 4) / 4);
        List<Long> snare = MidiGeneratorTest.notes(song, 1, 0x26);
        // Each loop has three pattern measures, each with two snare notes.
        assertEquals(loops * 3 * 2, snare.size());
        List<Long> fill = MidiGeneratorTest.notes(song, 1, 0x2D);
        assertEquals(loops * 16, fill.size());
        assertEquals(0, MidiGeneratorTest.notes(song, 1, 0x30).size());
        // The first fill note comes after the 1920-tick measure before the loops plus three
        // 1920-tick pattern measures.
        assertEquals(1920L + 3 * 1920, (long) fill.get(0));
        List<Long> crashes = MidiGeneratorTest.notes(song, 4, 0x39);
        // A crash opens every loop after the first, so there is one crash fewer than loops. The
        // first crash starts the second loop.
        assertEquals(loops - 1, crashes.size());
        assertEquals(1920L + 4 * 1920, (long) crashes.get(0));

        // The fourth measure of each cycle is the fill's.
        fills.updatePlaybackProgress(2400 + 3 * 2400 + 1200);
        assertEquals(0, fills.playbackProgressBar.getProgress());
        assertEquals(500, fills.fillPlaybackProgressBar.getProgress());
        // Halfway into the first pattern measure, only the pattern bar moves.
        fills.updatePlaybackProgress(2400 + 1200);
        assertEquals(500, fills.playbackProgressBar.getProgress());
        assertEquals(0, fills.fillPlaybackProgressBar.getProgress());

        // Another slide stops the playback built with this one.
        fills.sliderLayout.setCurrentPosition(0, false);
        assertFalse(AudioInterface.getInstance().cGetPlaying());
    }

    @Test
    public void theBarCycleFollowsItsRules() throws Exception {
        ActivityController<FillsActivity> controller = openFills("Basic Beat");
        assertEquals(R.id.barCycleButton1, controller.get().barCycleSegmentedGroup.getCheckedRadioButtonId());
        // Changing the cycle while the song plays must stop playback.
        controller.get().barCycleSegmentedGroup.check(R.id.barCycleButton8);
        PatternScreenTest.play(controller.get());
        controller.get().barCycleSegmentedGroup.check(R.id.barCycleButton2);
        assertFalse(AudioInterface.getInstance().cGetPlaying());
        // recreate() checks that the cycle chosen last survives the saved state.
        FillsActivity rotated = controller.recreate().get();
        assertEquals(R.id.barCycleButton2, rotated.barCycleSegmentedGroup.getCheckedRadioButtonId());

        FillsActivity twoBars = openFills("Two Bar Beat 2=Groove").get();
        // A two-bar pattern starts on the two-bar cycle, and the one-bar choice is refused for it.
        assertEquals(R.id.barCycleButton2, twoBars.barCycleSegmentedGroup.getCheckedRadioButtonId());
        twoBars.barCycleSegmentedGroup.check(R.id.barCycleButton1);
        assertEquals(R.id.barCycleButton2, twoBars.barCycleSegmentedGroup.getCheckedRadioButtonId());
    }
}
