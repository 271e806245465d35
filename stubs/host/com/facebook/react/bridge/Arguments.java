// Stand-in for React Native (npm package react-native), whose runtime cannot load on the JVM.
package com.facebook.react.bridge;

public final class Arguments {
    public static WritableMap createMap() {
        // React Native returns a WritableNativeMap here; this stub returns a plain JavaOnlyMap.
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
