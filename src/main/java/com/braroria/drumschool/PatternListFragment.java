/*
 * Shows the sorted drum patterns of one genre and sub-genre, read from the shared PatternLibrary
 * dictionary, and opens PatternActivity for the row tapped. onCreateView takes genre and subGenre
 * back from the arguments, sets the action bar titles, and fills patterns and difficulties from
 * the nested NSDictionary. It then calls setupListView, whose single-section adapter reads both
 * fields each time it draws a row. Creating the fragment through newInstance is required, since
 * onCreateView reads getArguments() without a null check. The up button finishes the host activity
 * instead of popping the fragment.
 */
package com.braroria.drumschool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PatternListFragment extends Fragment {

    private String genre;
    private String subGenre;

    /**
     * Sorted keys of the current sub-genre's pattern dictionary; a list row index is a direct
     * index into this list.
     */
    private ArrayList<String> patterns = new ArrayList<String>();
    /**
     * Maps a pattern key to its difficulty string, and holds only the patterns whose dictionary
     * has a "difficulty" entry.
     */
    private HashMap<String, String> difficulties = new HashMap<String, String>();

    /**
     * label, genre and subGenre travel in the arguments Bundle, so that a fragment the system
     * recreates has them too; genre and subGenre are used as exact keys into the pattern dictionary.
     */
    static PatternListFragment newInstance(String genre, String subGenre, CharSequence label) {

        // These fields only serve until the view is built; onCreateView reads both values again
        // from the arguments, because a fragment the system recreates goes through the no-argument
        // constructor.
        PatternListFragment f = new PatternListFragment();
        f.genre = genre;
        f.subGenre = subGenre;

        Bundle info = new Bundle();
        info.putCharSequence("label", label);
        info.putString("genre", genre);
        info.putString("subGenre", subGenre);

        f.setArguments(info);
        // Without this flag, onOptionsItemSelected would not receive the home item.
        f.setHasOptionsMenu(true);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.activity_pattern_list, container, false);
        genre = getArguments().getString("genre");
        subGenre = getArguments().getString("subGenre");

        // The host must be an AppCompatActivity, or this cast throws.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {

            ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);

                // Titles drop the first two characters of each key, e.g. a key "xxFunk" shows as
                // "Funk", so keys need at least two characters.
                String header = genre.substring(2);
                String subHeader = subGenre.substring(2);

                actionbar.setTitle(header);
                actionbar.setSubtitle(subHeader);
            }
        }


        // Both keys must exist in the library, or the lookup returns null and the next get throws.
        NSDictionary subDictionary = (NSDictionary) PatternLibrary.getInstance().getDrumPatternsDictionary().get(genre);
        NSDictionary patternsDictionary = (NSDictionary) subDictionary.get(subGenre);

        // A retained fragment can build its view again; starting a new list stops the keys from
        // being added twice.
        if (!patterns.isEmpty()) {
            patterns = new ArrayList<String>();
        }

        Collections.addAll(patterns, patternsDictionary.allKeys());
        // Natural String order, so row order follows the keys character by character; for example
        // "10" sorts before "2".
        Collections.sort(patterns);

        for (String pattern : patterns) {
            NSDictionary dict = (NSDictionary) patternsDictionary.get(pattern);

            // Difficulty is optional; patterns without it keep no entry, and their rows hide the
            // icon.
            if (dict.get("difficulty") != null) {
                String difficulty = dict.get("difficulty").toString();
                difficulties.put(pattern, difficulty);
            }
        }

        setupListView(layout);

        return layout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Up closes the whole activity, which returns to whatever screen launched it.
        if (id == android.R.id.home) {

            getActivity().finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupListView(RelativeLayout layout) {

        // A new list is built every time the view is created and bound to the current patterns
        // field.
        final HeaderListView headerListView = new HeaderListView(getActivity());

        headerListView.setAdapter(new SectionAdapter() {

            @Override
            public int numberOfSections() {
                // One section, so the row number alone picks the pattern.
                return 1;
            }

            @Override
            public int numberOfRows(int section) {
                return patterns.size();
            }

            @Override
            public Object getRowItem(int section, int row) {
                // No item objects are used; the click handler looks the pattern up by row index.
                return null;
            }

            @Override
            public boolean hasSectionHeaderView(int section) {
                return false;
            }

            @Override
            public int getSectionHeaderViewTypeCount() {
                return 1;
            }

            @Override
            public int getSectionHeaderItemViewType(int section) {
                return 0;
            }

            @Override
            public View getRowView(int section, int row, View view, ViewGroup viewGroup) {

                // The row view passed in is reused when present, so every field it shows must be
                // set again below.
                final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = view;
                if (v == null) {
                    v = inflater.inflate(getResources().getLayout(R.layout.list_item), null);
                }

                TextView titleTextView = v.findViewById(R.id.titleTextView);
                titleTextView.setText(patterns.get(row).substring(2));

                TextView countTextView = v.findViewById(R.id.countTextView);
                // The count label in the shared list_item layout is hidden for pattern rows.
                countTextView.setVisibility(View.GONE);

                ImageView difficultyImageView = v.findViewById(R.id.difficultyImageView);

                // A recycled row may have had its icon hidden.
                difficultyImageView.setVisibility(View.VISIBLE);
                String difficulty = difficulties.get(patterns.get(row));
                // Switching on a null String would throw, so a missing difficulty becomes "" and
                // falls to the default case.
                if (difficulty == null) {
                    difficulty = "";
                }

                // Only "1" to "6" have icons; any other value, such as "7" or "", hides the icon.
                switch (difficulty) {
                    case "1":

                        difficultyImageView.setImageResource(R.drawable.ic_difficulty_1);

                        break;

                    case "2":

                        difficultyImageView.setImageResource(R.drawable.ic_difficulty_2);

                        break;

                    case "3":

                        difficultyImageView.setImageResource(R.drawable.ic_difficulty_3);

                        break;

                    case "4":

                        difficultyImageView.setImageResource(R.drawable.ic_difficulty_4);

                        break;

                    case "5":

                        difficultyImageView.setImageResource(R.drawable.ic_difficulty_5);

                        break;

                    case "6":

                        difficultyImageView.setImageResource(R.drawable.ic_difficulty_6);

                        break;

                    default:

                        difficultyImageView.setVisibility(View.GONE);

                        break;
                }

                return v;
            }

            @Override
            public View getSectionHeaderView(int section, View view, ViewGroup viewGroup) {

                final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = view;
                if (v == null) {
                    v = inflater.inflate(getResources().getLayout(android.R.layout.simple_list_item_1), null);
                }

                final TextView titleTextView = (TextView) v;
                // The header has no text and gets only the section background color.
                titleTextView.setText("");

                v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_list_section_header_background));

                return v;
            }

            @Override
            public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {

                super.onRowItemClick(parent, view, section, row, id);

                // The raw key, prefix included, is passed on, not the shortened text shown in the
                // row.
                Intent intent = new Intent(getActivity(), PatternActivity.class);
                intent.putExtra("GENRE", genre);
                intent.putExtra("SUB_GENRE", subGenre);
                intent.putExtra("PATTERN_NAME", patterns.get(row));
                startActivity(intent);
            }
        });

        FrameLayout frameLayout = layout.findViewById(R.id.pattern_list_frame_layout);
        // Clearing the frame first keeps a rebuilt view from stacking a second list on the first.
        frameLayout.removeAllViews();
        frameLayout.addView(headerListView);
    }
}
