/*
 * Application entry point whose `onCreate` prepares shared state before any screen runs. It sets
 * up the pattern library with the application context and sets the download path. It deletes an
 * old `drumschool.dls` file and copies the sound bank asset into internal storage when sizes
 * differ. The audio engine is initialised last.
 */
package com.braroria.drumschool;

import android.app.Application;

import com.braroria.drumschool.helpers.DownloadDirectory;
import com.braroria.drumschool.helpers.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DrumSchool extends Application {
    public DrumSchool() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.i("Drum School is starting!!!");
        PatternLibrary.initInstance();
        PatternLibrary.getInstance().setContext(getApplicationContext());
        DownloadDirectory.INSTANCE.setupPath(getApplicationContext());
        // Removal is attempted on every start while the file exists; a failed delete is only
        // logged.
        File deprecatedFile = new File(getFilesDir(), "drumschool.dls");
        if (deprecatedFile.exists()) {
            L.v("Deleting old deprecated drumschool.dls file");
            if (!deprecatedFile.delete()) {
                L.e("Couldn't delete drumschool.dls");
            }
        }
        // The sound bank is written into place before `AudioInterface.init` starts the native
        // engine.
        moveSoundBankFileFromBundleToPhoneMemory();
        AudioInterface.getInstance().init(getApplicationContext());
    }


    private void moveSoundBankFileFromBundleToPhoneMemory() {
        File sb = new File(getFilesDir(), "drumschool.sf2");
        long fileSize = 0;
        // With no existing file, `fileSize` stays 0, so any non-empty asset is copied.
        if (sb.exists()) {
            L.v("A Sound Bank is already loaded. Let's check it's size to see if it's the latest version...");
            fileSize = sb.length();
        }

        // Only sizes are compared, using the asset stream's `available()` count; an equal count
        // skips the copy. The try-with-resources block closes the asset stream on every path.
        try (InputStream sbIn = getAssets().open("drumschool.sf2.jet")) {
            long sbInLength = sbIn.available();

            if (fileSize == sbInLength) {
                L.v("The sound bank currently loaded is  the most recent one");
                return;
            }

            L.v("Let's move the new sound bank from the app assets to the device memory");

            String outFileName = getFilesDir() + "/drumschool.sf2";
            // The `false` argument truncates any existing file instead of appending to it.
            OutputStream sbOut = new BufferedOutputStream(new FileOutputStream(outFileName, false));

            int bytesRead;
            byte[] buf = new byte[2100000];
            // Reads until `read` returns -1; zero-byte reads write nothing.
            while ((bytesRead = sbIn.read(buf)) >= 0) {
                if (bytesRead > 0)
                    sbOut.write(buf, 0, bytesRead);
            }

            sbOut.flush();
            sbOut.close();

            L.v("sf2 sound bank saved in "+outFileName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
