/*
 * Carries three optional network settings, each beside a flag that tells whether it was given, so
 * a real 0 can be told apart from an unset value. Only getters exist in this class, and fields
 * start at 0, false and 0f.
 */
package com.tms.sdk.common.util;

/**
 * Request timeout, retry count and backoff multiplier; TMS.setNetworkConfig stores only the values marked as set.
 */
public class NetworkConfig {
    private int networkTimeout;
    private boolean networkTimeoutSet;
    private int networkRetryCount;
    private boolean networkRetryCountSet;
    private float networkBackoffMultiplier;
    private boolean networkBackoffMultiplierSet;

    public int getNetworkTimeout() {
        return networkTimeout;
    }

    public boolean isNetworkTimeoutSet() {
        return networkTimeoutSet;
    }

    public int getNetworkRetryCount() {
        return networkRetryCount;
    }

    public boolean isNetworkRetryCountSet() {
        return networkRetryCountSet;
    }

    public float getNetworkBackoffMultiplier() {
        return networkBackoffMultiplier;
    }

    public boolean isNetworkBackoffMultiplierSet() {
        return networkBackoffMultiplierSet;
    }
}
