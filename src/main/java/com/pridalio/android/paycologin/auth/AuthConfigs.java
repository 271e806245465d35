package com.pridalio.android.paycologin.auth;

import com.pridalio.android.paycologin.Environment;
import com.pridalio.android.paycologin.SdkSession;
import com.pridalio.android.paycologin.ServiceLocale;

/**
 * Helper class for retrieving authentication configurations in {@link SdkSession}.
 * @see SdkSession
 */
public final class AuthConfigs {

    /**
     * Environment type retrieved from {@link SdkSession}
     * @return Environment type
     * @see Environment
     */
    public static Environment getEnvironment() {
        // Every getter first checks that SdkSession is initialized, then reads a field of
        // SdkSession.configuration.
        SdkSession.ensureInitialized();
        return SdkSession.configuration.envType;
    }

    /**
     * Service locale retrieved from {@link SdkSession}
     * @return Service locale enum
     * @see ServiceLocale
     */
    public static ServiceLocale getServiceLocale() {
        SdkSession.ensureInitialized();
        return SdkSession.configuration.langType;
    }

    /**
     * Client ID retrieved from {@link SdkSession}
     * @return Client ID
     */
    public static String getClientId() {
        SdkSession.ensureInitialized();
        return SdkSession.configuration.clientId;
    }

    /**
     * Secret key retrieved from {@link SdkSession}
     * @return Secret key
     */
    public static String getSecretKey() {
        SdkSession.ensureInitialized();
        return SdkSession.configuration.clientSecret;
    }

    /**
     * Service ID retrieved from {@link SdkSession}
     * @return Service ID
     */
    public static String getServiceId() {
        SdkSession.ensureInitialized();
        return SdkSession.configuration.serviceProviderCode;
    }

    /**
     * Default webview title.
     * @return Default webview title.
     */
    public static String getDefaultTitle() {
        SdkSession.ensureInitialized();
        return SdkSession.configuration.appName;
    }

    /**
     * Returns whether SDK has run under test mode.
     * @return true if it is test mode, otherwise false.
     */
    public static boolean isTestMode() {
        SdkSession.ensureInitialized();
        return SdkSession.configuration.debug;
    }
}
