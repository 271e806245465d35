// Stand-in for React Native (npm package react-native), whose runtime cannot load on the JVM.
package com.facebook.react.uimanager;

/**
 * No abstract members, unlike React Native's getName and createViewInstance.
 */
public abstract class ViewManager<T, C> {
}
