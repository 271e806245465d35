package com.quasara.point.splashscreen;

import android.app.Dialog;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RCTSplashScreenModule extends ReactContextBaseJavaModule {

    public RCTSplashScreenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module by this exact name, so renaming it breaks every caller.
        return "RctSplashScreen";
    }

    @ReactMethod
    public void hide() {
        // SplashScreen.instance must already be set by a SplashScreen constructor, or this is
        // null.
        final SplashScreen instance = SplashScreen.instance;
        instance.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                SplashScreen splashScreen = instance;
                // -1 is 0xFFFFFFFF, opaque white.
                splashScreen.setBackgroundColor(-1);
                Dialog dialog = splashScreen.dialog;
                // hide() rather than dismiss() keeps the dialog for reuse by ShowRunnable, and
                // ends the frame loop once isShowing() turns false.
                dialog.hide();
            }
        });
    }
}
