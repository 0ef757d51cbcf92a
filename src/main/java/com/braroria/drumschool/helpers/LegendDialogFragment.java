/*
 * Shows a dialog with the dialog_legend layout and a single OK button. show() puts the dark-theme
 * flag in the arguments and adds the fragment under TAG. The dialog library then calls build() to
 * assemble the content. OK calls each positive-button listener, then dismisses the dialog.
 */
package com.braroria.drumschool.helpers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.avast.android.dialogs.core.BaseDialogBuilder;
import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;
import com.braroria.drumschool.Constants;
import com.braroria.drumschool.R;

public class LegendDialogFragment extends SimpleDialogFragment {

    /**
     * Tag used with the fragment manager in show().
     */
    public static String TAG = "DS_LEGEND_DIALOG";

    public static void show(FragmentActivity f) {

        SimpleDialogFragment sdf = new LegendDialogFragment();

        Bundle args = new Bundle();
        // The dark theme comes from this argument, while PracticeTimerDialogFragment sets its
        // theme by overriding getTheme instead.
        args.putBoolean(BaseDialogBuilder.ARG_USE_DARK_THEME, true);

        sdf.setArguments(args);
        sdf.show(f.getSupportFragmentManager(), TAG);
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

        // Inside the anonymous listener, "this" refers to the listener, so the fragment is
        // captured here for dismiss.
        final SimpleDialogFragment dialogFragment = this;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflating with a null parent drops any layout params on the root of dialog_legend.
        View view = inflater.inflate(R.layout.dialog_legend, null);
        builder.setView(view);

        builder.setPositiveButton("OK", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for (IPositiveButtonDialogListener l : getPositiveButtonDialogListeners()) {
                    // Listeners always receive LEGEND_DIALOG, whatever request code the fragment
                    // was shown with.
                    l.onPositiveButtonClicked(Constants.LEGEND_DIALOG);
                }
                // Listeners run before dismissal, while the fragment is still attached.
                dialogFragment.dismiss();
            }
            
        });

        return builder;
    }
}
