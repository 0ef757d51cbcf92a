/*
 * Builds a Standard MIDI File as space-separated hex text and writes it to song.mid in the app's
 * files directory. generateMidiFile fills six event tracks from per-measure strings: an optional
 * count-in, repeated loops of pattern measures with an optional fill and crash note, fixed events
 * on track 4 and an optional repeated track 5. It then prepends the header and a tempo track,
 * using fourHexBytesTrkLength for each chunk length. saveMidiString converts the text to bytes
 * through dataBytesFromString and writes the file.
 */
package com.braroria.drumschool;

import android.content.Context;

import com.braroria.drumschool.helpers.L;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class MidiGenerator {

    /**
     * Synchronized because every call writes the same song.mid. midiArray needs one string per
     * track for indices 0 to 4, and fillMidi holds fill strings for tracks 0 to 3 or is null.
     * playMidi passes the beat count as numOfBars. Returns false on too few tracks or a failed
     * write.
     */
    static synchronized boolean generateMidiFile(Context ctx, ArrayList<String> midiArray, boolean countIn, int numOfBars, int bpm, ArrayList<String> fillMidi, String crashNote, int numOfFillBars) {
        if (midiArray.size() < 5) {
            L.e("Midi array needs 5 tracks. Has: " + midiArray.size());
            return false;
        }

        StringBuilder midiStrings0 = new StringBuilder();
        StringBuilder midiStrings1 = new StringBuilder();
        StringBuilder midiStrings2 = new StringBuilder();
        StringBuilder midiStrings3 = new StringBuilder();
        StringBuilder midiStrings4 = new StringBuilder();
        StringBuilder midiStrings5 = new StringBuilder();

        // program change at the start of each track
        midiStrings0.append("00 C0 00");
        midiStrings1.append("00 C1 01");
        midiStrings2.append("00 C2 02");
        midiStrings3.append("00 C3 03");
        midiStrings4.append("00 C4 04");
        midiStrings5.append("00 C5 05");

        // Adds numOfBars copies of one event string to each track, one per beat of the count-in
        // measure.
        if (countIn) {
            for (int i = 0; i < numOfBars; i++) {
                midiStrings0.append("00 90 25 32 83 60 90 25 00");
                midiStrings1.append("00 91 25 32 83 60 91 25 00");
                midiStrings2.append("00 92 25 32 83 60 92 25 00");
                midiStrings3.append("00 93 25 32 83 60 93 25 00");
                midiStrings4.append("00 94 25 46 83 60 94 25 00");
                midiStrings5.append("00 95 25 00 83 60 95 25 00");
            }
        }

        // Used for amount of loops
        int loopBars;
        // Measures per loop: 3 or 7 give 4, 4 gives 8, 0 gives 3, other values stay, so 1 makes
        // each loop a fill alone.
        if (numOfFillBars == 3 || numOfFillBars == 7)
            loopBars = 4;
        else if (numOfFillBars == 4)
            loopBars = 8;
        else if (numOfFillBars == 0)
            loopBars = 3;
        else
            loopBars = numOfFillBars;

        // At 120 BPM and 4 beats a measure lasts 60 / 120 * 4 = 2 s; 1000 / 2 = 500, and 500 / 4
        // loopBars = 125 loops, about 1000 s. Loops without a fill are one measure shorter, so
        // their count doubles; zero fill measures give one loop.
        int numberOfLoops = (int) (1000 / (60.0f / (bpm) * numOfBars) / loopBars);
        if (fillMidi == null)
            numberOfLoops *= 2;
        if (numOfFillBars == 0)
            numberOfLoops = 1;

        L.i("Generating loops: " + numberOfLoops);

        // Each iteration appends whole measures rather than single notes
        for (int i = 0; i < numberOfLoops; i++) {
            // Starts at 1, so each loop has loopBars - 1 pattern measures before the optional
            // fill.
            for (int j = 1; j < loopBars; j++) {
                midiStrings0.append(midiArray.get(0));
                midiStrings1.append(midiArray.get(1));
                midiStrings2.append(midiArray.get(2));

                // Add a crash note to the first measure after each fill
                if (fillMidi != null && i > 0 && j == 1) {
                    // From the second loop on, "00 99 " plus crashNote is inserted at character 9
                    // of track 3's first measure, so that string must hold at least nine
                    // characters.
                    StringBuilder temp = new StringBuilder();
                    temp.append(midiArray.get(3));
                    temp.insert(9, "00 99 " + crashNote);
                    midiStrings3.append(temp.toString());
                }
                else
                    midiStrings3.append(midiArray.get(3));
            }
            if (fillMidi != null) {
                midiStrings0.append(fillMidi.get(0));
                midiStrings1.append(fillMidi.get(1));
                midiStrings2.append(fillMidi.get(2));
                midiStrings3.append(fillMidi.get(3));
            }
        }

        // fill track 4 for every bar and repeat the track 5 pattern we're given
        if (numOfFillBars != 0) {
            // A loop is loopBars measures with a fill and one fewer without.
            for (int i = 0; i < numberOfLoops * (fillMidi != null ? loopBars : loopBars - 1) * numOfBars; i++) {
                // With 125 loops of 4 measures and 4 beats this appends 125 * 4 * 4 = 2000 copies,
                // one per beat of every looped measure.
                midiStrings4.append("00 94 25 46 83 60 94 25 00");
            }

            // The first three characters form a decimal divisor and the text from index 4 is the
            // event data, appended numberOfLoops / divisor times only without a fill; a
            // non-numeric prefix throws NumberFormatException.
            int firstThreeCharsFromTrack5 = Integer.parseInt(midiArray.get(4).substring(0, 3));
            // if there is a track 5 and we aren't doing a fill
            if (firstThreeCharsFromTrack5 > 0 && (fillMidi == null)) {
                String track5Cmd = midiArray.get(4).substring(4);
                for (int i = 0; i < numberOfLoops / (firstThreeCharsFromTrack5); i++) {
                    midiStrings5.append(track5Cmd);
                }
            }
        }

        // Closes each event track with the end-of-track event also used in the tempo track.
        midiStrings0.append("00 FF 2F 00");
        midiStrings1.append("00 FF 2F 00");
        midiStrings2.append("00 FF 2F 00");
        midiStrings3.append("00 FF 2F 00");
        midiStrings4.append("00 FF 2F 00");
        midiStrings5.append("00 FF 2F 00");

        StringBuilder finalMidiString = new StringBuilder();
        // Byte count of the tempo track's events: name 14, time signature 8, key signature 6,
        // tempo 7 and end of track 4 make 39.
        int metaEventLength = 39;

        // MIDI header: chunk type (4), length (4), format (2), numberOfTracks (2), ticksPerQuarterNote (2)
        finalMidiString.append("4D 54 68 64 00 00 00 06 00 01 00 07 01 E0");

        // MIDI Track (one for every track)
        // chunk type (4), length (4), followed by the track events

        // tempo track
        finalMidiString.append("4D 54 72 6B 00 00 00");
        finalMidiString.append(String.format("%2x", metaEventLength));

        // Setting the name
        finalMidiString.append("00 FF 03");
        // "%2x" pads with a space that becomes 0, so the 10-character name gives "0a"; each name
        // byte follows as two hex digits.
        String instrumentNameHex = String.format("%2x", "DrumSchool".length()).replaceAll(" ", "0");
        finalMidiString.append(instrumentNameHex);
        for (byte b : "DrumSchool".getBytes()) {
            finalMidiString.append(String.format("%2x", b).replaceAll(" ", "0"));
        }

        // Setting the Time signature
        finalMidiString.append("00 FF 58 04 04 02 18 08");

        // Setting the Key signature
        finalMidiString.append("00 FF 59 02 00 00");

        // Setting the tempo
        finalMidiString.append("00 FF 51 03");
        // Microseconds per quarter note in three bytes: 120 BPM gives 60000000 / 120 = 500000,
        // written as "07a120".
        String tempoHexString = String.format("%6x", 60000000 / bpm).replaceAll(" ", "0");
        finalMidiString.append(tempoHexString);

        // End of track
        finalMidiString.append("00 FF 2F 00");

        // MIDI track 0
        finalMidiString.append("4D 54 72 6B"); // Status
        // Each track's length is computed from its own hex text after the chunk type.
        finalMidiString.append(fourHexBytesTrkLength(midiStrings0.toString())); // Length
        finalMidiString.append(midiStrings0);

        //midiStrings1
        finalMidiString.append("4D 54 72 6B");
        finalMidiString.append(fourHexBytesTrkLength(midiStrings1.toString()));
        finalMidiString.append(midiStrings1);

        //midiStrings2
        finalMidiString.append("4D 54 72 6B");
        finalMidiString.append(fourHexBytesTrkLength(midiStrings2.toString()));
        finalMidiString.append(midiStrings2);

        //midiStrings3
        finalMidiString.append("4D 54 72 6B");
        finalMidiString.append(fourHexBytesTrkLength(midiStrings3.toString()));
        finalMidiString.append(midiStrings3);

        //midiStrings4
        finalMidiString.append("4D 54 72 6B");
        finalMidiString.append(fourHexBytesTrkLength(midiStrings4.toString()));
        finalMidiString.append(midiStrings4);

        //midiStrings5
        finalMidiString.append("4D 54 72 6B");
        finalMidiString.append(fourHexBytesTrkLength(midiStrings5.toString()));
        finalMidiString.append(midiStrings5);

        return saveMidiString(ctx, finalMidiString.toString());

    }

    /**
     * Bytes are hex characters without spaces divided by two, zero-padded to eight digits: "00 FF
     * 2F 00" has 8 characters, 4 bytes, giving "00000004".
     */
    private static String fourHexBytesTrkLength(String trackEvents) {
        return String.format("%8x", trackEvents.replaceAll(" ", "").length() / 2).replaceAll(" ", "0");
    }

    /**
     * written turns true only after the write; an exception during flush or close returns false,
     * and an IllegalArgumentException from dataBytesFromString is not caught here.
     */
    private static boolean saveMidiString(Context context, String midiString) {
        String filePath = context.getFilesDir() + "/song.mid";

        BufferedOutputStream bufferedOutputStream = null;
        boolean written = false;

        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(filePath));
            bufferedOutputStream.write(dataBytesFromString(midiString));

            written = true;
        } catch (FileNotFoundException e1) {
            L.e( "MIDI", "FileNotFoundException : " + e1);
        } catch (IOException e) {
            L.e( "MIDI", "IOException : " + e);
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    try {
                        bufferedOutputStream.flush();
                    } finally {
                        bufferedOutputStream.close();
                    }
                } catch (Exception e) {
                    L.e( "MIDI", "Flush and close Exception : " + e);
                    return false;
                }
            }
        }

        return written;
    }

    /**
     * Parses each pair of characters as one base-16 byte after removing spaces; null returns null
     * and an odd character count throws.
     */
    private static byte[] dataBytesFromString(String hexString) {
        if (hexString == null)
            return null;

        hexString = hexString.replace(" ", "");

        byte[] rawData = null;

        if (hexString.length() % 2 == 0) {
            rawData = new byte[hexString.length() / 2];

            char[] hexDataChars = hexString.toCharArray();

            for (int i = 0; i < hexDataChars.length; i += 2) {
                rawData[i / 2] = (byte) Integer.parseInt(String.valueOf(hexDataChars[i]) + hexDataChars[i + 1], 16);
            }
        } else {
            throw new IllegalArgumentException("Input string must contain an even number of characters");
        }

        return rawData;
    }
}
