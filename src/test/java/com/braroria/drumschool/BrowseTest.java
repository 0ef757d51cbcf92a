/*
 * Walks the browse path from the launcher to Rock and then to Basic Rock as a user would. It
 * checks each screen's titles, counts and difficulty icons. It also checks that a rotation keeps
 * the pattern list, that a pattern tap passes the prefixed keys, and that Up finishes the screen.
 */
package com.braroria.drumschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void aGenreListsItsSubGenresAndASubGenreItsPatterns() {
        MainActivity launcher = Launcher.start(MainActivity.class, new Intent());
        MainActivity rock = Launcher.start(MainActivity.class, Launcher.tap(launcher, "Rock"));
        assertEquals(List.of("Basic Rock", "Latin"), Launcher.rows(rock, R.id.titleTextView));
        // The counts come from countOf: Basic Rock holds four patterns and Latin holds one.
        assertEquals(List.of("4", "1"), Launcher.rows(rock, R.id.countTextView));

        MainActivity basicRock = Launcher.start(MainActivity.class, Launcher.tap(rock, "Basic Rock"));
        assertEquals("Rock", basicRock.getSupportActionBar().getTitle());
        assertEquals("Basic Rock", basicRock.getSupportActionBar().getSubtitle());
        assertEquals(List.of("Basic Beat", "Two Bar Beat 2=Groove", "Simple Beat", "Waltz Beat"),
                Launcher.rows(basicRock, R.id.titleTextView));
        // Only the pattern without a difficulty has no icon, also in a recycled row; pattern rows show no count.
        assertEquals(List.of("", "", "", ""), Launcher.rows(basicRock, R.id.countTextView));
        List<Boolean> icons = new java.util.ArrayList<>();
        android.widget.ListView list = Launcher.list(basicRock);
        android.view.View row = null;
        // Each iteration hands the previous row back as convertView. This catches a recycled row
        // that kept the icon visibility of the row before it.
        for (int i = 0; i < 4; i++) {
            row = list.getAdapter().getView(i, row, list);
            icons.add(row.findViewById(R.id.difficultyImageView).getVisibility() == android.view.View.VISIBLE);
        }
        assertEquals(List.of(true, true, false, true), icons);

        // A rotation keeps the list.
        MainActivity rotated = Robolectric.buildActivity(MainActivity.class, basicRock.getIntent()).setup().recreate().get();
        assertEquals("Basic Rock", rotated.getSupportActionBar().getSubtitle());
        assertEquals(4, Launcher.list(rotated).getAdapter().getCount());

        Intent pattern = Launcher.tap(basicRock, "Two Bar Beat 2=Groove");
        assertEquals(PatternActivity.class.getName(), pattern.getComponent().getClassName());
        // The intent carries the prefixed keys, not the titles the rows show.
        assertEquals("01Rock", pattern.getStringExtra("GENRE"));
        assertEquals("01Basic Rock", pattern.getStringExtra("SUB_GENRE"));
        assertEquals("02Two Bar Beat 2=Groove", pattern.getStringExtra("PATTERN_NAME"));

        // Selecting the home item acts as the action bar's Up button.
        basicRock.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(basicRock.isFinishing());
    }
}
