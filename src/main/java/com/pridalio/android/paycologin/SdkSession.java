/*
 * Process-wide entry point that keeps the SDK configuration, a shared LoginSessionManager and the
 * pending login listener in static fields. Callers get the singleton, initialize it with a
 * SessionCallback, then forward activity results through onActivityResult. Token and member
 * queries go straight to LoginSessionManager's static methods.
 */
package com.pridalio.android.paycologin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.paycologin.auth.AuthSession;
import com.pridalio.android.paycologin.auth.LoginSessionManager;
import com.pridalio.android.paycologin.log.Logger;

public class SdkSession {
    private static final String TAG = "i";

    private static volatile SdkSession instance;

    /**
     * Stays null until initialize receives a non-null configuration.
     */
    public static SessionCallback configuration;

    public static LoginSessionManager auth;

    /** The login waiting for an activity result; MainActivity forwards results while it is set. */
    public static LoginListener loginListener;

    /**
     * Double-checked locking. Because instance is volatile, other threads see a fully built
     * object. auth is created only here, so onActivityResult depends on getInstance having run
     * first.
     */
    public static SdkSession getInstance() {
        if (instance == null) {
            synchronized(SdkSession.class) {
                if (instance == null) {
                    instance = new SdkSession();
                    auth = new LoginSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Throws while no configuration has been stored, including after initialize was called with
     * null.
     */
    public static void ensureInitialized() {
        if (configuration == null) {
            throw new IllegalStateException("PaycoLoginManager must be init with configuration before using");
        }
    }

    /**
     * Static delegation; it does not go through the auth instance.
     */
    public static String getAccessToken() {
        return LoginSessionManager.getAccessToken();
    }

    public static String getMemberId() {
        return LoginSessionManager.getMemberId();
    }

    /**
     * The first non-null configuration wins and is also handed to LoginSessionManager; later calls
     * keep it but still re-run AuthSession init with the new context.
     */
    public final synchronized void initialize(Context context, SessionCallback configuration) {
        if (SdkSession.configuration == null) {
            SdkSession.configuration = configuration;

            LoginSessionManager.setSessionCallback(configuration);
        }
        AuthSession.getInstance().init(context);
    }

    /**
     * Returns whatever the handler reports, and any exception it throws is logged and turned into
     * true, the same result as when the handler claims the request.
     */
    public static boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        boolean ret = false;

        try {
            ret = auth.handleActivityResult(context, requestCode, resultCode, data);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "PaycoIdManager onActivityResult() error:" + e.getMessage(), e);
            ret = true;
        }
        return ret;
    }
}
