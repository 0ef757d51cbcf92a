/*
 * Starts the launcher under Robolectric and prints each genre row as its title with its count in
 * parentheses, such as "Rock (2)".
 */
package com.braroria.drumschool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The README's start command: the app starts under Robolectric and prints the launcher's rows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> titles = Launcher.rows(launcher, R.id.titleTextView);
        List<String> counts = Launcher.rows(launcher, R.id.countTextView);
        System.out.println("Drum School launcher:");
        // Titles and counts come from the same rows, so index i of each list belongs to one genre.
        for (int i = 0; i < titles.size(); i++) {
            System.out.println("  " + titles.get(i) + " (" + counts.get(i) + ")");
        }
    }
}
