/*
 * Syncs settings by posting the same deviceCert.m request as DeviceCert, with the same fields
 * except that the push token is sent as stored, with no "noToken" fallback. On "000" it stores
 * only the notification, marketing and private flags plus appUserId and encKey. It does no badge
 * clearing, database wipe, token fetch, MQTT check, resend or log upload, and the caller's
 * callback then runs for any result code.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.PhoneState;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설정 동기화 API <br/>
 */
public class GetConfig implements ITMSConsts {

	private Context mContext;
	private TMSDB mDB;
	private APIManager apiManager;
	private Prefs prefs;

	/**
	 * 디바이스 동기화 생성자
	 *
	 * @param con
	 */
	public GetConfig(Context con) {
		apiManager	= APIManager.getInstance(con);
		mContext	= con;
		mDB			= apiManager.getTmsDb();
		prefs 		= apiManager.getPrefs();
	}

	/**
	 * 필요한 작업
	 */
	private void requiredResultProc(final JSONObject object) {

		// All three flags are read before any write, so a missing flag stores none of them; a
		// missing appUserId or encKey throws after the flags are saved, and the error is only
		// printed.
		try {

			// PUSH message 수신 여부
			final String notiFlag = object.getString("notiFlag");

			// PUSH 광고 메세지 수신여부
			final String mktFlag = object.getString("mktFlag");

			// PUSH private 메세지 수신여부
			final String privateFlag = object.getString("privateFlag");

			DataKeyUtil.setDBKey(mContext, "noti_flag", notiFlag);

			DataKeyUtil.setDBKey(mContext, "mkt_flag", mktFlag);

			DataKeyUtil.setDBKey(mContext, "private_flag", privateFlag);

			TMSUtil.setAppUserId(mContext, object.getString("appUserId"));

			TMSUtil.setEncKey(mContext, object.getString("encKey"));

		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * deviceCert.m api 요청 파라미터 생성
	 *
	 * @return 요청 파라미터, 실패 시 null
	 */
	public JSONObject getParam() {
		try {
			final JSONObject obj = new JSONObject();
			obj.put("appKey", TMSUtil.getApplicationKey(mContext));
			obj.put("uuid", TMSUtil.getUUID(mContext));
			obj.put("pushToken", TMSUtil.getGCMToken(mContext));
			obj.put("appVer", PhoneState.getAppVersion(mContext));
			obj.put("custId", TMSUtil.getCustId(mContext));
			obj.put("sdkVer", "3.8.55");
			obj.put("os", "A");
			obj.put("osVer", PhoneState.getOsVersion());
			obj.put("device", PhoneState.getDeviceName());
			obj.put("sessCnt", "1");
			obj.put("naCode", PhoneState.getCountry(mContext));
			obj.put("langCode", PhoneState.getLanguage(mContext));
			return obj;
		} catch (final JSONException e) {
			e.printStackTrace();
			// This null parameter object is still passed to the call.
			return null;
		}
	}

	/**
	 * 서버에서 설정데이터 동기화
	 *
	 * @param apiCallback
	 *            api response에 따른 차후 처리
	 */
	public void request(final APIManager.APICallback apiCallback) {
		try {

			apiManager.call("deviceCert.m", getParam(), new APIManager.APICallback() {
				@Override
				public void response(String resultCode, JSONObject resultData) {
					// Result processing runs before the caller's callback, so the callback sees
					// the stored flags.
					if ("000".equals(resultCode)) {
						requiredResultProc(resultData);
					}
					if (apiCallback != null)
						apiCallback.response(resultCode, resultData);
				}
			});

		} catch (final Exception e) {
			// A thrown exception is only logged, and apiCallback is not called.
			CLog.i(e.toString());
		}
	}

}
