/*
 * Callback with one no-argument method that signals readiness.
 */
package com.meltara.callback;

public interface ReadyListener {

    void onReady();
}
