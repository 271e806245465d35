// Stand-in for React Native (npm package react-native), whose runtime cannot load on the JVM.
// The context keeps the modules that the packages made and hands JavaScript modules out as
// proxies that log each call, since no JavaScript runs here.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
    private final List<NativeModule> modules = new ArrayList<>();
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void addModules(List<NativeModule> created) {
        modules.addAll(created);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : modules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public <T extends JavaScriptModule> T getJSModule(final Class<T> moduleClass) {
        return moduleClass.cast(Proxy.newProxyInstance(moduleClass.getClassLoader(), new Class<?>[]{moduleClass},
                (proxy, method, args) -> {
                    Log.i(moduleClass.getSimpleName(), method.getName() + " " + Arrays.toString(args));
                    return null;
                }));
    }
}
