/*
 * Stand-in for the android-styled-dialogs library, which no registry here serves: written from
 * this app's calls, with only the members it uses. A button tells the hosting activity, where it
 * implements the listener, with the request code, then the dialog closes.
 */
package com.avast.android.dialogs.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.avast.android.dialogs.core.BaseDialogBuilder;
import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a dialog from a bundle of title, message and up to three button labels. The builder fills
 * that bundle, and show() creates the fragment with it. build() then reads the bundle back and
 * adds only the buttons whose label is set, each reporting the request code to its listeners and
 * then dismissing.
 */
public class SimpleDialogFragment extends BaseDialogFragment {
    public static final String TAG = "simple_dialog";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive_button";
    private static final String ARG_NEGATIVE = "negative_button";
    private static final String ARG_NEUTRAL = "neutral_button";

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        builder.setMessage(args.getCharSequence(ARG_MESSAGE));
        if (args.getCharSequence(ARG_POSITIVE) != null) {
            builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE), v -> {
                for (IPositiveButtonDialogListener l : getPositiveButtonDialogListeners()) {
                    l.onPositiveButtonClicked(mRequestCode);
                }
                dismiss();
            });
        }
        if (args.getCharSequence(ARG_NEGATIVE) != null) {
            builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE), v -> {
                for (ISimpleDialogListener l : getDialogListeners(ISimpleDialogListener.class)) {
                    l.onNegativeButtonClicked(mRequestCode);
                }
                dismiss();
            });
        }
        if (args.getCharSequence(ARG_NEUTRAL) != null) {
            builder.setNeutralButton(args.getCharSequence(ARG_NEUTRAL), v -> {
                for (ISimpleDialogListener l : getDialogListeners(ISimpleDialogListener.class)) {
                    l.onNeutralButtonClicked(mRequestCode);
                }
                dismiss();
            });
        }
        return builder;
    }

    protected List<IPositiveButtonDialogListener> getPositiveButtonDialogListeners() {
        return getDialogListeners(IPositiveButtonDialogListener.class);
    }

    /**
     * This stub checks only the hosting activity; the library's version also delivers to a target
     * fragment set on the dialog, when that fragment implements the listener.
     */
    private <T> List<T> getDialogListeners(Class<T> type) {
        List<T> listeners = new ArrayList<>();
        if (type.isInstance(getActivity())) {
            listeners.add(type.cast(getActivity()));
        }
        return listeners;
    }

    public static class SimpleDialogBuilder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();

        SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public SimpleDialogBuilder setTitle(int titleResourceId) {
            return setTitle(context.getText(titleResourceId));
        }

        public SimpleDialogBuilder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageResourceId) {
            return setMessage(context.getText(messageResourceId));
        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textResourceId) {
            args.putCharSequence(ARG_POSITIVE, context.getText(textResourceId));
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textResourceId) {
            args.putCharSequence(ARG_NEGATIVE, context.getText(textResourceId));
            return this;
        }

        public SimpleDialogBuilder setNeutralButtonText(int textResourceId) {
            args.putCharSequence(ARG_NEUTRAL, context.getText(textResourceId));
            return this;
        }

        public SimpleDialogBuilder setRequestCode(int requestCode) {
            args.putInt(BaseDialogBuilder.ARG_REQUEST_CODE, requestCode);
            return this;
        }

        public SimpleDialogBuilder useDarkTheme() {
            args.putBoolean(BaseDialogBuilder.ARG_USE_DARK_THEME, true);
            return this;
        }

        public DialogFragment show() {
            DialogFragment fragment = (DialogFragment) Fragment.instantiate(context, SimpleDialogFragment.class.getName(), args);
            fragment.show(fragmentManager, TAG);
            return fragment;
        }
    }
}
