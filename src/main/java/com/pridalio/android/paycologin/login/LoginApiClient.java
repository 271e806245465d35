/*
 * Sends JSON and plain-string requests through BaseApiClient.request. Before sending, it tags the
 * callback with a request method code and UTF-8 encoding, and for JSON calls also with the calling
 * activity. In test mode each request is first logged through Logger.debug: the URL with its query
 * parameters, and for JSON calls also each header.
 */
package com.pridalio.android.paycologin.login;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.paycologin.api.core.ApiJsonCallback;
import com.pridalio.android.paycologin.api.core.ApiStringCallback;
import com.pridalio.android.paycologin.auth.AuthConfigs;
import com.pridalio.android.paycologin.http.client.BaseApiClient;
import com.pridalio.android.paycologin.log.Logger;

import java.util.Map;

import org.json.JSONObject;

public class LoginApiClient extends BaseApiClient<LoginApiClient> {
    private static final String TAG = "b";
    private final int errorCode = -100;

    public LoginApiClient(Context context) {
        super(context);
    }

    public final void requestJson(String url, ApiJsonCallback jsonCallback, Activity activity) {
        // The activity is attached only when both it and the callback are non-null, since
        // instanceof is false for null.
        if (activity != null & jsonCallback instanceof ApiJsonCallback) {
            jsonCallback.activity = activity;
        }
        // JSON requests set method code 1 and string requests set code 0, before request is
        // called.
        jsonCallback.requestMethod = 1;
        if (jsonCallback != null) {
            jsonCallback.encoding = "UTF-8";
        }
        if (AuthConfigs.isTestMode()) {
            // Example: url "u" with params {a=1, b=2} logs "api: u?a=1&b=2&". The order follows
            // the map's key set, the trailing '&' is kept, and '?' is appended even with no
            // params.
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append(url);
            logBuilder.append("?");
            Map<String, Object> map = jsonCallback.getParams();
            if (map != null) {
                for (String key : map.keySet()) {
                    logBuilder.append(key);
                    logBuilder.append("=");
                    logBuilder.append(map.get(key));
                    logBuilder.append("&");
                }
            }
            Logger.debug(TAG, String.format("api: %s", logBuilder.toString()));
            Map<String, String> header = jsonCallback.getHeaders();
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    String headerKey = entry.getKey();
                    String headerValue = entry.getValue();
                    Logger.debug(TAG, String.format("api header %s:%s", headerKey, headerValue));
                }
            }
        }
        // The class argument picks the response type: JSONObject here, String in requestString.
        request(url, JSONObject.class, jsonCallback);
    }

    public final void requestString(String url, ApiStringCallback stringCallback) {
        if (AuthConfigs.isTestMode()) {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append(url);
            logBuilder.append("?");
            // String requests log only the URL and parameters, not the headers.
            Map<String, Object> map = stringCallback.getParams();
            if (map != null) {
                for (String key : map.keySet()) {
                    logBuilder.append(key);
                    logBuilder.append("=");
                    logBuilder.append(map.get(key));
                    logBuilder.append("&");
                }
            }
            Logger.debug(TAG, String.format("api: %s", logBuilder.toString()));
        }
        stringCallback.requestMethod = 0;
        if (stringCallback != null) {
            stringCallback.encoding = "UTF-8";
        }
        request(url, String.class, stringCallback);
    }
}
