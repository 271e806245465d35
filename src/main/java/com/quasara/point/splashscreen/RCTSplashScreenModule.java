/*
 * Exposes one JavaScript-callable method that hides the splash dialog held by the shared
 * SplashScreen, after turning the activity window background white.
 */
package com.quasara.point.splashscreen;

import android.graphics.Color;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RCTSplashScreenModule extends ReactContextBaseJavaModule {

    public RCTSplashScreenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RctSplashScreen";
    }

    @ReactMethod
    public void hide() {
        final SplashScreen instance = SplashScreen.instance;
        instance.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                instance.setBackgroundColor(Color.WHITE);
                // Hiding makes isShowing() false, which ends the frame loop running in
                // ShowRunnable's background thread.
                instance.dialog.hide();
            }
        });
    }
}
