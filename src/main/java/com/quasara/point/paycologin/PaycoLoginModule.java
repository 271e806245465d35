/*
 * Exposes a login SDK to JavaScript under the name RctPaycoLogin. init configures the SDK session
 * from JS params. login parks a listener in a static SDK field and settles the JS promise from its
 * callbacks. logout and the two getters go through the SDK's session manager. init has to run
 * before login, because login uses the session's auth object.
 */
package com.quasara.point.paycologin;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.pridalio.android.paycologin.ApiError;
import com.pridalio.android.paycologin.LoginListener;
import com.pridalio.android.paycologin.LoginResult;
import com.pridalio.android.paycologin.LogoutCallback;
import com.pridalio.android.paycologin.SdkSession;
import com.pridalio.android.paycologin.SessionCallback;
import com.pridalio.android.paycologin.auth.LoginSessionManager;

/**
 * The login SDK for JS: init, login, logout and the session's token and member id.
 */
public class PaycoLoginModule extends ReactContextBaseJavaModule {

    public PaycoLoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS reaches the module by this name, so changing it breaks every call from the JS side.
        return "RctPaycoLogin";
    }

    /**
     * params: serviceProviderCode, clientId, clientSecret, appName. The environment is the SDK's
     * default.
     */
    @ReactMethod
    public void init(ReadableMap params) {
        SessionCallback.ConfigurationBuilder builder = new SessionCallback.ConfigurationBuilder();
        builder.serviceProviderCode = params.getString("serviceProviderCode");
        builder.clientId = params.getString("clientId");
        builder.clientSecret = params.getString("clientSecret");
        builder.appName = params.getString("appName");
        SdkSession.getInstance().initialize(getReactApplicationContext(), new SessionCallback(builder));
    }

    /**
     * Starts the login on the current activity; resolves the access token, or rejects on cancel
     * or error. MainActivity hands activity results to the SDK while the listener is set.
     */
    @ReactMethod
    public void login(final Promise promise) {
        // Called only for its effect on the SDK's singleton; the returned instance is not used.
        SdkSession.getInstance();
        // The listener is kept in a static field rather than a local, so that activity results
        // passed to the SDK can still reach it after this method has returned.
        SdkSession.loginListener = new LoginListener() {
            @Override
            public void onSuccess(LoginResult result) {
                // Each callback clears the static listener before settling, so no later result is
                // routed to a promise that has already been settled.
                SdkSession.loginListener = null;
                promise.resolve(result.token);
            }

            @Override
            public void onCancel() {
                SdkSession.loginListener = null;
                promise.reject("cancel", "login cancelled");
            }

            @Override
            public void onError(ApiError error) {
                SdkSession.loginListener = null;
                // The numeric error code becomes the promise's text code and the display message
                // is what JS sees; logout rejects with the error message instead.
                promise.reject(String.valueOf(error.errorCode), error.displayMessage);
            }
        };
        SdkSession.auth.startLogin(getCurrentActivity(), SdkSession.loginListener);
    }

    @ReactMethod
    public void logout(final Promise promise) {
        LoginSessionManager.logout(new LogoutCallback() {
            @Override
            public void onLogout() {
                // Resolves with true rather than nothing, so JS gets a plain success value.
                promise.resolve(true);
            }

            @Override
            public void onError(ApiError error) {
                promise.reject(String.valueOf(error.errorCode), error.errorMessage);
            }
        });
    }

    @ReactMethod
    public void getAccessToken(Promise promise) {
        promise.resolve(LoginSessionManager.getAccessToken());
    }

    @ReactMethod
    public void getMemberId(Promise promise) {
        promise.resolve(LoginSessionManager.getMemberId());
    }
}
