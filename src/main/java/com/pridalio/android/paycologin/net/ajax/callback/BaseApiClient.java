package com.pridalio.android.paycologin.net.ajax.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * One API request (method, encoding, headers, parameters) and the callback its response goes to.
 * The parameter "%entity" carries an HttpEntity that is sent as the raw body.
 */
public class BaseApiClient {
    /** 0 GET, 1 POST */
    public int requestMethod;
    /**
     * Used to encode the form, to name its charset and to decode the reply.
     */
    public String encoding = "UTF-8";

    private final Map<String, Object> params = new HashMap<String, Object>();
    private final Map<String, String> headers = new HashMap<String, String>();

    public Object putParam(String name, Object value) {
        // A repeated name replaces the earlier value.
        params.put(name, value);
        return this;
    }

    public BaseApiClient header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Map<String, Object> getParams() {
        // Returns the live map, which the transport reads when it sends.
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Called on the main thread with the converted response body (null when there is none).
     */
    public void handleResponse(String url, Object content, ResponseStatus status) {
    }
}
