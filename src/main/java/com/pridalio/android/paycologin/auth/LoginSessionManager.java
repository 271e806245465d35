/*
 * Runs an Android login flow and reports its outcome to a LoginListener. startLogin launches an
 * external login app with startActivityForResult when one handles the login action, and otherwise
 * opens the in-SDK login screen. handleActivityResult then routes each returned request and result
 * code to cancel, failure, one-time-code exchange, consent or environment-mismatch handling. A
 * one-time code is exchanged for a token through LoginApi, after the third-party consent flag is
 * read from PreferenceStore or fetched once from the server and cached. A "430" reply diverts to
 * an agreement screen, whose result comes back through handleActivityResult and repeats the token
 * request. Each finished flow ends in finishLogin, onLoginResult or cancelLogin, which call the
 * listener and clear the static mCurrentActivity, so startLogin must run first on the same
 * instance.
 */
package com.pridalio.android.paycologin.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridalio.android.paycologin.ApiError;
import com.pridalio.android.paycologin.ErrorCode;
import com.pridalio.android.paycologin.LoginListener;
import com.pridalio.android.paycologin.LoginResult;
import com.pridalio.android.paycologin.LogoutCallback;
import com.pridalio.android.paycologin.ResourceIds.StringIds;
import com.pridalio.android.paycologin.SessionCallback;
import com.pridalio.android.paycologin.api.LoginApi;
import com.pridalio.android.paycologin.api.TokenApi;
import com.pridalio.android.paycologin.api.core.ApiJsonCallback;
import com.pridalio.android.paycologin.api.core.ApiResponse;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.thirdparty.ThirdPartyYnResult;
import com.pridalio.android.paycologin.agreement.ProvisionTokenInfo;
import com.pridalio.android.paycologin.agreement.AgreementResult;
import com.pridalio.android.paycologin.agreement.AgreementToken;
import com.pridalio.android.paycologin.storage.PreferenceStore;
import com.pridalio.android.paycologin.helper.AidManager;
import com.pridalio.android.paycologin.helper.DeviceInfo;
import com.pridalio.android.paycologin.helper.JsonUtils;
import com.pridalio.android.paycologin.helper.LoadingDialogs;
import com.pridalio.android.paycologin.helper.LocaleUtils;
import com.pridalio.android.paycologin.helper.LogUtils;
import com.pridalio.android.paycologin.helper.StringUtils;
import com.pridalio.android.paycologin.helper.ValidationUtils;
import com.pridalio.android.paycologin.widget.AlertDialogBuilder;

import org.json.JSONObject;

/**
 * Mixes static state, namely the current Activity and session callback shared by every instance,
 * with per-instance state in listenerHolder. The static getters and logout work on the AuthSession
 * singleton and do not need startLogin.
 */
public class LoginSessionManager {

    /**
     * Set by startLogin and read by every API call, loading dialog, error message and zone dialog
     * that follows. Each terminal path sets it back to null, so code that runs after a flow has
     * ended sees null.
     */
    private static Activity mCurrentActivity;


    /**
     * PAYCO Login 성공/실패를 처리하는 콜백
     */
    private static SessionCallback sessionCallback;

    /**
     * Log tag for Logger and LogUtils calls in the login path; logout logs under AuthSession.TAG
     * instead.
     */
    final static String TAG = "i";

    /**
     * 콜백 설정
     */
    public static void setSessionCallback(SessionCallback callback) {
        // The field is static, so a later call replaces the callback for every instance.
        sessionCallback = callback;
    }

    /**
     * 현재 Activity 반환
     */
    public static Activity getCurrentActivity() {
        // Returns null before startLogin and after any flow has finished, because those paths
        // reset the field.
        return mCurrentActivity;
    }


    /**
     * Carries the listener of the login in progress. startLogin must have set listener before any
     * of cancelLogin, finishLogin or onLoginResult runs, because they call it directly.
     */
    public final class ListenerHolder {

        LoginListener listener = null;
        LogoutCallback logoutCallback = null;
    }

    /**
     * One holder per instance, unlike the static Activity, so a result must be handled by the
     * instance that started the login to reach that login's listener.
     */
    public ListenerHolder listenerHolder = new ListenerHolder();

    /**
     * Handles RESULT_CANCELED from every screen. It reports the cancel and ends the flow by
     * dropping the Activity, and leaves the stored session untouched.
     */
    private void cancelLogin() {
        listenerHolder.listener.onCancel();
        mCurrentActivity = null;
    }

