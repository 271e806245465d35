/*
 * Turns an optional argument Bundle into a configured DatePickerDialog: the initial date, the
 * theme chosen by mode, and min and max bounds, each applied only when its key is present. A null
 * Bundle yields a default-themed dialog on the current date with no bounds.
 */
package com.quasara.point.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Locale;

/**
 * Builds the DatePickerDialog from the fragment's arguments: the date, its bounds (ms) and the
 * mode that DatePickerMode names.
 */
final class DatePickerDialogFactory {
    static final String ARG_DATE = "date";
    static final String ARG_MINDATE = "minDate";
    static final String ARG_MAXDATE = "maxDate";
    static final String ARG_MODE = "mode";

    static Dialog create(Bundle args, Context activity, DatePickerDialog.OnDateSetListener onDateSetListener) {
        final Calendar calendar = Calendar.getInstance();
        if (args != null && args.containsKey(ARG_DATE)) {
            calendar.setTimeInMillis(args.getLong(ARG_DATE));
        }
        DatePickerMode mode = DatePickerMode.DEFAULT;
        if (args != null && args.getString(ARG_MODE) != null) {
            // The mode text is upper-cased with Locale.US before matching enum names, so "spinner"
            // maps to SPINNER; an unknown name throws IllegalArgumentException from valueOf.
            mode = DatePickerMode.valueOf(args.getString(ARG_MODE).toUpperCase(Locale.US));
        }

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        // MONTH is zero-based, so January is 0, which is what DatePickerDialog expects.
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog;
        // CALENDAR and SPINNER pick a platform dialog theme; any other mode uses the activity's
        // default theme.
        switch (mode) {
            case CALENDAR:
                dialog = new DatePickerDialog(activity, android.R.style.Theme_Material_Light_Dialog, onDateSetListener, year, month, day);
                break;
            case SPINNER:
                dialog = new DatePickerDialog(activity, android.R.style.Theme_Holo_Light_Dialog, onDateSetListener, year, month, day);
                break;
            default:
                dialog = new DatePickerDialog(activity, onDateSetListener, year, month, day);
                break;
        }

        // Bounds are epoch milliseconds and are set after construction on the dialog's own
        // DatePicker.
        if (args != null && args.containsKey(ARG_MINDATE)) {
            dialog.getDatePicker().setMinDate(args.getLong(ARG_MINDATE));
        }
        if (args != null && args.containsKey(ARG_MAXDATE)) {
            dialog.getDatePicker().setMaxDate(args.getLong(ARG_MAXDATE));
        }
        return dialog;
    }
}
