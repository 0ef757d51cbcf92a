package com.braroria.drumschool;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app starts under Robolectric and prints the launcher's rows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = StartTest.findList(launcher);
        System.out.println("Drum School launcher:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.titleTextView)).getText()
                    + " (" + ((TextView) row.findViewById(R.id.countTextView)).getText() + ")");
        }
    }
}
