/*
 * Holds badge choices as pairs of a value and a Set flag. The Builder's setters fill both halves
 * of a pair, and create copies them into a new BadgeConfig. Readers check the Set flag before
 * using the value.
 */
package com.tms.sdk.common.util;

/**
 * Launcher and notification badge settings; TMS.setBadgeConfig stores only the values marked as set.
 */
public class BadgeConfig {
    /**
     * Without its Set flag, a false value cannot be told from one never given; the flag records
     * that the caller chose it.
     */
    private boolean isNotificationBadgeEnabled;
    private boolean isNotificationBadgeEnabledSet;
    private boolean isLauncherBadgeEnabled;
    private boolean isLauncherBadgeEnabledSet;
    private boolean isLauncherBadgeAutoUpdateEnabled;
    private boolean isLauncherBadgeAutoUpdateEnabledSet;
    private boolean isLauncherBadgeAutoClearEnabled;
    private boolean isLauncherBadgeAutoClearEnabledSet;

    /**
     * Copies the builder's values as they stand, so later changes to the builder do not reach a
     * config already created.
     */
    public BadgeConfig(Builder builder) {
        this.isNotificationBadgeEnabled = builder.isNotificationBadgeEnabled;
        this.isNotificationBadgeEnabledSet = builder.isNotificationBadgeEnabledSet;
        this.isLauncherBadgeEnabled = builder.isLauncherBadgeEnabled;
        this.isLauncherBadgeEnabledSet = builder.isLauncherBadgeEnabledSet;
        this.isLauncherBadgeAutoUpdateEnabled = builder.isLauncherBadgeAutoUpdateEnabled;
        this.isLauncherBadgeAutoUpdateEnabledSet = builder.isLauncherBadgeAutoUpdateEnabledSet;
    }

    public boolean isNotificationBadgeEnabled() {
        return isNotificationBadgeEnabled;
    }

    public boolean isNotificationBadgeEnabledSet() {
        return isNotificationBadgeEnabledSet;
    }

    public boolean isLauncherBadgeEnabled() {
        return isLauncherBadgeEnabled;
    }

    public boolean isLauncherBadgeEnabledSet() {
        return isLauncherBadgeEnabledSet;
    }

    public boolean isLauncherBadgeAutoUpdateEnabled() {
        return isLauncherBadgeAutoUpdateEnabled;
    }

    public boolean isLauncherBadgeAutoUpdateEnabledSet() {
        return isLauncherBadgeAutoUpdateEnabledSet;
    }

    public boolean isLauncherBadgeAutoClearEnabled() {
        return isLauncherBadgeAutoClearEnabled;
    }

    public boolean isLauncherBadgeAutoClearEnabledSet() {
        return isLauncherBadgeAutoClearEnabledSet;
    }

    public static class Builder {
        private boolean isNotificationBadgeEnabled;
        private boolean isNotificationBadgeEnabledSet;
        private boolean isLauncherBadgeEnabled;
        private boolean isLauncherBadgeEnabledSet;
        private boolean isLauncherBadgeAutoUpdateEnabled;
        private boolean isLauncherBadgeAutoUpdateEnabledSet;

        /**
         * Each call returns a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public BadgeConfig create() {
            return new BadgeConfig(this);
        }

        /**
         * Sets the value and marks it as set; each setter returns the builder so calls can be
         * chained. For example, new Builder().setLauncherBadgeEnabled(false).create() gives
         * isLauncherBadgeEnabled false with its Set flag true. The notification badge pair stays
         * false and false, meaning not given.
         */
        public Builder setNotificationBadgeEnabled(boolean enabled) {
            this.isNotificationBadgeEnabled = enabled;
            this.isNotificationBadgeEnabledSet = true;
            return this;
        }

        public Builder setLauncherBadgeEnabled(boolean enabled) {
            this.isLauncherBadgeEnabled = enabled;
            this.isLauncherBadgeEnabledSet = true;
            return this;
        }

        public Builder setLauncherBadgeAutoUpdateEnabled(boolean enabled) {
            this.isLauncherBadgeAutoUpdateEnabled = enabled;
            this.isLauncherBadgeAutoUpdateEnabledSet = true;
            return this;
        }
    }
}
