/*
 * Registers PackageModule with React Native. Each call to createNativeModules returns a fresh list
 * holding one new module bound to the given context, and the package provides no view managers.
 */
package com.quasara.point.PackageModule;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PackageModulePackage implements ReactPackage {
    @Override
    public final List<NativeModule> createNativeModules(final ReactApplicationContext reactApplicationContext) {
        final List<NativeModule> modules = new ArrayList<>();

        modules.add(new PackageModule(reactApplicationContext));

        return modules;
    }

    @Override
    public final List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }
}
