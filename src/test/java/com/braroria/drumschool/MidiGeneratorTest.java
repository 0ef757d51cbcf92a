package com.braroria.drumschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

@RunWith(RobolectricTestRunner.class)
public class MidiGeneratorTest {

    /** One 4/4 measure (1920 ticks) with one note on the channel; the right hand's starts with a three-byte event. */
    private static String measure(int channel, int note) {
        String start = channel == 3 ? "00 C3 03 " : "";
        return String.format("%s00 9%d %02X 50 8F 00 8%d %02X 00 ", start, channel, note, channel, note);
    }

    private static final ArrayList<String> PATTERN = new ArrayList<>(Arrays.asList(
            measure(0, 0x26), measure(1, 0x2C), measure(2, 0x24), measure(3, 0x2A),
            "002 " + measure(5, 0x28) + measure(5, 0x2B)));
    private static final ArrayList<String> FILL = new ArrayList<>(Arrays.asList(
            measure(0, 0x30), measure(1, 0x30), measure(2, 0x30), measure(3, 0x31)));

    private static Sequence generate(boolean countIn, ArrayList<String> fill, int fillBars) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(MidiGenerator.generateMidiFile(context, PATTERN, countIn, 4, 120, fill, "39 40", fillBars));
        return MidiSystem.getSequence(new File(context.getFilesDir(), "song.mid"));
    }

    /** The ticks of the note-ons of this note with a velocity, on one track. */
    static List<Long> notes(Sequence song, int track, int note) {
        List<Long> ticks = new ArrayList<>();
        Track t = song.getTracks()[track];
        for (int i = 0; i < t.size(); i++) {
            MidiEvent e = t.get(i);
            if (e.getMessage() instanceof ShortMessage) {
                ShortMessage m = (ShortMessage) e.getMessage();
                if (m.getCommand() == ShortMessage.NOTE_ON && m.getData1() == note && m.getData2() > 0) {
                    ticks.add(e.getTick());
                }
            }
        }
        return ticks;
    }

    @Test
    public void aPatternLoopsWithCountInMetronomeAndBass() throws Exception {
        Sequence song = generate(true, null, 2);
        assertEquals(7, song.getTracks().length);
        MetaMessage tempo = (MetaMessage) song.getTracks()[0].get(3).getMessage();
        assertArrayEquals(new byte[]{0x07, (byte) 0xA1, 0x20}, tempo.getData());
        // 1000 s at 120 BPM is 500 bars of 4 beats: 250 loops of two bars, doubled without a fill, one measure each.
        List<Long> snare = notes(song, 1, 0x26);
        assertEquals(500, snare.size());
        assertEquals(4 * 480L, (long) snare.get(0));
        assertEquals(4 * 480L + 1920, (long) snare.get(1));
        assertEquals(List.of(0L, 480L, 960L, 1440L), notes(song, 1, 0x25));
        // The metronome clicks the count-in and every beat of every loop.
        List<Long> clicks = notes(song, 5, 0x25);
        assertEquals(4 + 500 * 4, clicks.size());
        assertEquals(1920 + 1920 * 500L - 480, (long) clicks.get(clicks.size() - 1));
        // The bass string spans two loops, repeated 500 / 2 times.
        assertEquals(250, notes(song, 6, 0x28).size());
        assertEquals(250, notes(song, 6, 0x2B).size());
        assertEquals(0, notes(song, 4, 0x39).size());
    }

    @Test
    public void aFillEndsEachLoopAndACrashOpensTheNext() throws Exception {
        Sequence song = generate(false, FILL, 3);
        // Three fill bars make loops of four: three pattern measures and the fill, 125 loops in 1000 s.
        assertEquals(125 * 3, notes(song, 1, 0x26).size());
        List<Long> fills = notes(song, 1, 0x30);
        assertEquals(125, fills.size());
        assertEquals(3 * 1920L, (long) fills.get(0));
        List<Long> crashes = notes(song, 4, 0x39);
        assertEquals(124, crashes.size());
        assertEquals(4 * 1920L, (long) crashes.get(0));
        // The metronome clicks every beat of all four bars of each loop.
        assertEquals(125 * 4 * 4, notes(song, 5, 0x25).size());
        // No bass under fills.
        assertEquals(0, notes(song, 6, 0x28).size());
    }

    @Test
    public void noFillBarsPlayOneLoopWithoutMetronome() throws Exception {
        Sequence song = generate(false, FILL, 0);
        assertEquals(2, notes(song, 1, 0x26).size());
        assertEquals(1, notes(song, 1, 0x30).size());
        assertEquals(0, notes(song, 5, 0x25).size());
        assertFalse(MidiGenerator.generateMidiFile(RuntimeEnvironment.getApplication(),
                new ArrayList<>(PATTERN.subList(0, 4)), true, 4, 120, null, "39 40", 2));
    }
}
