package com.meltara.log;

/**
 * Used to provide different logger singleton instances
 */
public final class LoggerProvider {
    /**
     * No-op logger used for disabling logging
     */
    private static final LogBackend noOpLogger = new NoOpLogger();

    /**
     * Android logger used for full Android logging
     */
    private static final LogBackend androidLogger = new AndroidLogger();

    /**
     * Logger that only logs warnings, errors and exceptions
     */
    private static final LogBackend errorOnlyLogger = new ErrorOnlyLogger();

    /**
     * No-op logger used for disabling logging
     */
    public static LogBackend getNoOpLogger() {
        // Each getter returns the same shared instance on every call, so one logger object serves
        // the whole process.
        return noOpLogger;
    }

    /**
     * Android logger used for full Android logging
     */
    public static LogBackend getAndroidLogger() {
        return androidLogger;
    }

    /**
     * Logger that only logs warnings, errors and exceptions
     */
    public static LogBackend getErrorOnlyLogger() {
        // Logger uses this instance as its initial delegate.
        return errorOnlyLogger;
    }
}
