package com.pridalio.android.paycologin.endpoint;

import com.pridalio.android.paycologin.auth.AuthConfigs;

/**
 * This class provides endpoints for specific environment(real, demo, alpha).
 */
public final class EndpointProvider {
    /**
     * Cached on first use and never reset, so later environment changes are ignored; access is
     * unsynchronized.
     */
    private static Endpoints instance = null;

    /**
     * static method for getting login URL.
     *
     * @return an url format string for login.
     */
    public static String getLoginUrl() {
        return getEndpoints().getLoginUrl();
    }

    /**
     * static method for getting join URL.
     *
     * @return an url format string for join.
     */
    public static String getJoinUrl() {
        return getEndpoints().getJoinUrl();
    }

    public static Endpoints getEndpoints() {
        if (instance == null) {
            // An environment outside the three cases leaves instance null, and callers then throw.
            switch (AuthConfigs.getEnvironment()) {
                case REAL:
                    instance = new RealEndpoints();
                    break;
                case DEMO:
                    instance = new DemoEndpoints();
                    break;
                case ALPHA:
                    instance = new AlphaEndpoints();
                    break;
            }
        }

        return instance;
    }
}
