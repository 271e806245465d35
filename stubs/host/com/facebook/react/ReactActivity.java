// Stand-in for React Native (npm package react-native), whose runtime cannot load on the JVM.
// The host's part: on create it makes the ReactApplicationContext and the modules of every package
// of the app's ReactNativeHost; the resumed activity is the modules' current activity.
package com.facebook.react;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.ReactApplicationContext;

public abstract class ReactActivity extends FragmentActivity {
    private ReactApplicationContext reactContext;

    protected String getMainComponentName() {
        return null;
    }

    public ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Modules are made at once in onCreate; React Native makes them later, when its instance
        // starts.
        reactContext = new ReactApplicationContext(getApplicationContext());
        for (ReactPackage reactPackage : ((ReactApplication) getApplication()).getReactNativeHost().getPackages()) {
            reactContext.addModules(reactPackage.createNativeModules(reactContext));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        reactContext.setCurrentActivity(null);
        super.onPause();
    }
}
