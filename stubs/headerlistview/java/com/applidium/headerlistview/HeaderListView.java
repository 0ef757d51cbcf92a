/*
 * Stand-in for the HeaderListView library (com.applidium.headerlistview), which no registry here
 * serves: written from this app's calls, with only the members it uses. A list that shows a
 * SectionAdapter's sections as rows.
 */
package com.applidium.headerlistview;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

public class HeaderListView extends FrameLayout {
    private final ListView listView;

    public HeaderListView(Context context) {
        super(context);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(SectionAdapter adapter) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }
}
