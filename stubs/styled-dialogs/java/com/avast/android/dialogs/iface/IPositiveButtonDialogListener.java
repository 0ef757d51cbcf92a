/*
 * Stand-in for the android-styled-dialogs library, which no registry here serves: written from
 * this app's calls, with only the members it uses.
 */
package com.avast.android.dialogs.iface;

public interface IPositiveButtonDialogListener {
    void onPositiveButtonClicked(int requestCode);
}