    /**
     * Hands out the stored token only while AuthSession reports a valid session. Otherwise it
     * returns an empty string, so callers can test for emptiness instead of checking validity
     * themselves.
     */
    public static String getAccessToken() {

        String token = "";

        if(AuthSession.getInstance().isSessionValid()) {
            token = AuthSession.getInstance().getAccessToken();
        } else {
            token = "";
        }

        return token;
    }

    /**
     * Same validity gate as getAccessToken: the member id comes from AuthSession only for a valid
     * session, and an empty string is returned otherwise.
     */
    public static String getMemberId() {

        String memberId = "";

        if(AuthSession.getInstance().isSessionValid()) {
            memberId = AuthSession.getInstance().getId();
        } else {
            memberId = "";
        }

        return memberId;
    }


    /**
     * Create error
     *
     * @param resId Resource id
     * @return ApiError
     */
    private static ApiError createError(final Activity context, final int resId) {
        // The message is looked up for the service locale configured in AuthConfigs and wrapped in
        // an ApiError for listener.onError.
        return new ApiError(LocaleUtils.getLocalizedString(context, AuthConfigs.getServiceLocale(), resId));
    }

    /**
     * Request third party flag
     *
     * @param callback Callback
     */
    private static void startAuthCall(final ApiJsonCallback callback) {
        // Asks the server whether third-party consent applies to this service and client, and the
        // callback's JSON is parsed with ThirdPartyYnResult. It passes mCurrentActivity, so it
        // only makes sense while a flow is active.
        LoginApi.requestThirdPartyYn(mCurrentActivity, AuthConfigs.getServiceId(), AuthConfigs.getClientId(),
                callback);
    }

    /**
     * ZONE 차단 에러 시 종료 안내를 위한 종료 팝업 노출
     * @param requestCode
     * @param data
     * @param onClickListener
     */
    private static void showZoneErrorDialog(RequestCode requestCode, Intent data, DialogInterface.OnClickListener onClickListener) {
        // With no result Intent there is no returned environment to report, so no dialog appears
        // and the click listener never runs.
        if (data == null) {
            return;
        }
        if(mCurrentActivity == null) {
            return;
        }

        Activity activity = mCurrentActivity;
        // The environment the other app reports back is compared in the message with the
        // environment this app asked for via AuthConfigs.
        String currentEnv = data.getStringExtra("paycoIdEnvType");
        String requestEnv = AuthConfigs.getEnvironment().name();
        String appName = AuthConfigs.getDefaultTitle();

        String message = "";

        // This localized confirm string becomes the positive button label, not a dialog title.
        String title = LocaleUtils.getLocalizedString(activity,
                AuthConfigs.getServiceLocale(), StringIds.com_pridalio_android_paycologin_confirm);

        // Only ONETIME and JOIN have a message. Each formats the app name, the returned
        // environment and the requested environment in that order, and any other request code
        // returns without a dialog.
        if (RequestCode.ONETIME == requestCode) {
            message = String.format(LocaleUtils.getLocalizedString(activity,
                    AuthConfigs.getServiceLocale(), StringIds.com_pridalio_android_paycologin_server_login_zone_error_msg), appName, currentEnv, requestEnv);
        } else if (RequestCode.JOIN == requestCode) {
            message = String.format(LocaleUtils.getLocalizedString(activity,
                    AuthConfigs.getServiceLocale(), StringIds.com_pridalio_android_paycologin_server_join_zone_error_msg), appName, currentEnv, requestEnv);
        } else {
            return;
        }

        // The positive button runs the caller's listener, which in the shown callers reopens the
        // in-SDK login or join screen and then clears the Activity.
        new AlertDialogBuilder(activity)
                .setMessageText(message)
                .setPositiveButton(title, onClickListener)
                .create()
                .show();
    }


