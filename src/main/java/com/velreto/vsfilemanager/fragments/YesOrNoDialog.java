/*
 * Shows an alert dialog with the message given to setText and Yes and No buttons, each of which
 * forwards to an optional listener before the dialog closes. The text is read once, when
 * onCreateDialog builds the dialog. The listener field is read at each click.
 */
package com.velreto.vsfilemanager.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Asks the question given by setText. Yes and No each tell the listener, then the dialog closes.
 */
public class YesOrNoDialog extends DialogFragment {
    /**
     * Read only inside onCreateDialog, so calling setText after the dialog exists does not change
     * the message on screen.
     */
    String text;
    /**
     * May be null; each button then only closes the dialog.
     */
    YesOrNoListener yesOrNoListener;

    public interface YesOrNoListener {
        void yes();

        void no();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setYesOrNoListener(YesOrNoListener yesOrNoListener) {
        this.yesOrNoListener = yesOrNoListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setMessage(text)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is read at click time, not captured when the dialog is built,
                        // so a listener set after creation still gets the answer.
                        if (yesOrNoListener != null)
                            yesOrNoListener.yes();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (yesOrNoListener != null)
                            yesOrNoListener.no();
                    }
                })
                .create();
    }
}
