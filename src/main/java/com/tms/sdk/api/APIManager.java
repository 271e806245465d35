/*
 * Sends server API requests through a shared Volley queue and reports outcomes to an APICallback
 * as a code string plus a JSON object, where "000" means success. call first checks the license
 * flags, network state and device certificate status, then encrypts the JSON params into one POST
 * field. When the reply arrives, proccessResult decrypts it, enforces a session timeout against
 * the last stored reply time and dispatches by code. If the device is uncertified or the session
 * has expired, DeviceCert runs first and the original call is replayed on success. callGET instead
 * sends params as a plain query string and retries failed requests.
 */
package com.tms.sdk.api;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.request.DeviceCert;
import com.tms.sdk.bean.Logs;
import com.tms.sdk.common.security.SA2Dec;
import com.tms.sdk.common.security.SA2Enc;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.PhoneState;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APIManager  implements ITMSConsts{
	/**
	 * The number of extra attempts callGET makes after a failure, so one request is sent at most
	 * three times.
	 */
	private static final int RE_REQUEST_COUNT = 2;

	private static APIManager instance;

	private Context mContext;
	private Prefs prefs;
	private Logs logs;
	private TMSDB tmsDb;
	private final QueueManager queueManager;

	/**
	 * Read again on every call, and only "devicecert_complete" lets ordinary paths through.
	 */
	private String authStatus;

	/**
	 * API 로그 기록 여부
	 */
	private Boolean mbApiState = false;
	private static int mnReCount= 0;

	private APIManager(Context context) {
		mContext = context;
		prefs = new Prefs(mContext);
		logs = new Logs();
		tmsDb = TMSDB.getInstance(mContext);
		queueManager = QueueManager.getInstance();
	}

	/**
	 * Lazily creates the single instance. The Context from the first call is the one kept for
	 * prefs, the database and all later requests.
	 */
	public static APIManager getInstance(Context context) {
		if(instance == null){
			instance = new APIManager(context);
		}
		return instance;
	}

	/**
	 * Replies that already parse as JSON, such as the error JSON built in the POST error listener,
	 * come back untouched. Anything else goes through SA2Dec with the key that getEncKey picks for
	 * the path. A null result or any exception leaves the input as it is, and JSON parsing in
	 * proccessResult then fails on it.
	 */
	private String decrypt(final String urlPath, final String data) {
		String resultString = data;
		try {
			if (StringUtil.isJSONValid(data))
				return data;

			String result = SA2Dec.decrypt(data, getEncKey(urlPath));
			if(result != null)
				resultString = result;

		} catch (Exception e) {
		}
		return resultString;
	}



	/**
	 * deviceCert paths use the default key alone. Other paths encrypt params with the stored
	 * encKey, wrap them as {"id": appUserId, "data": ciphertext}, and encrypt that wrapper again
	 * with the same key. If StringUtil.isEmptyArr flags the id or the key, a 901 is thrown, and
	 * call reports it.
	 */
	private String encrypt(final String urlPath, String params) throws APIException, JSONException {

		if (isDefaultEncKey(urlPath)) {
			return SA2Enc.encode(params, TMSUtil.getDefaultEncKey());
		}

		JSONObject result = new JSONObject();
		String id = TMSUtil.getAppUserId(mContext);
		String encKey = TMSUtil.getEncKey(mContext);
		if (StringUtil.isEmptyArr(new String[] { id, encKey })) {

			throw new APIException("901", "appUserId or encKey is null, have to call deviceCert before");
		}

		result.put("id", id);
		String enc = SA2Enc.encode(params, encKey);
		result.put("data", enc);

		return SA2Enc.encode(result.toString(), encKey);
	}

	private String getEncKey(String urlPath) {
		if (isDefaultEncKey(urlPath)) {
			return TMSUtil.getDefaultEncKey();
		}

		return TMSUtil.getEncKey(mContext);
	}

	/**
	 * A substring test, so any path containing deviceCert.m selects the default key, not only that
	 * exact name.
	 */
	private boolean isDefaultEncKey(String urlPath) {
		return (urlPath.indexOf("deviceCert.m") >= 0);
	}


	private boolean isHttps(String s) {
		return false;
	}

	private boolean isMultipart(String s) {
		return false;
	}

	/**
	 * Returns true only for a reply whose code is "000". Any other outcome returns false, after
	 * either a DeviceCert replay (code 105) or handing the code and JSON to the callback.
	 */
	private boolean proccessResult(String urlPath, JSONObject params, String result, APICallback apiCallback) {
		JSONObject returnJson = null;
		String code = null;
		String msg = null;

		try {
			if (result == null || "".equals(result)) {
				throw new APIException("903", "not response");
			}

            CLog.d(" result:" + result);
			result = decrypt(urlPath, result);
            CLog.d(" result decrypted String:" + result);

            if(mbApiState){
                logs.result = result;
                if("Y".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag"))){
                    tmsDb.insertLog(logs);
                }
            }

			long currTimestamp = System.currentTimeMillis();

			// On paths other than deviceCert, a reply is rejected as an expired session once more
			// than EXPIRE_RETAINED_TIME has passed since the last stored reply time. A stored
			// value that is not a number makes parseLong throw, which ends in the generic error
			// branch.
			if (urlPath.indexOf("deviceCert.m") < 0) {
				String lastTime = prefs.getString("pref_last_api_time");
				long lastTimestamp = Long.parseLong(lastTime);
				long diffTime = currTimestamp - lastTimestamp;
				CLog.i(" diffTime:"+ diffTime);
				// 30분 이상 경과 체크해서 에러 리턴
				if (lastTimestamp + EXPIRE_RETAINED_TIME < currTimestamp) {
					throw new APIException("105", "expired session");
				}
			}

			// This is stored before the code is inspected. So any reply that passes the session
			// check renews the session time, including the 902 JSON built for network errors.
			prefs.putString("pref_last_api_time", String.valueOf(currTimestamp));

			returnJson = new JSONObject(result);

			code = returnJson.getString("code");
			msg = returnJson.getString("msg");

			// code is already set at this point, so the catch passes the server's own JSON to the
			// callback rather than building one.
			if (!"000".equals(code)) {
				throw new APIException(code, msg);
			}
			CLog.i("API:success");

			if(apiCallback != null){
				apiCallback.response(code, returnJson);
			}
			return true;
		} catch (Exception e) {
			CLog.e(e.getMessage());

			// On 105 the callback never hears about the expiry. It receives either the replayed
			// call's result, or the DeviceCert code and JSON if certification fails.
			if (e instanceof APIException && "105".equals(((APIException) e).getCode())) {
				TMSUtil.setDeviceCertStatus(mContext, "devicecert_pending");
				DeviceCert deviceCert = new DeviceCert(mContext);
				deviceCert.request(new APICallback() {

					@Override
					public void response(String code, JSONObject parent) {
						try {
							// 인증키 갱신 후 다시 api 호출
							if ("000".equals(code)) {
								TMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
								call(urlPath, params, apiCallback);
							} else if (apiCallback != null) {
								apiCallback.response(code, parent);
							}
						} catch (Exception e) {
							CLog.e(e.getMessage());
						}
					}
				});
			} else {
				// code is still null only when the failure came before the reply's code was read.
				// Example: an empty reply gives {"code":"903","msg":"not response"}. Exceptions
				// that are not APIException map to CODE_PARSING_JSON_ERROR.
				if (code == null) {
					code = e instanceof APIException ? ((APIException) e).getCode() : CODE_PARSING_JSON_ERROR;
					Map<String, String> o = new HashMap<String, String>();
					o.put("code", code);
					o.put("msg", e.getMessage());
					returnJson = new JSONObject(o);
				}
                if(apiCallback != null){
                    apiCallback.response(code, returnJson);
                }
			}
		}

        return false;
	}


	public synchronized void call(final String urlPath, final JSONObject params, final APICallback apiCallback) throws JSONException {
        CLog.i("API:request="+urlPath);
		try {
			// Either an expired license flag or the SDK lock flag stops the request with 907.
			if("E".equals(TMSUtil.getLicenseFlag(mContext)) ){
				throw new APIException("907", "SDK License Expired");
			}else if("Y".equals(TMSUtil.getSDKLockFlag(mContext))){
				throw new APIException("907", "SDK License Expired");
			}

			// While the license is pending, only deviceCert.m may pass, and only when
			// DateUtil.isDateAfter(license_yesterday, today) holds. Passing stores today in
			// license_yesterday for the next comparison. A parse failure leaves isAfter false, so
			// the request gets 906.
			if("P".equals(TMSUtil.getLicenseFlag(mContext))){
				String yesterday = DataKeyUtil.getDBKey(mContext, "license_yesterday");
				String now = DateUtil.getNowDateMo();
				boolean isAfter = false;
				try {
					isAfter = DateUtil.isDateAfter(yesterday, now);
				} catch (Exception e) {
				}

				if("deviceCert.m".equals(urlPath) && isAfter){
					DataKeyUtil.setDBKey(mContext, "license_yesterday", now);
				}else{
					throw new APIException("906", "SDK License Pending");
				}
			}

			// api log 사용 여부
			mbApiState = "collectLog.m".equals(urlPath) ? false:true;
			if(mbApiState){
				logs.date = DateUtil.getNowDateMo();
				logs.time = DateUtil.getNowTime();
				logs.logFlag = "A";
				// Drops the two-character suffix, so "deviceCert.m" is logged as "deviceCert".
				logs.api = urlPath.substring(0, urlPath.length() - 2);
				logs.param = params.toString();

			}

			if (!PhoneState.getWifiState(mContext) && !PhoneState.get3GState(mContext)) {
				throw new APIException("902", "network not available");
			}

			if (urlPath == null || "".equals(urlPath)) {
				throw new APIException("904", "url is null");
			}

			final String SERVER_URL = TMSUtil.getServerUrl(mContext);
            CLog.d(" SERVER_URL + url = " +SERVER_URL+urlPath);
			authStatus = TMSUtil.getDeviceCertStatus(mContext);

            // Ordinary paths wait for certification. The status is set to progress and DeviceCert
            // runs. On "000" this call is replayed with the same arguments. Any other code marks
            // the status failed and goes to the callback. The return keeps the uncertified request
            // from being sent.
            if(!"deviceCert.m".equals(urlPath) && !"collectLog.m".equals(urlPath) && !"devicecert_complete".equals(authStatus)){
                CLog.d(" DeviceCert Status -> " + authStatus);
                TMSUtil.setDeviceCertStatus(mContext, "devicecert_progress");
				DeviceCert deviceCert = new DeviceCert( mContext);
				deviceCert.request(new APICallback() {

					@Override
					public void response(String code, JSONObject parent) {
						try {
							// 인증키 갱신 후 다시 api 호출
							if ("000".equals(code)) {
								TMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
								call(urlPath, params, apiCallback);
							}else{
								TMSUtil.setDeviceCertStatus(mContext, "devicecert_fail");
								if(apiCallback != null){
									apiCallback.response(code, parent);
								}
							}
						} catch (Exception e) {
							CLog.e(e.getMessage());
						}
					}
				});
				return;
			}

			if (params == null || "".equals(params.toString())) {
				throw new APIException("905", "params are null");
			}

            CLog.d(" params(json) = " +params.toString());
			final String encryptedParam = encrypt(urlPath, params.toString());
            CLog.d(" encryptedParam:" + encryptedParam);

			// The encrypted params travel as the single form field d, which getParams builds.
			StringRequest stringRequest = new StringRequest(POST, SERVER_URL + urlPath, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					proccessResult(urlPath, params, response, apiCallback);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A network failure becomes a 902 JSON that proccessResult handles like a
					// reply, for example {"code":"902","msg":"[http] status code(500)"}. decrypt
					// passes it through unchanged, and on ordinary paths an expired session still
					// turns it into the 105 recertification flow.
					try {
						JSONObject o = new JSONObject();
						o.put("code", "902");

						String msg;
						if (error.networkResponse != null) {
							msg = "[http] status code(" + error.networkResponse.statusCode + ")";
						} else if (error.getCause() != null) {
							msg = "[volley] " + error.getCause().toString();
						} else {
							msg = "[volley] undefined error";
						}
						o.put("msg", msg);
						proccessResult(urlPath, params, o.toString(), apiCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}) {
				@Override
				public Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("d", encryptedParam);
                    CLog.d(" params(map):" + params.toString());
					return params;
				}
			};

			stringRequest.setShouldCache(false);
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(TMSUtil.getNetworkTimeout(mContext), TMSUtil.getNetworkRetryCount(mContext), TMSUtil.getNetworkBackoffMultiplier(mContext)));
			queueManager.addRequestQueue(stringRequest);

		} catch (Exception e) {
			// An APIException keeps its own code and message, and any other exception is reported
			// as 902 with its message.
			String code;
			if (e instanceof APIException) {
				code = ((APIException) e).getCode();
			} else {
				code = "902";
			}
			String msg;
			if (e instanceof APIException) {
				msg = ((APIException) e).getMsg();
			} else {
				msg = e.getMessage();
			}

			JSONObject o = new JSONObject();
			o.put("code", code);
			o.put("msg", msg);
			CLog.e(msg);
			if (apiCallback != null) {
				apiCallback.response(code, o);
			}
		}
	}

	public interface APICallback {

		public void response(String code, JSONObject parent);

	}

	/**
	 * Unlike call, this sends params unencrypted and skips the certification and session checks
	 * and the API log. Any successful response is reported as "000" with an empty JSONObject, and
	 * the body is ignored.
	 */
	public synchronized void callGET(final String urlPath, final JSONObject params, final APICallback apiCallback) throws JSONException {
		CLog.i("API:request="+urlPath);
		// A retry hands its count over in mnReCount; any other call starts from 0.
		final int reCount = mnReCount;
		mnReCount = 0;

		try {
			if ("E".equals(TMSUtil.getLicenseFlag(mContext))) {
				throw new APIException("907", "SDK License Expired");
			} else if ("Y".equals(TMSUtil.getSDKLockFlag(mContext))) {
				throw new APIException("907", "SDK License Expired");
			}

			if ("P".equals(TMSUtil.getLicenseFlag(mContext))) {
				String yesterday = DataKeyUtil.getDBKey(mContext, "license_yesterday");
				String now = DateUtil.getNowDateMo();
				boolean isAfter = false;
				try {
					isAfter = DateUtil.isDateAfter(yesterday, now);
				} catch (Exception e) {
				}

				if ("deviceCert.m".equals(urlPath) && isAfter) {
					DataKeyUtil.setDBKey(mContext, "license_yesterday", now);
				} else {
					throw new APIException("906", "SDK License Pending");
				}
			}


			if (!PhoneState.getWifiState(mContext) && !PhoneState.get3GState(mContext)) {
				throw new APIException("902", "network not available");
			}

			if (urlPath == null || "".equals(urlPath)) {
				throw new APIException("904", "url is null");
			}
			// urlPath is used as the full address, with no server URL put in front of it.
			String requestUrl = getUrl(params, urlPath);
            CLog.d("SERVER_URL + Params = " + requestUrl);


			StringRequest stringRequest = new StringRequest(GET, requestUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response)
				{
                    CLog.i("API:success");
					mnReCount = 0;
					if (apiCallback != null) {
						apiCallback.response("000", new JSONObject());
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					try {

						// Example: a first failure with reCount 0 retries with 1, and the next
						// failure retries with 2. A failure at 2 reports 902 with the Volley
						// message.
						if (reCount < RE_REQUEST_COUNT) {
							CLog.e("Re Call");
							// The listener runs outside callGET's lock. Holding the lock across
							// setting mnReCount and the reentrant callGET stops another caller
							// from taking or resetting the count in between.
							synchronized (APIManager.this) {
								mnReCount = reCount + 1;
								callGET(urlPath, params, apiCallback);
							}
						} else {

							CLog.e("Call Fail");
							JSONObject o = new JSONObject();
							o.put("code", "902");
							o.put("msg", error.getMessage());

							if (apiCallback != null) {
								apiCallback.response("902", o);
							}
							mnReCount = 0;
						}


					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}) {

			};



			stringRequest.setShouldCache(false);

			// The tag lets these requests be picked out on the Volley RequestQueue, for example by
			// cancelAll. The marker only shows up in Volley's debug event log.
			stringRequest.setTag("TMS-Base-Msg-api");

			stringRequest.addMarker("TMS-Base-Msg-api");

			queueManager.addRequestQueue(stringRequest);

		} catch (Exception e) {

			String code;
			if (e instanceof APIException) {
				code = ((APIException) e).getCode();
			} else {
				code = "902";
			}
			String msg;
			if (e instanceof APIException) {
				msg = ((APIException) e).getMsg();
			} else {
				msg = e.getMessage();
			}

			JSONObject o = new JSONObject();
			o.put("code", code);
			o.put("msg", msg);
			CLog.e(msg);
			if (apiCallback != null) {


				apiCallback.response(code, o);
			}
		}
	}

	public Prefs getPrefs() {
		return prefs;
	}

	public TMSDB getTmsDb() {
		return tmsDb;
	}

	public String getUrl(JSONObject obj, String UrlAddr) {
		StringBuilder o = new StringBuilder();
		Iterator it = obj.keys();

		int count = 1;
		try {
			while (it.hasNext()) {
				String JSONkey = it.next().toString();
				if (count == 1)
					o.append(URLEncoder.encode(JSONkey, "UTF-8") + "=" + URLEncoder.encode(obj.getString(JSONkey), "UTF-8"));
				else
					o.append("&" + URLEncoder.encode(JSONkey, "UTF-8") + "=" + URLEncoder.encode(obj.getString(JSONkey), "UTF-8"));
				count++;
			}
            CLog.i("params(GET) = " + o.toString());
			UrlAddr = UrlAddr + "?" + o.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return UrlAddr;
	}
}
