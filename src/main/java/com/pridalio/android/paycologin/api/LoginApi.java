/*
 * Sends the service login calls through the shared client from ApiClient. Two of them build a JSON
 * body, wrap it as a StringEntity and attach it to the caller's callback under the "%entity" key
 * before posting to a member API URL from ApiUrls. The logging call instead puts the session token
 * and client id in headers and sends a plain query URL. In every case the supplied callback
 * carries the headers and parameters and receives the response, so it must not be reused across
 * requests.
 */
package com.pridalio.android.paycologin.api;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pridalio.android.paycologin.api.core.ApiClient;
import com.pridalio.android.paycologin.api.core.ApiJsonCallback;
import com.pridalio.android.paycologin.api.core.ApiStringCallback;
import com.pridalio.android.paycologin.auth.AuthConfigs;
import com.pridalio.android.paycologin.auth.AuthSession;
import com.pridalio.android.paycologin.helper.DeviceInfo;
import com.pridalio.android.paycologin.helper.JsonUtils;
import com.pridalio.android.paycologin.log.Logger;

import java.io.UnsupportedEncodingException;

/**
 * 서비스 로그인 프로세스
 */
public class LoginApi extends ApiClient {
	private static final String TAG = "c";

	/**
	 * 페이코 서비스연동 정보를 요청한다.
	 */
	public static void requestThirdPartyYn(Activity activity, String serviceProviderCode, String serviceClientId, ApiJsonCallback callback) {
		JsonObject data = new JsonObject();
		data.addProperty("serviceProviderCode", serviceProviderCode);
		data.addProperty("serviceClientId", serviceClientId);
		// The headers are set inside the same try as the entity, so an encoding failure also
		// leaves them out.
		try {
			// A failure here is only logged and the request is still sent without that entity.
			org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(data.toString());

			callback.header("Content-Type", "application/json");
			// Only this request adds the SDK User-Agent header; the one-time-code request sends
			// just Content-Type.
			callback.header("User-Agent", DeviceInfo.getUserAgentWithSdk());
			callback.addParam("%entity", entity);
		} catch (UnsupportedEncodingException e) {
			Logger.errorWithThrowable(TAG, e.getMessage(), e);
		}

		// The activity is passed along so ApiJsonCallback can localize its failure message; a null
		// activity leaves that message unset.
		getHttpClient().requestJson(ApiUrls.LoginUrl.GET_THIRD_PARTY_YN.completeUrl, callback, activity);
	}

	/**
	 * 일회용 코드로 토큰을 요청한다.
	 *
	 * @param provision  true 이면 "provision", false 이면 "terms" 항목으로 약관 정보를 보낸다
	 */
	public static void requestTokenByOnetimeCode(Activity activity, String serviceProviderCode, String targetClientId, String onetimeCode, boolean provision, ApiJsonCallback callback) {
		JsonObject data = new JsonObject();
		data.addProperty("serviceProviderCode", serviceProviderCode);
		data.addProperty("version", "1.0");
		data.addProperty("onetimeCode", onetimeCode);
		data.addProperty("targetClientId", targetClientId);
		// The client IP comes from the device at call time and is sent in the body alongside the
		// one-time code.
		data.addProperty("clientIp", DeviceInfo.getIpAddress());

		// Exactly one of the two keys is present in the body, never both.
		if (provision) {
			data.add("provision", JsonUtils.createJsonElement());
		} else {
			data.add("terms", JsonUtils.createJsonElement());
		}
		try {
			org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(data.toString());

			callback.header("Content-Type", "application/json");
			callback.addParam("%entity", entity);
		} catch (UnsupportedEncodingException e) {
			Logger.errorWithThrowable(TAG, e.getMessage(), e);
		}

		getHttpClient().requestJson(ApiUrls.LoginUrl.GET_TOKEN_BY_ONETIME_CODE.completeUrl, callback, activity);
	}

    /**
     * 서비스 단계의 로깅을 시행한다.
     */
	public static void sendLogAid(String aid, final ApiStringCallback callback) {
		AuthSession.getInstance();
		// An empty access token or client id is silently dropped by ApiStringCallback.putParam, so
		// the request still goes out without that header.
		callback.header("access_token", AuthSession.getAccessToken());
		callback.header("client_id", AuthConfigs.getClientId());

		StringBuilder stringBuilder = new StringBuilder();
		// With aid "x1" the URL becomes the member API base plus
		// /exid?sid=payco_app&aid=x1&toast_bid=donotsetcookie; aid is appended as given, without
		// encoding.
		stringBuilder.append(ApiUrls.LoginUrl.SEND_LOG_AID.completeUrl)
		.append("?sid=payco_app&aid=")
		.append(aid)
		.append("&toast_bid=donotsetcookie"); // sdk should not set cookies.

		getHttpClient().requestString(stringBuilder.toString(), callback);
	}
}
