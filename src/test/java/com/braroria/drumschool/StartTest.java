package com.braroria.drumschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startCopiesTheBankAndTheLauncherListsTheGenres() {
        DrumSchool app = (DrumSchool) RuntimeEnvironment.getApplication();
        File bank = new File(app.getFilesDir(), "drumschool.sf2");
        assertEquals(296, bank.length());

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> rows = new ArrayList<>();
        ListView listView = findList(launcher);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            TextView title = listView.getAdapter().getView(i, null, listView).findViewById(R.id.titleTextView);
            rows.add(title.getText().toString());
        }
        assertEquals(List.of("Rock", "Rudiments", "Technique", "Hits", "Coordination", "Favorites"), rows);
    }

    static ListView findList(MainActivity activity) {
        return (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
