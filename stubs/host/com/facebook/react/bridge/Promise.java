// Stand-in for React Native (npm package react-native), whose runtime cannot load on the JVM.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    default void reject(String code, String message) {
    }
}