    /**
     * Logout
     *
     * @param logoutCallback 로그아웃 결과를 전달받기 위한 콜백
     */
    public static void logout(final LogoutCallback logoutCallback) {
        // Logout needs the client id, secret key and current access token. If any of them is
        // empty, the server call is skipped, the local session is dropped and onLogout is called
        // at once on the calling thread.
        AuthSession authSession = AuthSession.getInstance();
        if (StringUtils.isEmpty(AuthConfigs.getClientId())
                || StringUtils.isEmpty(AuthConfigs.getSecretKey())
                || StringUtils.isEmpty(authSession.getAccessToken())) {
            //로그아웃에 필요한 파라미터 유실 시 에러/내부 세션 폐기
            Logger.error(AuthSession.TAG,
                    "[doLogoutByApi()]AuthApi.logout() API params blank error:"
                            + "clientId=" + (StringUtils.isEmpty(AuthConfigs.getClientId()) ? "blank" : AuthConfigs.getClientId())
                            + "|clientSecret=" + (StringUtils.isEmpty(AuthConfigs.getSecretKey()) ? "blank" : "not blank")
                            + "|accessToken=" + (StringUtils.isEmpty(authSession.getAccessToken()) ? "blank" : "not blank"));

            authSession.clearSession();
            // In this early path onLogout is called on the argument directly, so logoutCallback
            // must be non-null here.
            logoutCallback.onLogout();

            return;
        }


        // Create API callback
        ApiJsonCallback callback = new ApiJsonCallback() {
            @Override
            public void onSuccess(final ApiResponse response) {
                // Process response
                try {
                    AuthSession.getInstance().clearSession();
                } catch (Exception ex) {
                    Logger.info(AuthSession.TAG, "[doLogoutByApi()]AuthApi.logout() API onSuccess() error:" + ex.getMessage());
                } finally {
                    if (logoutCallback != null) {
                        logoutCallback.onLogout();
                    }
                }
            }

            @Override
            public void onError(final JSONObject json, final ApiError error) {
                // Show log in failure and clear access token
                try {
                    AuthSession.getInstance().clearSession();
                } catch (Exception ex) {
                    Logger.info(AuthSession.TAG, "[doLogoutByApi()]AuthApi.logout() API onFailure() error:" + ex.getMessage());
                } finally {
                    if (logoutCallback != null) {
                        logoutCallback.onLogout();
                    }
                }
            }
        };

        // Make log out API call
        TokenApi.requestLogout(
                AuthConfigs.getClientId(), AuthConfigs.getSecretKey(),
                AuthSession.getInstance().getAccessToken(), callback
        );
    }

