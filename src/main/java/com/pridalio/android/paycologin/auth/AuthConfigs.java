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
        // Every getter first checks that SdkSession is initialized and that auth configs exist,
        // then reads a field of SdkSession.authConfigs.
        SdkSession.ensureInitialized();
        SdkSession.ensureAuthConfigs();
        return SdkSession.authConfigs.environment;
    }

    /**
     * Service locale retrieved from {@link SdkSession}
     * @return Service locale enum
     * @see ServiceLocale
     */
    public static ServiceLocale getServiceLocale() {
        SdkSession.ensureInitialized();
        SdkSession.ensureAuthConfigs();
        return SdkSession.authConfigs.serviceLocale;
    }

    /**
     * Client ID retrieved from {@link SdkSession}
     * @return Client ID
     */
    public static String getClientId() {
        SdkSession.ensureInitialized();
        SdkSession.ensureAuthConfigs();
        return SdkSession.authConfigs.clientId;
    }

    /**
     * Secret key retrieved from {@link SdkSession}
     * @return Secret key
     */
    public static String getSecretKey() {
        SdkSession.ensureInitialized();
        SdkSession.ensureAuthConfigs();
        return SdkSession.authConfigs.secretKey;
    }

    /**
     * Service ID retrieved from {@link SdkSession}
     * @return Service ID
     */
    public static String getServiceId() {
        SdkSession.ensureInitialized();
        SdkSession.ensureAuthConfigs();
        return SdkSession.authConfigs.serviceId;
    }

    /**
     * Default webview title.
     * @return Default webview title.
     */
    public static String getDefaultTitle() {
        SdkSession.ensureInitialized();
        SdkSession.ensureAuthConfigs();
        return SdkSession.authConfigs.defaultTitle;
    }

    /**
     * Returns whether SDK has run under test mode.
     * @return true if it is test mode, otherwise false.
     */
    public static boolean isTestMode() {
        SdkSession.ensureInitialized();
        SdkSession.ensureAuthConfigs();
        return SdkSession.authConfigs.testMode;
    }
}
