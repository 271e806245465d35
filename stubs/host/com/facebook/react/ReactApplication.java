// Stand-in for React Native (npm package react-native), whose runtime cannot load on the JVM.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
