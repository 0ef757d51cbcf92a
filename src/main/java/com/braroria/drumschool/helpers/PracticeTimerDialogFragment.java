/*
 * Lets the user choose a practice length of 1 to 20 minutes, stored under Constants.PRACTICE_TIME
 * through TinyDB. Each plus or minus click reads the stored value, moves it by one within the
 * bounds, updates the label and writes it back, so the store holds the value rather than a field.
 * Start calls the positive-button listeners with the fragment's request code and then dismisses.
 * Cancel only dismisses.
 */
package com.braroria.drumschool.helpers;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;
import com.braroria.drumschool.Constants;
import com.braroria.drumschool.R;

public class PracticeTimerDialogFragment extends SimpleDialogFragment {

    public static String TAG = "PracticeTimerDialog";

    /**
     * Label kept as a field so both button handlers can update it after build returns.
     */
    private TextView practiceTimerTextView;

    public static void show(FragmentActivity f) {
        SimpleDialogFragment sdf = new PracticeTimerDialogFragment();
        // No arguments are set here; the theme comes from the getTheme override.
        sdf.show(f.getSupportFragmentManager(), TAG);
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

        final SimpleDialogFragment dialogFragment = this;

        builder.setTitle("Practice Timer");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.practice_timer_dialog, null);

        practiceTimerTextView = view.findViewById(R.id.practiceTimerTextView);

        final TinyDB tinydb = new TinyDB(getActivity());

        int practiceTime = tinydb.getInt(Constants.PRACTICE_TIME);
        // A stored 0 counts as unset; it becomes 2 and is written back, so the button handlers
        // also start from 2.
        if (practiceTime == 0) {
            tinydb.putInt(Constants.PRACTICE_TIME, 2);
            practiceTime = 2;
        }

        String timeTitleString = practiceTime + " min";
        practiceTimerTextView.setText(timeTitleString);

        Button decreasePracticeTimeButton = view.findViewById(R.id.decreasePracticeTimeButton);
        decreasePracticeTimeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the stored value, not the local from build, so repeated clicks continue
                // from the last saved step.
                int practiceTime = tinydb.getInt(Constants.PRACTICE_TIME);
                
                // Lower bound 1: at 1 a click changes nothing, at 5 it shows and stores 4.
                if (practiceTime > 1) {
                    practiceTime -= 1;
                    String timeTitleString = practiceTime + " min";
                    practiceTimerTextView.setText(timeTitleString);
                    tinydb.putInt(Constants.PRACTICE_TIME, practiceTime);
                }
            }
        });

        Button increasePracticeTimeButton = view.findViewById(R.id.increasePracticeTimeButton);
        increasePracticeTimeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int practiceTime = tinydb.getInt(Constants.PRACTICE_TIME);
                
                // Upper bound 20: at 20 a click changes nothing, and a stored value above 20 can
                // only be lowered.
                if (practiceTime < 20) {
                    practiceTime += 1;
                    String timeTitleString = practiceTime + " min";
                    practiceTimerTextView.setText(timeTitleString);
                    tinydb.putInt(Constants.PRACTICE_TIME, practiceTime);
                }
            }
        });

        builder.setView(view);

        builder.setPositiveButton("Start", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for (IPositiveButtonDialogListener l : getPositiveButtonDialogListeners()) {
                    // Passes the request code the fragment was shown with, unlike the legend
                    // dialog's fixed code.
                    l.onPositiveButtonClicked(mRequestCode);
                }
                dialogFragment.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel notifies no listener, but any change made with the buttons stays stored.
                dialogFragment.dismiss();
            }
        });
        
        return builder;
    }

    @Override
    public int getTheme() {
        // Fixes the dark dialog style for this fragment, so callers need no theme argument.
        return R.style.SDL_Dark_Dialog;
    }

}
