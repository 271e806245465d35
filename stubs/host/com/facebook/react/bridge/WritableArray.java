// Stand-in for React Native (npm package react-native), whose runtime cannot load on the JVM.
package com.facebook.react.bridge;

public interface WritableArray {
    void pushNull();

    void pushArray(WritableArray array);

    void pushMap(WritableMap map);
}
