/*
 * Registers the login module with React Native and supplies no views.
 */
package com.quasara.point.paycologin;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PaycoPackage implements ReactPackage
{
    @Override
    public final List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public final List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // A new module is built on each call, bound to the context passed in.
        modules.add(new PaycoLoginModule(reactContext));
        return modules;
    }
}
