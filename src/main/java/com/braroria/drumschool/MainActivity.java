/*
 * Drives the browse screens from the intent extras. With no extras it lists the library's genres
 * plus a Favorites row. With GENRE it lists that genre's sub-genres, or the stored favourite
 * pattern names for DS_FAVORITES. With SUB_GENRE as well, the screen is handed to a
 * PatternListFragment. Row keys carry a two-character prefix that is stripped for display, so
 * "01Rock" shows as "Rock". onCreate builds the adapter and the click routing, and onResume fills
 * the adapter.
 */
package com.braroria.drumschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braroria.drumschool.helpers.TinyDB;
import com.dd.plist.NSDictionary;

/**
 * The launcher. Without extras it lists the genres and Favorites; with GENRE it lists that genre's
 * sub-genres, or the favourite patterns for "DS_FAVORITES"; with SUB_GENRE too it shows the
 * sub-genre's PatternListFragment.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * This key serves three roles: the Favorites row in the genre list, the GENRE extra that opens
     * the favourites list, and the TinyDB key of the stored names. It has no prefix, so every
     * title path tests for it before calling substring(2).
     */
    static final String FAVORITES = "DS_FAVORITES";

    private String genre;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null on the launcher screen. It is kept in a field because getView, the click
        // listener, onResume and countOf all branch on it later.
        genre = getIntent().getStringExtra("GENRE");
        String subGenre = getIntent().getStringExtra("SUB_GENRE");
        // The result is dropped. The call only touches the shared library instance before any list
        // or fragment reads from it.
        PatternLibrary.getInstance().getDrumPatternsDictionary();

        // A sub-genre screen returns before the adapter is built, so adapter stays null and
        // onResume skips its refill.
        if (subGenre != null) {
            // The fragment is added only on first creation. After a rotation the fragment manager
            // restores it, and adding it again would stack a second one.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, PatternListFragment.newInstance(genre, subGenre, subGenre.substring(2)))
                        .commit();
            }
            return;
        }
        // A genre screen shows its key without the prefix, so "01Rock" becomes "Rock". The
        // launcher keeps the default title.
        if (genre != null) {
            setTitle(genre.equals(FAVORITES) ? getString(R.string.favorites) : genre.substring(2));
        }

        // getView replaces the row title with the stripped key, so the adapter's own text for the
        // item is overwritten.
        adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.titleTextView) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                String key = getItem(position);
                ((TextView) v.findViewById(R.id.titleTextView)).setText(key.equals(FAVORITES) ? getString(R.string.favorites) : key.substring(2));
                TextView countTextView = v.findViewById(R.id.countTextView);
                // Favourite rows are pattern names, which have no count to show.
                if (FAVORITES.equals(genre)) {
                    countTextView.setVisibility(View.GONE);
                } else {
                    // Genre and sub-genre rows show countOf, which is 4 beside Basic Rock in the
                    // browse test.
                    countTextView.setText(String.valueOf(countOf(key)));
                }
                // Difficulty belongs to patterns only, so every row in this list hides the icon.
                v.findViewById(R.id.difficultyImageView).setVisibility(View.GONE);
                return v;
            }
        };
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = adapter.getItem(position);
                // Only a favourite goes straight to the pattern screen; every other tap opens this
                // activity one level deeper.
                Intent intent = new Intent(MainActivity.this, FAVORITES.equals(genre) ? PatternActivity.class : MainActivity.class);
                // From the launcher the tapped key becomes the genre. From favourites the name
                // travels with GENRE still DS_FAVORITES. From a genre both keys are passed, which
                // makes the next screen the fragment case.
                if (genre == null) {
                    intent.putExtra("GENRE", key);
                } else if (genre.equals(FAVORITES)) {
                    intent.putExtra("GENRE", FAVORITES);
                    intent.putExtra("PATTERN_NAME", key);
                } else {
                    intent.putExtra("GENRE", genre);
                    intent.putExtra("SUB_GENRE", key);
                }
                startActivity(intent);
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every return, so the favourites show what the pattern screen stored.
        if (adapter != null) {
            adapter.clear();
            if (genre == null) {
                adapter.addAll(PatternLibrary.getInstance().getGenresArray());
                // Favorites is added last, so it follows all the genres.
                adapter.add(FAVORITES);
            } else if (genre.equals(FAVORITES)) {
                // TinyDB keeps the list order, so favourites appear in the order they were added.
                adapter.addAll(new TinyDB(this).getList(FAVORITES));
            } else {
                adapter.addAll(PatternLibrary.getInstance().getGenresMap().get(genre));
            }
        }
    }

    /** A genre counts its sub-genres, a sub-genre its patterns, Favorites the stored favourites. */
    private int countOf(String key) {
        // This is checked first because the Favorites key has no entry in the genre map.
        if (key.equals(FAVORITES)) {
            return new TinyDB(this).getList(FAVORITES).size();
        }
        // On the launcher each key is a genre, counted by the size of its sub-genre list.
        if (genre == null) {
            return PatternLibrary.getInstance().getGenresMap().get(key).size();
        }
        // Inside a genre each key is a sub-genre. Its pattern count is the size of its dictionary
        // nested under the genre.
        NSDictionary subGenres = (NSDictionary) PatternLibrary.getInstance().getDrumPatternsDictionary().get(genre);
        return ((NSDictionary) subGenres.get(key)).count();
    }
}
