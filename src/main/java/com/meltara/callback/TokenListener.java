/*
 * Callback that delivers one token string.
 */
package com.meltara.callback;

public interface TokenListener {

    void onTokenReceived(String token);
}
