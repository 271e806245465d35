/*
 * A React Native module that JavaScript reaches under the name RctAceCounter, with bridge methods
 * that each take a map from JavaScript. Constructing it stores the newest instance in a static
 * field.
 */
package com.quasara.point.ace;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AceReactModule extends ReactContextBaseJavaModule {
    private static List<WritableMap> dataMap = Collections.synchronizedList(new ArrayList<WritableMap>());
    private static AceReactModule instance;

    public AceReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        instance = this;
    }

    @Override
    public String getName() {
        return "RctAceCounter";
    }

    private boolean mReady = false;

    @ReactMethod
    public void pageLoad(ReadableMap data) {
    }

    @ReactMethod
    public void click(ReadableMap data) {
    }

    /**
     * Looks up one string entry; any exception the lookup throws is swallowed and null is returned
     * instead, so callers must handle null.
     */
    private String getString(ReadableMap data, String key) {
        String value = null;
        try {
            value = data.getString(key);
        } catch ( Exception e) {

        }
        return value;
    }
}
