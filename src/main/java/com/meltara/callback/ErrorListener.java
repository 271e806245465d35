/*
 * Callback that reports a failure as one text message.
 */
package com.meltara.callback;

public interface ErrorListener {

    void onError(String error);
}
