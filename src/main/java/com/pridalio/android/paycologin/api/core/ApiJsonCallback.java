/*
 * Base callback for requests whose response is JSON. It drops empty parameters before they reach
 * BaseApiClient, lets the base class handle the response first, prints the body in debug mode,
 * then maps the HTTP status to onSuccess or onError.
 */
package com.pridalio.android.paycologin.api.core;

import android.app.Activity;

import com.pridalio.android.paycologin.ApiError;
import com.pridalio.android.paycologin.ErrorCode;
import com.pridalio.android.paycologin.ResourceIds;
import com.pridalio.android.paycologin.auth.AuthConfigs;
import com.pridalio.android.paycologin.helper.LocaleUtils;
import com.pridalio.android.paycologin.helper.StringUtils;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.net.ajax.callback.BaseApiClient;
import com.pridalio.android.paycologin.net.ajax.callback.ResponseStatus;

import org.json.JSONObject;

/**
 * JSON 응답에 대한 Api Client Callback
 */
public abstract class ApiJsonCallback extends BaseApiClient {
    private static final String TAG = "com.pridalio.android.paycologin.a.a.a";
    /**
     * Read once when the class loads, so changing test mode afterwards does not affect logging
     * unless this field is set directly.
     */
    public static boolean DEBUG = AuthConfigs.isTestMode();

    /**
     * Api 호출 시 담당 Activity 정보
     */
    public Activity activity;

    /**
     * Routes base-class puts through addParam so both entry points apply the same null and empty
     * filtering.
     */
    @Override
    public final Object putParam(String name, Object value) {
        return addParam(name, value);
    }

    /**
     * 파라미터를 추가한다.
     */
    public final ApiJsonCallback addParam(String key, Object value) {
        if (value == null) {
            return this;
        }

        // Only strings are checked for emptiness; other values such as a StringEntity always pass
        // through.
        if (value instanceof String) {
            if (StringUtils.isEmpty(value.toString())) {
                return this;
            }
        }

        super.putParam(key, value);
        return this;
    }

    @Override
    public final void handleResponse(String url, Object content, ResponseStatus response) {
        // Content must be a JSONObject or null; any other type makes this cast throw.
        JSONObject contentJson = (JSONObject) content;
        super.handleResponse(url, contentJson, response);

        if (DEBUG && contentJson != null) {
            String json = contentJson.toString();
            // Long bodies are split into 3000-character pieces; a 7000-character body logs 3000,
            // 3000 and 1000 between two separator lines, while exactly 3000 logs as one line.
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

        if (response.code == 200) {
            onSuccess(new ApiResponse(contentJson));
        } else if (response.code == -101) { // 네트워크 오류 상태 코드
            onError(contentJson, new ApiError(ErrorCode.ERROR_NETWORK));
        } else {
            ApiError apiError = new ApiError();

            // The localized failure text is only available when a caller set activity.
            if (this.activity != null) {
                String errorMsg = LocaleUtils.getLocalizedString(this.activity,
                        AuthConfigs.getServiceLocale(),
                        ResourceIds.StringIds.com_pridalio_android_paycologin_auth_fail_msg);
                apiError.displayMessage = errorMsg;
            }

            onError(contentJson, apiError);
        }
    }

    /**
     * API 호출 성공 시 호출
     */
    public abstract void onSuccess(ApiResponse response);

    /**
     * API 호출 실패 시 호출
     */
    public abstract void onError(JSONObject contentJson, ApiError error);
}
