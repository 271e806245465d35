package com.quasara.point.datepicker;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment which presents a date picker as a modal dialog.
 */
@SuppressLint("ValidFragment")
public final class DatePickerFragment extends DialogFragment {
    /**
     * A listener by which the fragment notifies of date changes.
     */
    DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * A listener by which the fragment notifies the broader world about it's hiding itself.
     */
    DialogInterface.OnDismissListener dismissListener;

    /**
     * Create the date picker dialog.
     *
     * @return the date picker dialog
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // dateSetListener must be set before the dialog is built; a change after that does not
        // reach the open dialog.
        return DatePickerDialogFactory.create(getArguments(), getActivity(), dateSetListener);
    }

    /**
     * Forward the dismissal notification to the wider world.
     *
     * @param dialog the dialog which has been dismissed.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The superclass handles dismissal first, and only then is the external listener told.
        super.onDismiss(dialog);

        // The listener is optional; with none set, dismissal is not reported.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }


}
