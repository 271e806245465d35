package com.meltara.log;

/**
 * Used to enable logging of debug information
 */
public final class Logger {
    /**
     * Starts with the error-only logger, so warnings, errors and exceptions print before any
     * configuration is done.
     */
    private static LogBackend delegate = LoggerProvider.getErrorOnlyLogger();
    private static boolean loggingEnabled = false;

    /**
     * Specifies class to use for logging when using the standard logger
     * @param logger Logger to use
     */
    public static void setDelegate(final LogBackend logger) {
        // Null is rejected here because every static method calls delegate without a null check.
        if(logger == null) throw new NullPointerException("Logger may not be null.");
        Logger.delegate = logger;
    }

    /**
     * Logs at VERBOSE level
     * @param category Debug category
     * @param message Debug message format
     * @param args Arguments
     */
    public static void verbose(final String category, final String message, final Object... args) {
        // All methods forward to whichever delegate is current, so setDelegate changes the output
        // for every caller at once.
        delegate.verbose(category, message, args);
    }

    /**
     * Logs an exception
     * @param t Throwable
     * @param category Debug category
     * @param message Debug message format
     * @param args Arguments
     */
    public static void exception(final Throwable t, final String category, final String message, final Object... args) {
        delegate.exception(t, category, message, args);
    }

    /**
     * Specifies whether logging should be enabled or disabled
     * @param loggingEnabled If logging should be enabled or not
     */
    public static void setLoggingEnabled(final boolean loggingEnabled) {
        Logger.loggingEnabled = loggingEnabled;
        delegate = loggingEnabled ? LoggerProvider.getAndroidLogger() : LoggerProvider.getNoOpLogger();
    }

    /**
     * Logs at WARN level
     * @param category Debug category
     * @param message Debug message format
     * @param args Arguments
     */
    public static void warn(final String category, final String message, final Object... args) {
        delegate.warn(category, message, args);
    }

    /**
     * Logs at ERROR level
     * @param category Debug category
     * @param message Debug message format
     * @param args Arguments
     */
    public static void error(final String category, final String message, final Object... args) {
        delegate.error(category, message, args);
    }

    /**
     * Logs at INFO level
     * @param category Debug category
     * @param message Debug message format
     * @param args Arguments
     */
    public static void info(final String category, final String message, final Object... args) {
        delegate.info(category, message, args);
    }

    /**
     * Logs a message without category
     * @param message Debug message format
     * @param args Arguments
     */
    public static void log(final String message, Object... args) {
        delegate.log(message, args);
    }

    /**
     * Short forms used across the SDK; each forwards to the delegate like the methods above.
     */
    public static void debug(final String category, final String message) {
        delegate.verbose(category, message);
    }

    public static void debug(final String message, final Object... args) {
        delegate.log(message, args);
    }

    public static void d(final String category, final String message) {
        delegate.verbose(category, message);
    }

    public static void verbose(final String message, final Object... args) {
        delegate.log(message, args);
    }

    public static void info(final String message, final Object... args) {
        delegate.log(message, args);
    }

    public static void logTag(final String category, final String message) {
        delegate.info(category, message);
    }

    public static void logFormat(final String category, final String message, final Object... args) {
        delegate.info(category, message, args);
    }

    public static void warning(final String category, final String message, final Object... args) {
        delegate.warn(category, message, args);
    }

    public static void trace(final String message) {
        delegate.log(message);
    }

    public static void print(final String message) {
        delegate.log(message);
    }

    public static void write(final String message) {
        delegate.log(message);
    }

    public static void i(final String message) {
        delegate.log(message);
    }
}
