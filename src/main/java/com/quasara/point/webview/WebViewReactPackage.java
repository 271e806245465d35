package com.quasara.point.webview;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The web view package of the app's list. It registers no modules and no views.
 */
public final class WebViewReactPackage implements ReactPackage {
    @Override
    public final List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Empty lists keep the package in the list without adding anything to the bridge.
        return Collections.emptyList();
    }

    @Override
    public final List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No view managers either.
        return Collections.emptyList();
    }
}
