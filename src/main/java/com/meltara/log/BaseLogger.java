/*
 * Formats log messages for the loggers, returning the message as is when no arguments are given.
 */
package com.meltara.log;

abstract class BaseLogger implements LogBackend {
    protected static String formatMessage(final String message, final Object... args) {
        return args.length == 0 ? message: String.format(message, args);
    }
}
