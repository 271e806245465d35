/*
 * Base callback for requests whose response is plain text. It filters parameters, lets the base
 * class handle the response, logs it in debug mode and picks onSuccess or onError.
 */
package com.pridalio.android.paycologin.api.core;

import com.pridalio.android.paycologin.auth.AuthConfigs;
import com.pridalio.android.paycologin.helper.StringUtils;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.net.ajax.callback.BaseApiClient;
import com.pridalio.android.paycologin.net.ajax.callback.ResponseStatus;

/**
 * Api 문자열 응답에 대한 콜백
 */
public abstract class ApiStringCallback extends BaseApiClient {
	private static final String TAG = "com.pridalio.android.paycologin.a.a.b";
    public static boolean DEBUG = AuthConfigs.isTestMode();

    @Override
    public final Object putParam(String name, Object value) {
        if (value == null) {
            return this;
        }

        // Null values and strings StringUtils.isEmpty reports as empty are ignored and the
        // callback returned unchanged.
        if (value instanceof String) {
            if (StringUtils.isEmpty(value.toString())) {
                return this;
            }
        }

        super.putParam(name, value);
        return this;
    }

    @Override
    public final void handleResponse(String url, Object content, ResponseStatus response) {
    	// Content must be a String or null; any other type makes this cast throw.
    	String contentString = (String) content;
        super.handleResponse(url, contentString, response);

        if (DEBUG && contentString != null) {
            String json = contentString;
            // Same 3000-character chunking as ApiJsonCallback, so a 6500-character body logs 3000,
            // 3000 and 500.
            if (json.length() > 3000) {
            	Logger.debug(TAG, "--------------------------------------------------------------");
                while (json.length() > 3000) {
                    String logContent = json.substring(0, 3000);
                    Logger.debug(TAG, logContent);
                    json = json.substring(3000);
                }
                Logger.debug(TAG, json);
                Logger.debug(TAG, "--------------------------------------------------------------");
            } else {
            	Logger.debug(TAG, json);
            }
        }

        // Unlike ApiJsonCallback there is no network error case: any status other than 200,
        // including -101, goes to onError with the raw content.
        if (response.code == 200) {
            onSuccess(contentString);
        } else {
            onError(contentString);
        }
    }

    /**
     * API 호출 성공 시 호출
     */
    public abstract void onSuccess(String content);

    /**
     * API 호출 실패 시 호출
     */
    public abstract void onError(String content);
}
