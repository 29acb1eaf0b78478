/*
 * A dialog fragment whose title, message, button labels and cancelable flag are stored in its
 * arguments by newInstance and read back in onCreateDialog to build an AlertDialog. Each button
 * click calls the listener, if there is one, and the negative button exists only when a label was
 * given. The listener sits in a plain field, not in the arguments, so a dialog recreated by the
 * system from its arguments has none and its buttons only close it. The shorter newInstance
 * overloads fill in defaults and all end in the six-argument one; Companion repeats them as
 * instance methods.
 */
package com.e_i.presse.view.common;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * A message with an optional title, a positive button and an optional negative button, whose
 * clicks go to the listener. A dialog that is not cancelable closes only through its buttons.
 * Built by the newInstance methods, reachable as well through Companion.
 */
public class MessageDialog extends AppCompatDialogFragment {
    /**
     * Argument keys shared by newInstance and onCreateDialog; both must use the same ones.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String NEGATIVE = "negative";
    private static final String POSITIVE = "positive";
    private static final String CANCELABLE = "cancelable";

    /**
     * The single Companion instance, so callers can write MessageDialog.Companion.newInstance as
     * they would with a Kotlin companion object.
     */
    public static final Companion Companion = new Companion();

    public interface Listener {
        void handlePositiveButtonClickActions();

        default void handleNegativeButtonClickActions() {
        }
    }

    private Listener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        // Arguments without the flag give a cancelable dialog; set on the fragment, the flag
        // governs closing by back press and outside touch.
        setCancelable(arguments.getBoolean(CANCELABLE, true));
        // A null title gives an AlertDialog with no title area; the listener is read at click
        // time, so it is the one the fragment holds then.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(arguments.getString(TITLE))
                .setMessage(arguments.getString(MESSAGE))
                .setPositiveButton(arguments.getString(POSITIVE), (dialog, which) -> {
                    if (listener != null) listener.handlePositiveButtonClickActions();
                });
        String negative = arguments.getString(NEGATIVE);
        // A null label means no negative button; listeners that keep the empty default method do
        // nothing on its click.
        if (negative != null) {
            builder.setNegativeButton(negative, (dialog, which) -> {
                if (listener != null) listener.handleNegativeButtonClickActions();
            });
        }
        return builder.create();
    }

    /**
     * Every overload ends here; a null title or negative label leaves that part out.
     */
    public static MessageDialog newInstance(String title, String message, String negative, String positive, boolean cancelable, Listener listener) {
        MessageDialog dialog = new MessageDialog();
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, title);
        arguments.putString(MESSAGE, message);
        arguments.putString(NEGATIVE, negative);
        arguments.putString(POSITIVE, positive);
        arguments.putBoolean(CANCELABLE, cancelable);
        dialog.setArguments(arguments);
        dialog.listener = listener;
        return dialog;
    }

    public static MessageDialog newInstance(String message, String positive) {
        // Defaults: no title, no negative button, cancelable, no listener.
        return newInstance(null, message, null, positive, true, null);
    }

    public static MessageDialog newInstance(String title, String message, String positive) {
        return newInstance(title, message, null, positive, true, null);
    }

    public static MessageDialog newInstance(String title, String message, String positive, boolean cancelable) {
        return newInstance(title, message, null, positive, cancelable, null);
    }

    public static MessageDialog newInstance(String title, String message, String positive, Listener listener) {
        return newInstance(title, message, null, positive, true, listener);
    }

    public static MessageDialog newInstance(String title, String message, String positive, boolean cancelable, Listener listener) {
        return newInstance(title, message, null, positive, cancelable, listener);
    }

    public static MessageDialog newInstance(String title, String message, String negative, String positive, Listener listener) {
        return newInstance(title, message, negative, positive, true, listener);
    }

    /** The factory methods, as the Kotlin callers' companion. */
    public static final class Companion {
        /**
         * Private, so the static Companion field is the only instance.
         */
        private Companion() {
        }

        /**
         * Each method only forwards to the static overload with the same parameters.
         */
        public MessageDialog newInstance(String title, String message, String negative, String positive, boolean cancelable, Listener listener) {
            return MessageDialog.newInstance(title, message, negative, positive, cancelable, listener);
        }

        public MessageDialog newInstance(String title, String message, String positive, Listener listener) {
            return MessageDialog.newInstance(title, message, positive, listener);
        }

        public MessageDialog newInstance(String message, String positive) {
            return MessageDialog.newInstance(message, positive);
        }

        public MessageDialog newInstance(String title, String message, String positive) {
            return MessageDialog.newInstance(title, message, positive);
        }

        public MessageDialog newInstance(String title, String message, String positive, boolean cancelable) {
            return MessageDialog.newInstance(title, message, positive, cancelable);
        }

        public MessageDialog newInstance(String title, String message, String positive, boolean cancelable, Listener listener) {
            return MessageDialog.newInstance(title, message, positive, cancelable, listener);
        }

        public MessageDialog newInstance(String title, String message, String negative, String positive, Listener listener) {
            return MessageDialog.newInstance(title, message, negative, positive, listener);
        }
    }
}
