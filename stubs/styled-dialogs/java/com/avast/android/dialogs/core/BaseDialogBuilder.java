/*
 * Stand-in for the android-styled-dialogs library, which no registry here serves: written from
 * this app's calls, with only the members it uses.
 */
package com.avast.android.dialogs.core;

public abstract class BaseDialogBuilder {
    public static final String ARG_REQUEST_CODE = "request_code";
    public static final String ARG_USE_DARK_THEME = "use_dark_theme";
}
