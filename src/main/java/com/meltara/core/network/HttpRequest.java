/*
 * Sends one POST through Volley with a UTF-8 JSON string body and turns the reply into a typed
 * object with Gson. The constructor wraps every Volley failure in RequestError before it reaches
 * the caller's ErrorListener. parseNetworkResponse runs on Volley's worker thread, and
 * deliverResponse then passes the parsed object to exactly one of three SuccessListener callbacks,
 * followed by onSuccessFinish.
 */
package com.meltara.core.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.meltara.model.BaseResponse;
import com.meltara.settings.ActionState;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a JSON body and parses the JSON reply into the given type with Gson. The reply goes to
 * the success listener by its success flag and error code (300500: no workflow).
 */
public class HttpRequest<T> extends Request<T> {

    private final Type type;
    private final String body;
    private final VolleyHelper.SuccessListener successListener;

    public HttpRequest(String url, Type type, String body, VolleyHelper.SuccessListener successListener,
                       final VolleyHelper.ErrorListener errorListener) {
        super(Method.POST, url, error -> errorListener.onErrorResponse(new RequestError(error)));
        this.type = type;
        this.body = body;
        this.successListener = successListener;
        // The timeout is read in milliseconds from networkTimeout. With zero retries a timeout
        // fails the request at once, so the backoff multiplier of 1 never takes effect.
        setRetryPolicy(new DefaultRetryPolicy(ActionState.AccuracyConfig.networkTimeout, 0, 1f));
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The reply is decoded as UTF-8 whatever charset the server declares. The reply's cache
        // headers are kept for Volley's cache.
        T result = new Gson().fromJson(new String(response.data, StandardCharsets.UTF_8), type);
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        // The cast requires T to be BaseResponse or a subclass; any other type makes delivery
        // throw ClassCastException.
        BaseResponse reply = (BaseResponse) response;
        if (reply.success) {
            successListener.onSuccessTrue(reply);
        } else if (reply.errorType == 300500) {
            successListener.onSuccessFalseNoWorkflow(reply);
        } else {
            successListener.onSuccessFalse(reply);
        }
        // This runs after whichever branch ran. It is not reached on failure, because failures go
        // to the ErrorListener instead.
        successListener.onSuccessFinish();
    }
}
