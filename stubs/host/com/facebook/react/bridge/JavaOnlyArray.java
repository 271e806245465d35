// Stand-in for React Native (npm package react-native), whose runtime cannot load on the JVM.
// A plain Java list, as React Native's own JavaOnlyArray.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class JavaOnlyArray extends ArrayList<Object> implements WritableArray {
    @Override
    public void pushNull() {
        add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        add(value);
    }

    @Override
    public void pushDouble(double value) {
        add(value);
    }

    @Override
    public void pushInt(int value) {
        add(value);
    }

    @Override
    public void pushString(String value) {
        add(value);
    }

    @Override
    public void pushArray(WritableArray array) {
        add(array);
    }

    @Override
    public void pushMap(WritableMap map) {
        add(map);
    }
}
