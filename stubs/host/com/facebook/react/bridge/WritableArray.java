// Stand-in for React Native (npm package react-native), whose runtime cannot load on the JVM.
package com.facebook.react.bridge;

/**
 * Unlike React Native's WritableArray, this one does not extend ReadableArray.
 */
public interface WritableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushString(String value);

    void pushArray(WritableArray array);

    void pushMap(WritableMap map);
}
