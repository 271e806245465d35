/*
 * Finishes a logout API call. Any success response clears the local session and calls onLogout,
 * even when the result codes are non-zero or parsing throws. On error, only a network failure goes
 * to callback.onError, and in that case the session is left intact. Every other error is logged
 * and treated as a completed logout.
 */
package com.pridalio.android.paycologin.auth;

import com.pridalio.android.paycologin.ApiError;
import com.pridalio.android.paycologin.ErrorCode;
import com.pridalio.android.paycologin.LogoutCallback;
import com.pridalio.android.paycologin.api.core.ApiJsonCallback;
import com.pridalio.android.paycologin.api.core.ApiResponse;
import com.pridalio.android.paycologin.helper.LogUtils;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.response.AuthResponse;

import org.json.JSONObject;

/**
 * Handles logout session and local states upon certain types of responses.
 *
 */
final class LogoutApiCallback extends ApiJsonCallback {

    final AuthSession session;
    final LogoutCallback callback;

    LogoutApiCallback(AuthSession session, LogoutCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(ApiResponse apiResponse) {
        try {
            AuthResponse response = new AuthResponse(apiResponse.json);
            // A non-zero result code or loginStatus is only logged. The session is still cleared
            // below, so a failed server-side logout does not leave the user signed in locally.
            if (!response.code.equals("0")
                || !response.data.loginStatus.equals("0")) {
                LogUtils.log(AuthSession.TAG, apiResponse.json, "MemberApi.setOnetimeCodeByToken() API call not success:"
                    + "clientId=" + AuthConfigs.getClientId()
                    + "|response=");
            }

            AuthSession.clearSession();
            callback.onLogout();
        } catch (Exception e) {
            Logger.errorWithThrowable(AuthSession.TAG, e.getMessage(), e);
            AuthSession.clearSession();
            callback.onLogout();
        }
    }

    @Override
    public final void onError(JSONObject json, ApiError error) {
        // Compares by the numeric errorCode rather than by enum identity.
        if (error.errorCode == ErrorCode.ERROR_NETWORK.errorCode) {
            callback.onError(error);
        } else {
            LogUtils.log(AuthSession.TAG, json, "AuthApi.logout() API call onFailure():");
            AuthSession.clearSession();
            callback.onLogout();
        }
    }
}
