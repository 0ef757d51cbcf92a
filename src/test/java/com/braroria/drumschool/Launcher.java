/*
 * Test helpers that walk the app as a user would. They find a screen's ListView, read the row
 * texts, tap a row by its shown title and build the activity from the intent it fired. openPattern
 * chains these steps from the launcher down to a pattern screen. start idles the main looper so
 * posted work has run before the caller reads the screen.
 */
package com.braroria.drumschool;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Walks the app from its launcher as a user would, by the titles the rows show. */
final class Launcher {

    static ListView list(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * This is a depth-first search from the decor view. It returns the first ListView found, or
     * null when there is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> rows(Activity activity, int id) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter with no recycled view, so rows off screen are
            // read too.
            TextView text = list.getAdapter().getView(i, null, list).findViewById(id);
            // A hidden text reads as "", so a GONE count compares equal to an empty string.
            rows.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
        }
        return rows;
    }

    /** Taps the row with this title and returns the intent it started. */
    static Intent tap(Activity activity, String title) {
        ListView list = list(activity);
        // The title must match exactly the stripped text the adapter renders.
        int position = rows(activity, R.id.titleTextView).indexOf(title);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Robolectric does not launch the activity; it only records the intent, which is read back
        // here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(title, intent);
        return intent;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens a pattern screen through the launcher, the genre and the sub-genre's pattern list. */
    static PatternActivity openPattern(String genre, String subGenre, String pattern) {
        MainActivity launcher = start(MainActivity.class, new Intent());
        MainActivity genres = start(MainActivity.class, tap(launcher, genre));
        MainActivity patterns = start(MainActivity.class, tap(genres, subGenre));
        return start(PatternActivity.class, tap(patterns, pattern));
    }
}
