/*
 * Callback that delivers one string result.
 */
package com.meltara.callback;

public interface ResultListener {

    void onResult(String result);
}
