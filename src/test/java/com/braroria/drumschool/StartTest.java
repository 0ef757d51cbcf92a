/*
 * Checks that app start copies the bundled asset drumschool.sf2.jet to drumschool.sf2 in the files
 * directory, and then that the launcher lists every genre with its count.
 */
package com.braroria.drumschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startCopiesTheBankOnceAndTheLauncherListsTheGenres() throws Exception {
        DrumSchool app = (DrumSchool) RuntimeEnvironment.getApplication();
        File bank = new File(app.getFilesDir(), "drumschool.sf2");
        // One read into a 1000-byte buffer; size is the byte count it returned, and the bank is
        // compared with just that prefix.
        byte[] asset = new byte[1000];
        int size = app.getAssets().open("drumschool.sf2.jet").read(asset);
        assertArrayEquals(Arrays.copyOf(asset, size), Files.readAllBytes(bank.toPath()));

        // A bank of the same size stays; one of another size is replaced; the old bank is deleted.
        Files.write(bank.toPath(), new byte[size]);
        File old = new File(app.getFilesDir(), "drumschool.dls");
        assertTrue(old.createNewFile());
        // Calling onCreate again reruns the start-up copy against the files set up above.
        app.onCreate();
        // The zeros survive, so a bank whose size matches is kept without its content being
        // compared.
        assertArrayEquals(new byte[size], Files.readAllBytes(bank.toPath()));
        assertFalse(old.exists());
        // Three bytes differ in size from the asset, so the next start writes the asset again.
        Files.write(bank.toPath(), new byte[3]);
        app.onCreate();
        assertArrayEquals(Arrays.copyOf(asset, size), Files.readAllBytes(bank.toPath()));

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("Rock", "Rudiments", "Technique", "Hits", "Coordination", "Favorites"),
                Launcher.rows(launcher, R.id.titleTextView));
        // Counts line up with the titles above by position; Favorites starts at 0.
        assertEquals(List.of("2", "1", "1", "1", "1", "0"), Launcher.rows(launcher, R.id.countTextView));
    }
}
