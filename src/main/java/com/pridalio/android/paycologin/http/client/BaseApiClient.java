/*
 * Performs one HTTP exchange per request call on a new thread with HttpURLConnection and posts the
 * outcome to the main looper. The callback object supplies the headers, the method flag, the form
 * parameters or a raw HttpEntity, and the charset used both to encode the body and to decode the
 * reply. The same object then receives handleResponse with the body, converted according to the
 * type argument, and a ResponseStatus holding the HTTP code.
 */
package com.pridalio.android.paycologin.http.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.paycologin.net.ajax.callback.ResponseStatus;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP transport: sends a request on a worker thread and hands the response, converted to the
 * requested type (JSONObject or String), to the request's callback on the main thread.
 */
public class BaseApiClient<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseApiClient(Context context) {
    }

    public <K> void request(final String url, final Class<K> type,
                            final com.pridalio.android.paycologin.net.ajax.callback.BaseApiClient callback) {
        // Each call gets a new thread, so calls run concurrently and their callbacks may arrive in
        // any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseStatus status = new ResponseStatus();
                String body = null;
                try {
                    body = send(url, callback, status);
                } catch (IOException e) {
                    // Any I/O failure, including a failed connect, leaves body null and sets the
                    // code to -101, overwriting any code send had already stored.
                    status.code = -101;
                }
                Object content = body;
                // Only JSONObject triggers conversion. Any other type gets the raw string, or null
                // when nothing was read.
                if (type == JSONObject.class) {
                    try {
                        content = new JSONObject(body);
                    } catch (Exception e) {
                        // A null body and malformed JSON both give null content while status keeps
                        // the HTTP code; for example, a 500 with an HTML page arrives as null with
                        // code 500.
                        content = null;
                    }
                }
                final Object result = content;
                // Delivery is posted to the main thread, so handleResponse may touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.handleResponse(url, result, status);
                    }
                });
            }
        }).start();
    }

    private static String send(String url, com.pridalio.android.paycologin.net.ajax.callback.BaseApiClient callback,
                               ResponseStatus status) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : callback.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Any value other than 1 sends the connection's default method, GET, with no body.
        if (callback.requestMethod == 1) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // When "%entity" holds an HttpEntity, the other parameters are not sent and no
            // Content-Type is added here.
            Object entity = callback.getParams().get("%entity");
            byte[] form = null;
            if (!(entity instanceof HttpEntity)) {
                StringBuilder builder = new StringBuilder();
                // A "%entity" value that is not an HttpEntity is encoded like any other parameter.
                // Parameters follow HashMap order, and each key and value is URL-encoded; for
                // example, name "a b" and x 1 give name=a+b&x=1 in some order.
                for (Map.Entry<String, Object> param : callback.getParams().entrySet()) {
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    builder.append(URLEncoder.encode(param.getKey(), callback.encoding)).append('=')
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), callback.encoding));
                }
                form = builder.toString().getBytes(callback.encoding);
                // A Content-Type header set on the callback takes precedence over the form
                // default.
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=" + callback.encoding);
                }
            }
            OutputStream out = connection.getOutputStream();
            if (form != null) {
                out.write(form);
            } else {
                ((HttpEntity) entity).writeTo(out);
            }
            out.close();
        }
        status.code = connection.getResponseCode();
        // Codes of 400 and above read the error stream, so the server's error body still reaches
        // the callback.
        InputStream in = status.code < 400 ? connection.getInputStream() : connection.getErrorStream();
        // getErrorStream may give null when there is no body; the callback then gets null content
        // with the code already set.
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded with the callback's encoding regardless of the charset the response
        // declares.
        return bytes.toString(callback.encoding);
    }
}
