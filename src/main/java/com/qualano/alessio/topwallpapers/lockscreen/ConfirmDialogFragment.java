/*
 * Shows a two-button confirmation dialog and keeps its title and message in the saved state, so
 * they survive when the fragment is recreated. The hosting activity must implement the listener
 * interface. It is captured on attach and gets the Ok and Cancel clicks, each passing this
 * fragment back. Build the fragment with newInstance, because onCreate needs a bundle.
 */
package com.qualano.alessio.topwallpapers.lockscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Callbacks the host receives; both get this fragment, so one host can tell which dialog
     * answered.
     */
    public interface ConfirmDialogListener {
        void onConfirm(DialogFragment dialog);
        void onCancel(DialogFragment dialog);
    }

    private String title;
    private String message;

    /**
     * Set in onAttach from the host context, before any dialog exists; the button handlers rely on
     * it.
     */
    ConfirmDialogListener listener;

    /**
     * The keys "title" and "msg_key" must match the ones read in onCreate and written in onSaveInstanceState.
     */
    public static ConfirmDialogFragment newInstance(String title, String message) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg_key", message);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails here, at attach time, with a clearer message rather
        // than at the first click.
        try {
            listener = (ConfirmDialogListener) context; // Hosting activity
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ConfirmDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the values come from newInstance's arguments; after recreation the
        // saved state, written under the same keys, is used instead. A fragment made with the bare
        // constructor and no saved state fails here.
        final Bundle args = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        if (args == null) {
            throw new IllegalArgumentException("Bundle args required");
        }

        this.title = args.getString("title");
        this.message = args.getString("msg_key");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("title", this.title);
        outState.putString("msg_key", this.message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(ConfirmDialogFragment.this);
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(ConfirmDialogFragment.this);
                    }
                });

        // A null title or message leaves that part off the dialog instead of showing empty text.
        if (title != null)
            builder.setTitle(title);
        if (message != null)
            builder.setMessage(message);

        return builder.create();
    }
}
