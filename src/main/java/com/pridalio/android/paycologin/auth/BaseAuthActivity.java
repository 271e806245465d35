/*
 * Exchanges an authorization code for user tokens, stores the session, and closes the screen with
 * a result code. getAccessToken shows a loading dialog and calls TokenApi. Every outcome either
 * ends the screen through finishWithResult or, for a lost network, leaves it open behind a network
 * dialog. Subclasses choose the success and failure codes they pass in.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.paycologin.ApiError;
import com.pridalio.android.paycologin.ErrorCode;
import com.pridalio.android.paycologin.api.TokenApi;
import com.pridalio.android.paycologin.api.core.ApiJsonCallback;
import com.pridalio.android.paycologin.api.core.ApiResponse;
import com.pridalio.android.paycologin.login.LoginActivity;
import com.pridalio.android.paycologin.helper.AidManager;
import com.pridalio.android.paycologin.helper.LoadingDialogs;
import com.pridalio.android.paycologin.helper.LogUtils;
import com.pridalio.android.paycologin.helper.NetworkUtils;
import com.pridalio.android.paycologin.helper.StringUtils;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.response.UserTokenResult;

import org.json.JSONObject;

public class BaseAuthActivity extends LoginActivity {

    static final String TAG = "b";

    /**
     * Exchanges the authorization code for user tokens and finishes with the result.
     */
    final void getAccessToken(String code, final String extraInfo, final int failResultCode, final int successResultCode,
                              AuthActionType authActionType) {
        // The loading dialog shown here is dismissed on every path below, either by
        // finishWithResult or directly before the failure handling.
        LoadingDialogs.showLoading(this);
        TokenApi.requestAccessToken(this, code, new ApiJsonCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                try {
                    UserTokenResult userTokenResult = new UserTokenResult(apiResponse.json);
                    // An empty access token counts as failure even when the call itself succeeded:
                    // the session is cleared and the failure code is returned.
                    if (StringUtils.isNotEmpty(userTokenResult.accessToken)) {
                        AuthSession.getInstance();
                        // Token, expiry and display id are stored first, then the service extra
                        // taken from the callback URL, all before the result is sent.
                        AuthSession.saveSession(userTokenResult.accessToken, userTokenResult.expiresIn,
                                userTokenResult.displayId);
                        AuthSession.getInstance();
                        AuthSession.setExtraInfo(extraInfo);
                        AidManager.fetchAid(BaseAuthActivity.this);

                        Intent data = new Intent();
                        // Only the refresh token goes back to the caller, under the
                        // "refresh_token" extra; the access token is handed to AuthSession
                        // instead.
                        data.putExtra("refresh_token", userTokenResult.refreshToken);
                        finishWithResult(successResultCode, data);
                        return;
                    }
                    LoadingDialogs.dismissLoading();
                    LogUtils.log(TAG, apiResponse.json, "AuthApi.getUserTokenInfos() API call not success:");
                    clearTokensAndFinish(failResultCode);

                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, e.getMessage(), e);
                    LoadingDialogs.dismissLoading();
                    clearTokensAndFinish(failResultCode);
                }
            }

            @Override
            public void onError(JSONObject json, ApiError error) {
                LoadingDialogs.dismissLoading();
                // A network error while the device has no connection keeps the screen open with a
                // network dialog instead of finishing; every other error clears the session and
                // returns the failure code.
                if (error.errorCode == ErrorCode.ERROR_NETWORK.errorCode
                        && !NetworkUtils.isNetworkConnected(BaseAuthActivity.this)) {
                    NetworkUtils.showNetworkErrorDialog(BaseAuthActivity.this);
                    return;
                }
                LogUtils.log(TAG, json, "AuthApi.getUserTokenInfos() API call onFailure():");
                clearTokensAndFinish(failResultCode);
            }
        });
    }

    /**
     * Clears the stored session before returning the failure code, so a failed exchange does not
     * leave an earlier session in place.
     */
    private void clearTokensAndFinish(int resultCode) {
        AuthSession.getInstance();
        AuthSession.clearSession();
        finishWithResult(resultCode, null);
    }

    /**
     * 로딩 프로그래스의 노출 여부와 관계 없이 종료한다. {@link #finish()} 대신 호출되어야 한다.
     * @param resultCode Result code to return
     * @param data Data to return
     */
    public final void finishWithResult(int resultCode, Intent data) {
        LoadingDialogs.dismissLoading();
        setResult(resultCode, data);
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here also covers screens closed without finishWithResult, such as by the
        // system or by a direct finish().
        LoadingDialogs.dismissLoading();
    }
}
