/*
 * Exposes a React Native method that shows a date picker fragment and settles a JS promise with
 * the outcome. open converts the options map into fragment arguments, attaches one listener object
 * as both the date-set and the dismiss listener, and shows the fragment. Both outcomes resolve
 * rather than reject, so JS tells them apart by the "action" field.
 */
package com.quasara.point.datepicker;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

/**
 * Opens DatePickerFragment on the current activity and resolves the date set, or the dismissal.
 */
public class QuasaraDatePickerDialogModule extends ReactContextBaseJavaModule {
    /**
     * This is the tag under which the fragment is added to the activity's fragment manager.
     */
    static final String FRAGMENT_TAG = "QuasaraDatePickerAndroid";
    /**
     * These are the values of the "action" field in the resolved map.
     */
    static final String ACTION_DATE_SET = "dateSetAction";
    static final String ACTION_DISMISSED = "dismissedAction";

    public QuasaraDatePickerDialogModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QuasaraDatePickerAndroid";
    }

    /**
     * Options: "date", "minDate", "maxDate" (ms) and "mode" ("calendar", "spinner" or "default").
     */
    @ReactMethod
    public void open(ReadableMap options, Promise promise) {
        // Requires a current activity that is a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) getCurrentActivity();
        DatePickerFragment fragment = new DatePickerFragment();
        // With null options the fragment is given no arguments.
        if (options != null) {
            fragment.setArguments(createFragmentArguments(options));
        }
        DatePickerDialogListener listener = new DatePickerDialogListener(promise);
        // One listener instance fills both roles, so its single flag decides which outcome settles
        // the promise.
        fragment.dateSetListener = listener;
        fragment.dismissListener = listener;
        fragment.show(activity.getSupportFragmentManager(), FRAGMENT_TAG);
    }

    private static Bundle createFragmentArguments(ReadableMap options) {
        final Bundle args = new Bundle();
        for (String key : new String[]{DatePickerDialogFactory.ARG_DATE, DatePickerDialogFactory.ARG_MINDATE, DatePickerDialogFactory.ARG_MAXDATE}) {
            if (options.hasKey(key)) {
                // JS numbers arrive as doubles and the cast truncates them to whole milliseconds;
                // for example, 1000.9 becomes 1000.
                args.putLong(key, (long) options.getDouble(key));
            }
        }
        if (options.hasKey(DatePickerDialogFactory.ARG_MODE)) {
            // The mode is passed on as typed; the factory handles letter case.
            args.putString(DatePickerDialogFactory.ARG_MODE, options.getString(DatePickerDialogFactory.ARG_MODE));
        }
        return args;
    }

    /**
     * Settles the promise once: a date set, or else the dismissal that follows every close.
     */
    private static final class DatePickerDialogListener implements DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener {
        private final Promise promise;
        /**
         * Whichever callback comes first sets this flag, and any later callback does nothing.
         */
        private boolean promiseResolved = false;

        DatePickerDialogListener(Promise promise) {
            this.promise = promise;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (!promiseResolved) {
                WritableMap result = Arguments.createMap();
                result.putString("action", ACTION_DATE_SET);
                result.putInt("year", year);
                // month is zero-based as DatePicker reports it, so March arrives as 2.
                result.putInt("month", month);
                result.putInt("day", day);
                promise.resolve(result);
                // The flag is set only after a successful resolve.
                promiseResolved = true;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!promiseResolved) {
                WritableMap result = Arguments.createMap();
                result.putString("action", ACTION_DISMISSED);
                promise.resolve(result);
                promiseResolved = true;
            }
        }
    }
}
