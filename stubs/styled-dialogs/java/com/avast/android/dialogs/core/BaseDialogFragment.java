/*
 * Stand-in for the android-styled-dialogs library, which no registry here serves: written from
 * this app's calls, with only the members it uses. A dialog shows its title, message, custom view
 * and buttons, top to bottom; build() fills them in.
 */
package com.avast.android.dialogs.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.avast.android.dialogs.R;

public abstract class BaseDialogFragment extends DialogFragment {

    protected int mRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRequestCode = getArguments().getInt(BaseDialogBuilder.ARG_REQUEST_CODE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean dark = getArguments() != null && getArguments().getBoolean(BaseDialogBuilder.ARG_USE_DARK_THEME);
        int theme = getTheme() != 0 ? getTheme() : dark ? R.style.SDL_Dark_Dialog : 0;
        Dialog dialog = new Dialog(requireActivity(), theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(build(new Builder(dialog.getContext())).create());
        return dialog;
    }

    protected abstract Builder build(Builder initialBuilder);

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private final LinearLayout buttons;

        Builder(Context context) {
            this.context = context;
            buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * In this stub the positive, negative and neutral buttons are all appended alike to one
         * right-aligned row in call order, while the library places each kind in its own slot of
         * the dialog's button bar.
         */
        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            return addButton(text, listener);
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            return addButton(text, listener);
        }

        public Builder setNeutralButton(CharSequence text, View.OnClickListener listener) {
            return addButton(text, listener);
        }

        private Builder addButton(CharSequence text, View.OnClickListener listener) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(listener);
            buttons.addView(button);
            return this;
        }

        private View create() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(48, 48, 48, 24);
            addText(layout, title, 20);
            addText(layout, message, 16);
            if (view != null) {
                layout.addView(view);
            }
            layout.addView(buttons);
            return layout;
        }

        private void addText(LinearLayout layout, CharSequence text, int size) {
            if (text != null) {
                TextView textView = new TextView(context);
                textView.setText(text);
                textView.setTextSize(size);
                textView.setPadding(0, 0, 0, 24);
                layout.addView(textView);
            }
        }
    }
}