    /**
     * 아이디 발급 id 로 Token 요청 처리
     * 
     * @param provisionTokenInfo 로그인 정보
     * @param isThirdParty 서드파티 동의 상태
     */
    private  void requestTokenByOnetimeCode(final ProvisionTokenInfo provisionTokenInfo, final boolean isThirdParty) {
        // Show loading indicator
        LoadingDialogs.showLoading(mCurrentActivity);

        // Make log in API call
        LoginApi.requestTokenByOnetimeCode(
                mCurrentActivity, AuthConfigs.getServiceId(), AuthConfigs.getClientId(),
                provisionTokenInfo.onetimeCode, isThirdParty, new ApiJsonCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        try {
                            // Success needs all three: isSuccess, a token object and a non-empty
                            // access token. Any other reply, or an exception while parsing, goes
                            // to finishLogin(false), which also clears the session.
                            AgreementResult result = new AgreementResult(response.json);

                            AgreementToken tokenInfo = result.token;

                            if(result.isSuccess() && tokenInfo != null && StringUtils.isNotEmpty(tokenInfo.accessToken)) {

                                AuthSession.getInstance().saveSession(
                                        tokenInfo.accessToken, tokenInfo.expiresIn, tokenInfo.displayId
                                );

                                // This is the after-consent path, so the extra info carried in
                                // ProvisionTokenInfo is kept. The direct path in
                                // loginWithOnetimeCode stores an empty string instead, and
                                // finishLogin parses whichever value is stored into the result
                                // map.
                                AuthSession.getInstance().setExtraInfo(provisionTokenInfo.extraInfo);

                                // 유입정보 수집 호출
                                AidManager.fetchAid(mCurrentActivity);

                                // Notify to login success
                                finishLogin(true, tokenInfo.refreshToken);
                            } else {

                                LogUtils.log(TAG, response.json,
                                        "MemberApi.getTokenByOnetimeCode() API call not success:");

                                // Show log in failure and clear access token
                                finishLogin(false, null);
                            }
                        } catch (Exception ex) {
                            Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
                            finishLogin(false, null);
                        }
                    }

                    @Override
                    public void onError(JSONObject json, ApiError error) {
                        // The spinner is dismissed first. For a network error code with the device
                        // offline, only the network dialog is shown and the listener gets no
                        // callback, so mCurrentActivity stays set.
                        LoadingDialogs.dismissLoading();
                        if (error.errorCode == ErrorCode.ERROR_NETWORK.errorCode) {
                            // Check network state and show dialog
                            if (!ValidationUtils.checkNetwork(mCurrentActivity)) {
                                ValidationUtils.showNetworkError(mCurrentActivity);
                                return;
                            }
                        }
                        // Every other error, including a network error code while the device
                        // reports connectivity, ends as a login failure.
                        LogUtils.log(TAG, json,
                                "MemberApi.getTokenByOnetimeCode() API call onFailure():");

                        // Show failure
                        finishLogin(false, null);
                    }
                }
        );
    }

    /**
     * 발급된 ID 페이코 쪽에서 사용자 동의 여부 확인 후 token 이 필요한지 서버로 요청
     * 
     * @param onetimeCode onetimeCode
     * @param serviceProviderCode serviceProviderCode
     * @param id id
     * @param clientId clientId
     * @param clientPackageName clientPackageNname
     * @param appName appName
     */
    private void requestThirdPartyAndLogin(final String onetimeCode, final String serviceProviderCode, final String id,
                                             final String clientId, final String clientPackageName, final String appName) {

        // The consent flag is cached under "third_party". A null value means it has never been
        // fetched, so the server is asked once and every later login reuses the stored boolean
        // without a request.
        final PreferenceStore pref = PreferenceStore.getInstance();

        Boolean thirdPartyYn = pref.getBoolean("third_party");

        if(thirdPartyYn == null) {

            ApiJsonCallback callback = new ApiJsonCallback() {
                @Override
                public void onSuccess(final ApiResponse response) {

                    try {
                        // Process response
                        final ThirdPartyYnResult result = new ThirdPartyYnResult(response.json);
                        // Only "Y" and "N" are accepted and mapped to true and false before
                        // continuing. Any other value, including a missing one, fails the login
                        // and nothing is cached.
                        if("Y".equals(result.thirdPartyYn)) {
                            pref.put("third_party", true);
                            loginWithOnetimeCode(onetimeCode, id, clientId, clientPackageName, appName, true);
                        } else if("N".equals(result.thirdPartyYn)) {
                            pref.put("third_party", false);
                            loginWithOnetimeCode(onetimeCode, id, clientId, clientPackageName, appName, false);
                        } else {

                            LogUtils.log(TAG, response.json,
                                    "MemberApi.getThirdPartyYn() API call not success:");

                            finishLogin(false, null);
                        }
                    } catch (Exception ex) {
                        LogUtils.log(TAG, response.json,
                                "MemberApi.getThirdPartyYn() API call not success:");

                        finishLogin(false, null);
                    }
                }

                @Override
                public void onError(final JSONObject json, final ApiError error) {
                    LogUtils.log(TAG, json,
                            "MemberApi.getThirdPartyYn() API call not success:");

                    finishLogin(false, null);
                }
            };

            // Asynchronous: the login continues from the callback above, not after this line.
            startAuthCall(callback);
        } else {
            // The cached flag is used directly, so the consent request is skipped.
            loginWithOnetimeCode(onetimeCode, id, clientId, clientPackageName, appName, thirdPartyYn.booleanValue());
        }
    }

    /**
     * 아이디로 서버로 부터 token 을 발급 받는다.
     * 
     * @param onetimeCode
     *            페이코에서 발급한 ID
     * @param id
     *            파라미터를 검증하기 위해 요청
     * @param clientId
     *            파라미터를 검증하기 위해 요청
     * @param clientPackageName
     *            파라미터를 검증하기 위해 요청
     * @param appName
     *            파라미터를 검증하기 위해 요청
     * @param isThirdParty 서드파티 연동 동의 여부
     */
    private void loginWithOnetimeCode(final String onetimeCode, final String id,
                                        final String clientId, final String clientPackageName,  final String appName, final boolean isThirdParty) {
        // Show loading indicator
        LoadingDialogs.showLoading(mCurrentActivity);

        // 파라미터 검증
        if(StringUtils.isEmpty(id)
                || !AuthConfigs.getClientId().equals(clientId)
                || !clientPackageName.equals(DeviceInfo.getAppPackageName())
                || !appName.equals(AuthConfigs.getDefaultTitle())) {

            // The id must be non-empty, and the client id, package name and app name returned by
            // the other app must equal this app's own configured values. Any mismatch fails the
            // login before a token request is made, for example when the returned appName differs
            // from AuthConfigs.getDefaultTitle().
            Logger.error(TAG, "getTokenByOnetimeCode() call:params is invalid");

            // Show failure
            finishLogin(false, null);
            return;
        }

        // The same one-time code is exchanged here. The consent flag decides what the server
        // checks and, on a 430 reply, which token is passed to the agreement screen.
        LoginApi.requestTokenByOnetimeCode(mCurrentActivity,
                AuthConfigs.getServiceId(), AuthConfigs.getClientId(), onetimeCode, isThirdParty, new ApiJsonCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        try {
                            AgreementResult result = new AgreementResult(response.json);

                            AgreementToken tokenInfo = result.token;

                            if(result.isSuccess() && tokenInfo != null && StringUtils.isNotEmpty(tokenInfo.accessToken)) {

                                AuthSession.getInstance().saveSession(
                                        tokenInfo.accessToken, tokenInfo.expiresIn, tokenInfo.displayId
                                );
                                // The direct path has no extra info, so an empty string is stored
                                // and finishLogin builds its extraInfo map from that.
                                AuthSession.getInstance().setExtraInfo("");

                                // 유입정보 수집 호출
                                AidManager.fetchAid(mCurrentActivity);

                                // Notify to login success
                                finishLogin(true, tokenInfo.refreshToken);
                            } else {

                                // The flow is not finished here: the listener is not called and
                                // mCurrentActivity stays set, because the agreement screen's
                                // result re-enters handleActivityResult under the AGREEMENT
                                // request code.
                                if(result.returnCode.equals("430")) {      // 사용자 동의 필요

                                    LoadingDialogs.dismissLoading();

                                    // 페이코 쪽 동의 화면 연결을 위한 데이터를 가져온다.
                                    ProvisionTokenInfo provisionTokenInfo = new ProvisionTokenInfo();
                                    // The id and the same one-time code travel with the agreement
                                    // screen and come back serialized in its result Intent, so
                                    // requestTokenByOnetimeCode can repeat the exchange after
                                    // consent.
                                    provisionTokenInfo.id = id;
                                    provisionTokenInfo.onetimeCode = onetimeCode;

                                    // Which provision token is sent to the agreement screen
                                    // depends on the third-party consent state: provisionToken
                                    // when it is true, termsToken when it is false.
                                    if(isThirdParty) {
                                        provisionTokenInfo.provisionToken = result.token.provisionToken;
                                    } else {
                                        provisionTokenInfo.provisionToken = result.token.termsToken;
                                    }

                                    // 페이코 데이터 전송, 동의 화면 연결
                                    AuthActivityLauncher.startAgreement(mCurrentActivity, provisionTokenInfo);
                                } else {
                                    LogUtils.log(TAG, response.json,
                                            "MemberApi.getTokenByOnetimeCode() API call not success:");

                                    // Show log in failure and clear access token
                                    finishLogin(false, null);
                                }
                            }
                        } catch (Exception ex) {
                            Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
                            finishLogin(false, null);
                        }
                    }

                    @Override
                    public void onError(JSONObject json, ApiError error) {
                        // Same offline handling as in requestTokenByOnetimeCode: only a network
                        // dialog is shown and the listener is not called.
                        LoadingDialogs.dismissLoading();
                        if (error.errorCode == ErrorCode.ERROR_NETWORK.errorCode) {
                            // Check network state and show dialog
                            if (!ValidationUtils.checkNetwork(mCurrentActivity)) {
                                ValidationUtils.showNetworkError(mCurrentActivity);
                                return;
                            }
                        }
                        LogUtils.log(TAG, json,
                                "MemberApi.getTokenByOnetimeCode() API call onFailure():");

                        // Show failure
                        finishLogin(false, null);
                    }
                }
        );
    }

    /**
     * 로그인 성공 여부에 따른 결과 처리
     */
    private void onLoginResult(final boolean success, final Activity activity, final Intent data){

        if (success) {
            // On success the result Intent must be non-null, and only the refresh token is taken
            // from it. The token and expiry are read from AuthSession as it stands when the result
            // arrives.
            final String refreshToken = data.getStringExtra("refresh_token");

            final LoginResult.LoginResultBuilder resultBuilder = new LoginResult.LoginResultBuilder();

            // Extra info is kept in AuthSession as a JSON string and becomes a map in the
            // LoginResult.
            resultBuilder.extraInfo = JsonUtils.parseJsonToMap(AuthSession.getInstance().getExtraInfo());
            resultBuilder.token = AuthSession.getInstance().getAccessToken();
            resultBuilder.tokenExpiry = AuthSession.getInstance().getTokenExpiry();
            resultBuilder.refreshToken = refreshToken;

            final LoginResult result = resultBuilder.build();

            listenerHolder.listener.onSuccess(result);
        } else {
            // Clear access token and show error
            AuthSession.getInstance().clearSession();
            // The session is cleared before the error is reported, and the message uses the
            // Activity passed in, not the stored one.
            listenerHolder.listener.onError(createError(activity, StringIds.com_pridalio_android_paycologin_auth_login_fail_msg));
        }

        // Ends the flow, so getCurrentActivity returns null from here on.
        mCurrentActivity = null;
    }

    /**
     * 로그인 성공 여부에 따른 결과 처리
     */
    final void finishLogin(final boolean success, final String refreshToken) {
        // Hide loading indicator and process result
        LoadingDialogs.dismissLoading();

        // Works like onLoginResult, but the refresh token comes from the token response passed in
        // by the caller. The spinner is dismissed first on both outcomes.
        if (success) {
            final LoginResult.LoginResultBuilder resultBuilder = new LoginResult.LoginResultBuilder();

            resultBuilder.extraInfo = JsonUtils.parseJsonToMap(AuthSession.getInstance().getExtraInfo());
            resultBuilder.token = AuthSession.getInstance().getAccessToken();
            resultBuilder.tokenExpiry = AuthSession.getInstance().getTokenExpiry();
            resultBuilder.refreshToken = refreshToken;

            final LoginResult result = resultBuilder.build();

            listenerHolder.listener.onSuccess(result);
        } else {
            // Clear access token and show error
            AuthSession.getInstance().clearSession();
            // mCurrentActivity is still set at this point because it is cleared only on the line
            // after, so the error message can be resolved.
            listenerHolder.listener.onError(createError(mCurrentActivity, StringIds.com_pridalio_android_paycologin_auth_login_fail_msg));
        }

        mCurrentActivity = null;
    }


    /**
     * Records the Activity and listener that every later step relies on, then starts either the
     * external app login or the in-SDK screen.
     */
    public final void startLogin(final Activity context, LoginListener listener) {

        // Stored before the null check, and a null context is only logged while the method carries
        // on.
        mCurrentActivity = context;
        if (context == null) {
            Logger.error(TAG, "You must initialize the PaycoIdManager instance with you current Activity");
        }

        listenerHolder.listener = listener;

        try {
            Intent intent = new Intent();
            // Checks whether some Activity answers the external login action. If one does, the
            // extras identify this app so the other app can echo them back and
            // loginWithOnetimeCode can compare them.
            boolean isPaycoAppLogin =  DeviceInfo.isIntentResolvable(context, "com.nhnent.payapp.action.AUTH_LOGIN");

            if (isPaycoAppLogin) {
                intent.putExtra("serviceProviderCode", AuthConfigs.getServiceId());
                intent.putExtra("clientId", AuthConfigs.getClientId());
                intent.putExtra("clientPackageName", DeviceInfo.getAppPackageName());
                intent.putExtra("appName", AuthConfigs.getDefaultTitle());
                intent.putExtra("paycoLoginSdkVersion", "1.3.4");
                intent.putExtra("langCode", AuthConfigs.getServiceLocale().code);
                // The environment name sent here is what the other app compares against. A
                // mismatch returns ENV_MATCH_FAIL, which leads to the zone dialog.
                intent.putExtra("paycoLoginEnvType", AuthConfigs.getEnvironment().name());

                // Pinning the package and action sends the intent only to that app.
                intent.setPackage("com.nhnent.payapp");
                intent.setAction("com.nhnent.payapp.action.AUTH_LOGIN");
                // Brings an existing instance of the target Activity to the front instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // Uses the same formula handleActivityResult tests, the ONETIME offset plus the
                // fixed base, so the reply is handled in the ONETIME branch.
                int requestCode = RequestCode.ONETIME.offset + 41750;
                mCurrentActivity.startActivityForResult(intent, requestCode);
            } else {
                // No external handler exists, so the in-SDK login screen is opened instead.
                AuthActivityLauncher.startLogin(mCurrentActivity);
            }
        } catch (Exception ex) {
            Logger.errorWithThrowable(TAG, ex.getMessage(), ex);
            // Any exception while building or launching the intent also falls back to the in-SDK
            // screen.
            AuthActivityLauncher.startLogin(mCurrentActivity);
        }
    }

    /**
     * 로그인 api 팝업 처리
     * 
     * @param requestCode
     *            request code
     * @param resultCode
     *            result code
     * @param data
     *            data
     * @return true, processed. false, fail
     */
    public final boolean handleActivityResult(final Activity context, final int requestCode, final int resultCode,
                                         final Intent data) {

        // Each request code is matched either as its enum offset plus a fixed base or as its
        // oldRequestCode, and result codes are matched the same way with a different base or
        // oldResultCode. Pairs that match no branch are ignored.
        try {
            Logger.info(TAG, "PaycoLoginSessionManager onActivityResult():"
                    + "requestCode=" + requestCode + "|resultCode=" + resultCode);

            int code = 0;

            // LOGIN: RESULT_OK is a finished login whose token is already in AuthSession. The fail
            // code reports an error, and any other result code does nothing.
            if(requestCode == RequestCode.LOGIN.offset + 41750
                    || requestCode == RequestCode.LOGIN.oldRequestCode) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    // 사용자 취소
                    cancelLogin();
                } else if(resultCode == Activity.RESULT_OK) {

                    onLoginResult(true, context, data);
                } else {
                    code = ResultCode.LOGIN_FAIL.offset + 49942;
                    if ((resultCode == code )|| (resultCode == ResultCode.LOGIN_FAIL.oldResultCode)) {
                        // 로그인 실패시

                        onLoginResult(false, context, null);
                    }
                }
            } else if(requestCode == RequestCode.ONETIME.offset + 41750
                    || requestCode == RequestCode.ONETIME.oldRequestCode) {
                // ONETIME, checked in order: cancel, fail, one-time success, environment mismatch.
                // An unmatched result code leaves the flow open.
                if (resultCode == Activity.RESULT_CANCELED) {
                    // 사용자 취소
                    cancelLogin();
                } else {
                    code = ResultCode.LOGIN_FAIL.offset + 49942;

                    if ((resultCode == code) || (resultCode == ResultCode.LOGIN_FAIL.oldResultCode)) {
                        // 로그인 실패시

                        onLoginResult(false, context, null);
                    } else {
                        code = ResultCode.ONETIME_SUCCESS.offset + 49942;

                        // On success the Intent must be non-null. It carries the one-time code and
                        // the identifiers the other app echoes back, and a missing
                        // serviceProviderCode defaults to "FRIENDS".
                        if ((resultCode == code) || (resultCode == ResultCode.ONETIME_SUCCESS.oldResultCode)) {
                            // id 발급 성공 시

                            String serviceProviderCode = StringUtils.isEmpty(data.getStringExtra("serviceProviderCode"))
                                    ? "FRIENDS" : data.getStringExtra("serviceProviderCode");
                            String onetimeCode = data.getStringExtra("onetimeCode");
                            String id = data.getStringExtra("id");
                            String clientId = data.getStringExtra("clientId");
                            String clientPackageName = data.getStringExtra("clientPackageName");
                            String appName = data.getStringExtra("appName");

                            requestThirdPartyAndLogin(onetimeCode, serviceProviderCode, id, clientId, clientPackageName, appName);
                        } else {
                            code = ResultCode.ENV_MATCH_FAIL.offset + 49942;

                            if ((resultCode == code) || (resultCode == ResultCode.ENV_MATCH_FAIL.oldResultCode)) {

                                // The listener is not called on a mismatch. Pressing the dialog
                                // button reopens the in-SDK login using the Activity read at click
                                // time, then clears it.
                                showZoneErrorDialog(RequestCode.ONETIME, data, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        AuthActivityLauncher.startLogin(getCurrentActivity());
                                        mCurrentActivity = null;
                                    }
                                });
                            }
                        }
                    }
                }
            } else if (requestCode == RequestCode.AGREEMENT.offset + 41750
                    || requestCode == RequestCode.AGREEMENT.oldRequestCode) {

                // AGREEMENT: only the agreement-success code continues. Its Intent returns the
                // serialized ProvisionTokenInfo built in loginWithOnetimeCode.
                if (resultCode == Activity.RESULT_CANCELED) {
                    // 사용자 취소
                    cancelLogin();
                } else {
                    code = ResultCode.AGREEMENT_SUCCESS.offset + 49942;
                    if (resultCode == code || resultCode == ResultCode.AGREEMENT_SUCCESS.oldResultCode) {
                        ProvisionTokenInfo provisionTokenInfo = (ProvisionTokenInfo) data.getSerializableExtra("provisionTokenInfo");

                        final PreferenceStore pref = PreferenceStore.getInstance();

                        Boolean thirdPartyYn = pref.getBoolean("third_party");

                        // Same flag lookup as requestThirdPartyAndLogin, but it continues into
                        // requestTokenByOnetimeCode with the returned ProvisionTokenInfo. Here the
                        // request is started before the flag is cached, and both happen within the
                        // same callback.
                        if(thirdPartyYn == null) {
                            ApiJsonCallback callback = new ApiJsonCallback() {
                                @Override
                                public void onSuccess(final ApiResponse response) {
                                    try {
                                        // Process response
                                        ThirdPartyYnResult result = new ThirdPartyYnResult(response.json);

                                        if("Y".equals(result.thirdPartyYn)) {
                                            requestTokenByOnetimeCode(provisionTokenInfo, true);
                                            pref.put("third_party", true);
                                        } else if("N".equals(result.thirdPartyYn)) {
                                            requestTokenByOnetimeCode(provisionTokenInfo, false);
                                            pref.put("third_party", false);
                                        } else {
                                            LogUtils.log(TAG, response.json,
                                                    "MemberApi.getThirdPartyYn() API call not success:");

                                            finishLogin(false, null);
                                        }
                                    } catch (Exception ex) {
                                        LogUtils.log(TAG, response.json,
                                                "MemberApi.getThirdPartyYn() API call not success:");

                                        finishLogin(false, null);
                                    }
                                }
                                @Override
                                public void onError(final JSONObject json, final ApiError error) {
                                    LogUtils.log(TAG, json,
                                            "MemberApi.getThirdPartyYn() API call not success:");

                                    finishLogin(false, null);
                                }
                            };

                            startAuthCall(callback);
                        } else {        //이전에 체크한 동의 값 있는 경우
                            // A cached flag skips the server round trip.
                            requestTokenByOnetimeCode(provisionTokenInfo, thirdPartyYn.booleanValue());
                        }
                    }
                }
            } else if (requestCode == RequestCode.JOIN.offset + 41750
                    || requestCode == RequestCode.JOIN.oldRequestCode) {

                // JOIN: RESULT_OK is handled as a finished login. JOIN_PAYCOAPP_SUCCESS carries a
                // one-time code and follows the same consent and exchange path as ONETIME success.
                if (resultCode == Activity.RESULT_CANCELED) {
                    // 사용자 취소
                    cancelLogin();
                } else if (resultCode == Activity.RESULT_OK) {
                    onLoginResult(true, context, data);
                } else {
                    code = ResultCode.JOIN_PAYCOAPP_SUCCESS.offset + 49942;
                    if (resultCode == code || resultCode == ResultCode.JOIN_PAYCOAPP_SUCCESS.oldResultCode) {
                        String serviceProviderCode = StringUtils.isEmpty(data.getStringExtra("serviceProviderCode"))
                                ? "FRIENDS" : data.getStringExtra("serviceProviderCode");
                        String onetimeCode = data.getStringExtra("onetimeCode");
                        String id = data.getStringExtra("id");
                        String clientId = data.getStringExtra("clientId");
                        String clientPackageName = data.getStringExtra("clientPackageName");
                        String appName = data.getStringExtra("appName");

                        requestThirdPartyAndLogin(onetimeCode, serviceProviderCode, id, clientId, clientPackageName, appName);
                    } else {
                        code = ResultCode.JOIN_FAIL.offset + 49942;
                        // A join failure is reported to the listener with the same login-failure
                        // message.
                        if ((resultCode == code) || (resultCode == ResultCode.JOIN_FAIL.oldResultCode)) {
                            // Join fail
                            onLoginResult(false, context, data);
                        } else {
                            code = ResultCode.ENV_MATCH_FAIL.offset + 49942;

                            if ((resultCode == code) || (resultCode == ResultCode.ENV_MATCH_FAIL.oldResultCode)) {
                                // On a mismatch the dialog button reopens the in-SDK join screen
                                // rather than the login screen, then clears the Activity.
                                showZoneErrorDialog(RequestCode.JOIN, data, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // Redirect to join page
                                        AuthActivityLauncher.startJoin(getCurrentActivity());
                                        mCurrentActivity = null;
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Log system error
            Logger.errorWithThrowable(TAG, "PaycoLoginSessionManager onActivityResult()"
                    + " error:" + ex.getMessage(), ex);
        }

        // The single return gives true for every call, including unknown codes and exceptions
        // caught above.
        return true;
    }

}
