/*
 * Registers the intent bridge module with React Native: every createNativeModules call builds one
 * new IntentReactModule for the given context, and no view managers are supplied.
 */
package com.quasara.point.customIntent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IntentReactPackage implements ReactPackage {
    @Override
    public final List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // This also makes it the static instance that sendEventExtenal notifies.
        modules.add(new IntentReactModule(reactContext));
        return modules;
    }

    @Override
    public final List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
