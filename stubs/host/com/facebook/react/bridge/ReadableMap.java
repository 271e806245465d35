// Stand-in for React Native (npm package react-native), whose runtime cannot load on the JVM.
package com.facebook.react.bridge;

/**
 * Narrower than React Native's ReadableMap, which also has getArray, getMap and isNull.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    double getDouble(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();
}
