package com.qualano.alessio.topwallpapers.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.background.haloinc.R;
import com.qualano.alessio.topwallpapers.DisplayGifPagerActivity;

/**
 * Lets the user pick one of three targets for the item. Each button passes the stored item to the
 * matching listener callback and then calls dismiss().
 */
public class ConfirmDialogFragment extends DialogFragment {
    // Use this instance of the interface to deliver action events
    private ConfirmDialogListener listener;

    private DisplayGifPagerActivity.GifPageFragment item;



    /** The system calls this to get the DialogFragment's layout, regardless
     of whether it's being displayed as a dialog or an embedded fragment. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View v = inflater.inflate(R.layout.dialog_confirm, container);


        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        v.findViewById(R.id.lock_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // item is whatever setItem last stored. If setItem was never called, the callbacks
                // receive null.
                listener.applyLock(item);
                dismiss();
            }
        });

        v.findViewById(R.id.homelock_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.applyHomeLock(item);
                dismiss();
            }
        });

        v.findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.applyHome(item);
                dismiss();
            }
        });

        return v;
    }

    /**
     * Call this before any button can be pressed. The item is handed unchanged to whichever apply
     * callback fires.
     */
    public void setItem(DisplayGifPagerActivity.GifPageFragment item) {
        this.item = item;
    }

    /**
     * The host context must implement ConfirmDialogListener. Otherwise attaching fails with a
     * ClassCastException that names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ConfirmDialogListener so we can send events to the host
            listener = (ConfirmDialogListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement ConfirmDialogListener");
        }
    }

    /** The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
    public interface ConfirmDialogListener {
        public void applyLock(DisplayGifPagerActivity.GifPageFragment item);
        public void applyHome(DisplayGifPagerActivity.GifPageFragment item);
        public void applyHomeLock(DisplayGifPagerActivity.GifPageFragment item);
    }
}
