// Stand-in for React Native (npm package react-native), whose runtime cannot load on the JVM.
// A rejection, which React Native hands to JavaScript, is logged instead.
package com.facebook.react.bridge;

import android.util.Log;

public interface Promise {
    void resolve(Object value);

    default void reject(String code, String message) {
        Log.i("Promise", "reject [" + code + ", " + message + "]");
    }
}
