/*
 * Sends each LogBackend call straight to android.util.Log at the matching priority, after
 * formatting the message with BaseLogger.formatMessage; no call is filtered out.
 */
package com.meltara.log;

import android.util.Log;

final class AndroidLogger extends BaseLogger {
    @Override
    public final void verbose(final String category, final String message, final Object... args) {
        Log.v(category, formatMessage(message, args));
    }

    /**
     * Logs an exception at ERROR level
     *
     * @param t        Throwable
     * @param category Debug category
     * @param message  Debug message format
     * @param args     Arguments
     */
    @Override
    public final void exception(final Throwable t, final String category, final String message, final Object... args) {
        // Passing the Throwable as the third argument makes Log append its stack trace after the
        // formatted message.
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
        Log.i(category, formatMessage(message, args));
    }

    @Override
    public final void log(final String message, Object... args) {
        // This is the only method without a category parameter, so a fixed tag is used and the
        // message goes out at DEBUG priority.
        Log.d("iCignal", formatMessage(message, args));
    }
}
