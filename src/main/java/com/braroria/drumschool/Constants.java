/*
 * Holds the dialog ids, the shared-preferences file name and keys, and the base addresses for
 * video downloads.
 */
package com.braroria.drumschool;

public class Constants {
    /**
     * Dialog ids; the three must stay distinct.
     */
    public static final int LOW_ON_STORAGE_WARNING_DIALOG = 1652;
    public static final int LEGEND_DIALOG                 = 8462;
    public static final int INFO_DIALOG                   = 2784;

    // SHARED PREFERENCES VALUES
    public static final String SETTINGS_AND_PERSISTENCE = "mySettings";
    /**
     * Public, unlike the keys below, so code outside this package can read it.
     */
    public static final String PRACTICE_TIME = "PRACTICE_TIME";
    static final String PLAYBACK_COUNT = "PLAYBACK_COUNT";
    static final String OPEN_APP_COUNT = "OPEN_APP_COUNT";
    static final String USE_OPENSL_ES_AUDIO = "USE_OPENSL_ES_AUDIO";

    // NETWORK
    static final String PRIMARY_VIDEO_SERVER = "http://videos.example/ds-files/";
    /**
     * Both server bases end with a slash, so a file name is appended to either without adding one.
     */
    static final String SECONDARY_VIDEO_SERVER = "https://s3.amazonaws.com/drumschool/";
}
