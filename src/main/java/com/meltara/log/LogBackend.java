package com.meltara.log;

/**
 * Back end used by Logger. The message is a String.format pattern when args are given and is used
 * verbatim when there are none.
 */
public interface LogBackend {
    /**
     * Logs at VERBOSE level
     * @param category Debug category
     * @param message Debug message format
     * @param args Arguments
     */
    void verbose(final String category, final String message, final Object... args);

    /**
     * Logs an exception
     * @param t Throwable
     * @param category Debug category
     * @param message Debug message format
     * @param args Arguments
     */
    void exception(final Throwable t, final String category, final String message, final Object... args);

    /**
     * Logs at WARN level
     * @param category Debug category
     * @param message Debug message format
     * @param args Arguments
     */
    void warn(final String category, final String message, final Object... args);

    /**
     * Logs at ERROR level
     * @param category Debug category
     * @param message Debug message format
     * @param args Arguments
     */
    void error(final String category, final String message, final Object... args);

    /**
     * Logs at INFO level
     * @param category Debug category
     * @param message Debug message format
     * @param args Arguments
     */
    void info(final String category, final String message, final Object... args);

    /**
     * Logs a message without category
     * @param message Debug message format
     * @param args Arguments
     */
    void log(final String message, Object... args);
}
