/*
 * Sends OAuth token requests through the shared client: exchanging a one-time code for an access
 * token, and revoking a token at logout. Both put form parameters on the caller's callback and
 * post to a TokenUrl address.
 */
package com.pridalio.android.paycologin.api;

import android.app.Activity;

import com.pridalio.android.paycologin.api.core.ApiClient;
import com.pridalio.android.paycologin.api.core.ApiJsonCallback;
import com.pridalio.android.paycologin.auth.AuthConfigs;

/**
 * 토큰정보
 */
public class TokenApi extends ApiClient {
	private static final String TAG = "b";

    /**
     * 액세스 토큰 정보를 요청한다.
     */
    public static void requestAccessToken(Activity activity, String onetimeCode, ApiJsonCallback callback) {
    	// Parameters with null or empty values are dropped by ApiJsonCallback.addParam, so a
    	// missing client secret or code simply leaves that field out of the request.
    	callback.addParam("grant_type", "authorization_code");
    	callback.addParam("client_id", AuthConfigs.getClientId());
    	callback.addParam("client_secret", AuthConfigs.getSecretKey());
    	callback.addParam("id_yn", "Y");
    	callback.addParam("code", onetimeCode);

    	getHttpClient().requestJson(ApiUrls.TokenUrl.USER_TOKEN_INFOS.completeUrl, callback, activity);
    }

    /**
     * 페이코 서버에 로그아웃을 요청한다.
     */
	public static void requestLogout(String clientId, String secretKey, String accessToken, ApiJsonCallback callback) {
		// Unlike requestAccessToken, the credentials come from the caller rather than AuthConfigs.
		callback.addParam("client_id", clientId);
		callback.addParam("client_secret", secretKey);
		callback.addParam("token", accessToken);

		// No activity is given, so a failed logout reaches onError without a localized display
		// message.
		getHttpClient().requestJson(ApiUrls.TokenUrl.USER_LOGOUT.completeUrl, callback, null);
	}
}
