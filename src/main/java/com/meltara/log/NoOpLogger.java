/*
 * Discards every logging call: each method has an empty body, so no message is formatted and no
 * argument is read, and logging costs only the call itself.
 */
package com.meltara.log;

final class NoOpLogger implements LogBackend {
    @Override
    public final void verbose(final String category, final String message, final Object... args) {
    }

    /**
     * The Throwable is accepted and ignored like the other arguments.
     */
    @Override
    public final void exception(@SuppressWarnings("unused") final Throwable t, final String category, final String message, final Object... args) {
    }

    @Override
    public final void warn(final String category, final String message, final Object... args) {
    }

    @Override
    public final void error(final String category, final String message, final Object... args) {
    }

    @Override
    public final void info(final String category, final String message, final Object... args) {
    }

    @Override
    public final void log(final String message, final Object... args) {
    }
}
