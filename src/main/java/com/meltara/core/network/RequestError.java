package com.meltara.core.network;

import com.android.volley.VolleyError;

/**
 * A failed request as BeaconApi's error listeners receive it.
 */
public class RequestError extends VolleyError {

    public RequestError(VolleyError error) {
        super(error.networkResponse);
        // getMessage reads the cause, so the wrapped Volley error must stay set here.
        initCause(error);
    }

    @Override
    public String getMessage() {
        return getCause().toString();
    }
}
