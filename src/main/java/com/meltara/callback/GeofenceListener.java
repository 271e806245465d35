/*
 * Callback pair: one method for a connection starting and one for it ending.
 */
package com.meltara.callback;

public interface GeofenceListener {

    void onConnected();

    void onDisconnected();
}
