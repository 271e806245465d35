package com.meltara.core.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the Volley queue that every SDK request goes through.
 */
public class VolleyHelper {

    /**
     * Called with the parsed reply: by its success flag and error code, then always onSuccessFinish.
     */
    public interface SuccessListener {
        void onSuccessTrue(Object object);
        void onSuccessFalse(Object object);
        void onSuccessFalseNoWorkflow(Object object);
        void onSuccessFinish();
    }

    public interface ErrorListener {
        void onErrorResponse(RequestError error);
    }

    private final RequestQueue requestQueue;

    VolleyHelper(Context context) {
        // Only the application context is kept, so the queue does not hold the calling activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Every request goes into this one shared queue.
     */
    public void add(HttpRequest<?> request) {
        requestQueue.add(request);
    }
}
