/*
 * Lazily parses the bundled drum pattern property list into a nested dictionary of genre, then
 * sub-genre, then pattern name keys, and shares it through a single instance. initInstance must
 * run before getInstance returns anything but null, and setContext must run before the first
 * dictionary read, which opens the raw resource through that context. The first successful parse
 * also fills a case-insensitively sorted genre list and a map from each genre to its sorted
 * second-level keys. The static lookups scan genres and sub-genres for a pattern name.
 */
package com.braroria.drumschool;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.braroria.drumschool.helpers.L;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PatternLibrary {

    private static PatternLibrary instance = null;

    private Context context;
    private final ArrayList<String> genresArray = new ArrayList<>();
    private final HashMap<String, ArrayList<String>> genresMap = new HashMap<>();
    private NSDictionary drumPatternsDictionary;

    private PatternLibrary() {
        L.i("Initializing Pattern Library");
    }

    /**
     * Creates the shared instance only once; later calls leave it unchanged.
     */
    static void initInstance() {
        if (instance == null) {
            instance = new PatternLibrary();
        }
    }

    public static PatternLibrary getInstance() {
        return instance;
    }

    /**
     * Returns the first genre whose sub-genres contain the pattern name as a key, or null when
     * none does.
     */
    static String getGenreFromPatterName(String patternName) {
        for (String _genreName : PatternLibrary.getInstance().getDrumPatternsDictionary().allKeys()) {
            NSDictionary subGenreDictionary = (NSDictionary) PatternLibrary.getInstance().getDrumPatternsDictionary().get(_genreName);
            String[] subGenreArray = subGenreDictionary.allKeys();
            for (String _subGenreName : subGenreArray) {
                if (((NSDictionary) subGenreDictionary.get(_subGenreName)).containsKey(patternName)) {
                    return _genreName;
                }
            }
        }

        L.e("Couldn't match the pattern name with a genre: " + patternName);
        return null;
    }

    /**
     * Same scan as the genre lookup but returns the matching sub-genre's key, or null when none
     * matches.
     */
    static String getSubGenreFromPatterName(String patternName) {
        for (String _genreName : PatternLibrary.getInstance().getDrumPatternsDictionary().allKeys()) {
            NSDictionary subGenreDictionary = (NSDictionary) PatternLibrary.getInstance().getDrumPatternsDictionary().get(_genreName);
            for (String _subGenreName : subGenreDictionary.allKeys()) {
                if (((NSDictionary) subGenreDictionary.get(_subGenreName)).containsKey(patternName)) {
                    return _subGenreName;
                }
            }
        }

        L.e("Couldn't match the pattern name with a sub Genre: " + patternName);
        return null;
    }

    public void setContext(Context c) {
        this.context = c;
    }

    NSDictionary getDrumPatternsDictionary() {
        if (this.drumPatternsDictionary == null) {
            L.d("Reading Drum Patterns Plist file");
            // A read or parse error returns null and leaves the field null, so the next call tries
            // the resource again.
            try (InputStream drumPatternsPlist = this.context.getResources().openRawResource(R.raw.drum_patterns)) {
                this.drumPatternsDictionary = (NSDictionary) PropertyListParser.parse(drumPatternsPlist);
            } catch (Exception e) {
                return null;
            }

            // The genre list and map are filled only on the first successful parse, so they stay
            // empty until this method has been called once.
            Collections.addAll(this.genresArray, this.drumPatternsDictionary.allKeys());
            Collections.sort(this.genresArray, String.CASE_INSENSITIVE_ORDER);

            for (String key : this.genresArray) {
                ArrayList<String> patternNamesArray = new ArrayList<>();
                // The map's values are the genre's sub-genre keys, sorted case-sensitively, unlike
                // the genre list.
                Collections.addAll(patternNamesArray, ((NSDictionary) this.drumPatternsDictionary.get(key)).allKeys());
                Collections.sort(patternNamesArray);
                this.genresMap.put(key, patternNamesArray);
            }
        }

        return this.drumPatternsDictionary;
    }

    ArrayList<String> getGenresArray() { return this.genresArray; }

    HashMap<String, ArrayList<String>> getGenresMap() {
        return this.genresMap;
    }
}
