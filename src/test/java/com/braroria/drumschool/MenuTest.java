/*
 * Tests the pattern screen's toolbar menu. It covers the info dialog, the legend on both the
 * pattern and the fills screen, and the favourites toggle with its stored order, its list and
 * swiping through it. select fires a menu item and idles the main looper, so dialogs and toasts
 * exist when they are asserted. shows looks for a text anywhere in a dialog's window.
 */
package com.braroria.drumschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.braroria.drumschool.helpers.LegendDialogFragment;
import com.braroria.drumschool.helpers.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * performIdentifierAction runs the same handler a tap on the item would. Idling lets posted
     * fragment transactions finish.
     */
    static void select(LessonActivity screen, int id) {
        screen.toolbar.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    private static boolean shows(DialogFragment dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case.
        dialog.getDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void infoShowsTheDescriptionLineByLine() {
        PatternActivity screen = Launcher.openPattern("Rock", "Basic Rock", "Two Bar Beat 2=Groove");
        select(screen, R.id.action_info);
        DialogFragment info = PatternScreenTest.dialog(screen, "simple_dialog");
        assertTrue(shows(info, "Two Bar Beat 2=Groove"));
        // The expected text keeps the newline, so the description has to be shown split into
        // lines.
        assertTrue(shows(info, "A two-measure groove.\nCount both bars."));
        PatternScreenTest.press(info, "OK");
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("simple_dialog"));
        // OK only closes the dialog: no screen is started and nothing plays.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(AudioInterface.getInstance().cGetPlaying());
    }

    @Test
    public void legendShowsOnBothScreens() {
        PatternActivity screen = PatternScreenTest.basicBeat();
        select(screen, R.id.action_legend);
        DialogFragment legend = PatternScreenTest.dialog(screen, LegendDialogFragment.TAG);
        assertTrue(shows(legend, "Right foot"));
        PatternScreenTest.press(legend, "OK");
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(LegendDialogFragment.TAG));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The fills screen is opened from this screen's menu, so the legend is checked there as
        // well.
        select(screen, R.id.action_fills);
        FillsActivity fills = Launcher.start(FillsActivity.class, shadowOf(screen).getNextStartedActivity());
        select(fills, R.id.action_legend);
        assertTrue(shows(PatternScreenTest.dialog(fills, LegendDialogFragment.TAG), "Metronome"));
    }

    @Test
    public void favouritesAreStoredListedAndSwipedThrough() {
        PatternActivity waltz = Launcher.openPattern("Rock", "Basic Rock", "Waltz Beat");
        Menu menu = waltz.toolbar.getMenu();
        // Waltz Beat has no fills, so the item is disabled; Basic Beat's item is enabled below.
        assertFalse(menu.findItem(R.id.action_fills).isEnabled());
        assertFalse(menu.findItem(R.id.action_favorite).isChecked());
        select(waltz, R.id.action_favorite);
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.findItem(R.id.action_favorite).isChecked());

        PatternActivity beat = PatternScreenTest.basicBeat();
        assertTrue(beat.toolbar.getMenu().findItem(R.id.action_fills).isEnabled());
        // Simple Beat is added and then removed, so only Waltz and Basic remain, in the order they
        // were added.
        select(beat, R.id.action_favorite);
        PatternActivity simple = Launcher.openPattern("Rock", "Basic Rock", "Simple Beat");
        select(simple, R.id.action_favorite);
        select(simple, R.id.action_favorite);
        assertEquals("Removed from Favorites", ShadowToast.getTextOfLatestToast());
        assertFalse(simple.toolbar.getMenu().findItem(R.id.action_favorite).isChecked());
        // The stored list holds prefixed pattern names.
        assertEquals(List.of("04Waltz Beat", "01Basic Beat"), new TinyDB(simple).getList("DS_FAVORITES"));

        MainActivity launcher = Launcher.start(MainActivity.class, new Intent());
        MainActivity favorites = Launcher.start(MainActivity.class, Launcher.tap(launcher, "Favorites"));
        assertEquals(List.of("Waltz Beat", "Basic Beat"), Launcher.rows(favorites, R.id.titleTextView));
        PatternActivity favorite = Launcher.start(PatternActivity.class, Launcher.tap(favorites, "Waltz Beat"));
        // The intent carried only DS_FAVORITES and the name, yet the screen recovers the genre and
        // sub-genre.
        assertEquals("01Rock", favorite.genre);
        assertEquals("01Basic Rock", favorite.subGenre);
        assertTrue(favorite.toolbar.getMenu().findItem(R.id.action_favorite).isChecked());

        // A fling from 100 to 400 goes back to the previous favourite, and 400 to 100 goes to the
        // next. At the first favourite it stays put.
        PatternScreenTest.fling(favorite.notationView, 100, 400);
        assertEquals("04Waltz Beat", favorite.patternName);
        PatternScreenTest.fling(favorite.notationView, 400, 100);
        assertEquals("01Basic Beat", favorite.patternName);
        // Moving to another favourite loads that pattern's tempo.
        assertEquals("100", favorite.tempoTextView.getText().toString());
        // At the last favourite, a further forward fling stays put.
        PatternScreenTest.fling(favorite.notationView, 400, 100);
        assertEquals("01Basic Beat", favorite.patternName);
        // Swiping back from a pattern just removed from the favourites keeps it.
        select(favorite, R.id.action_favorite);
        PatternScreenTest.fling(favorite.notationView, 100, 400);
        assertEquals("01Basic Beat", favorite.patternName);
    }
}
