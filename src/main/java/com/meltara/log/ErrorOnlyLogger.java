/*
 * Writes only exceptions, warnings and errors to android.util.Log, formatted the same way as in
 * AndroidLogger; verbose, info and categoryless log calls are dropped, and their arguments are
 * never formatted.
 */
package com.meltara.log;

import android.util.Log;

final class ErrorOnlyLogger extends BaseLogger {
    /**
     * Empty body: nothing is formatted or written, so format strings passed here are never
     * checked.
     */
    @Override
    public final void verbose(final String category, final String message, final Object... args) {
    }

    @Override
    public final void exception(final Throwable t, final String category, final String message, final Object... args) {
        Log.e(category, formatMessage(message, args), t);
    }

    @Override
    public final void warn(final String category, final String message, final Object... args) {
        Log.w(category, formatMessage(message, args));
    }

    @Override
    public final void error(final String category, final String message, final Object... args) {
        Log.e(category, formatMessage(message, args));
    }

    @Override
    public final void info(final String category, final String message, final Object... args) {
    }

    @Override
    public final void log(final String message, Object... args) {
    }
}
