/*
 * Registers the splash bridge module with React Native; each createNativeModules call builds a
 * fresh RCTSplashScreenModule for the given context.
 */
package com.quasara.point.splashscreen;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SplashPackage implements ReactPackage {

    @Override
    public final List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        List<NativeModule> modules = new ArrayList<NativeModule>();
        modules.add(new RCTSplashScreenModule(reactApplicationContext));
        return modules;
    }

    @Override
    public final List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        // No custom native views are exported, so an empty immutable list is returned.
        return Collections.emptyList();
    }
}
