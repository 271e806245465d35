/*
 * Lazily builds one VolleyHelper for the whole process. getInstance is synchronized, so concurrent
 * first calls still create a single holder; only the first call's Context is used and later
 * arguments are ignored.
 */
package com.meltara.core.network;

import android.content.Context;

/**
 * Process-wide holder of the request queue.
 */
public class RequestQueueHolder {

    private static RequestQueueHolder instance;

    public VolleyHelper volleyHelper;

    private RequestQueueHolder(Context context) {
        volleyHelper = new VolleyHelper(context);
    }

    public static synchronized RequestQueueHolder getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueHolder(context);
        }
        return instance;
    }
}
