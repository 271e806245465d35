/*
 * Registers QuasaraDatePickerDialogModule with React Native: every createNativeModules call builds
 * one new instance bound to the given context.
 */
package com.quasara.point.datepicker;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DatePickerReactPackage implements ReactPackage {
    @Override
    public final List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new QuasaraDatePickerDialogModule(reactContext));
        return modules;
    }

    @Override
    public final List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No custom views are provided, so an empty immutable list is returned.
        return Collections.emptyList();
    }
}
