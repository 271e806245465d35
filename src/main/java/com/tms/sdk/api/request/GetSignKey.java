/*
 * Fetches a signing key and password from the server through the shared APIManager. When the reply
 * code is "000", it saves both as DB keys before handing the reply to the caller's callback. Both
 * request overloads send the same two parameters: the app key and the MQTT server URL, read
 * through TMSUtil.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.TMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSignKey implements ITMSConsts {

	private APIManager apiManager;
	private Context mContext;

	public GetSignKey(Context context) {
		apiManager = APIManager.getInstance(context);
		mContext = context;
	}

	/**
	 * Writes signKey first, then signPw. If either field is absent, the JSONException skips the
	 * rest, so signKey can be saved while signPw is not. Always returns true.
	 */
	private boolean requiredResultProc(JSONObject data) {

		try {
			DataKeyUtil.setDBKey(mContext, "ssl_sign_key", data.getString("signKey"));
			DataKeyUtil.setDBKey(mContext, "ssl_sign_pass", data.getString("signPw"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Any failure while building is printed and yields null, and request then passes that null to
	 * APIManager.call as the parameter object.
	 */
	public JSONObject getParam() {
		try {
			JSONObject param = new JSONObject();
			param.put("appKey", TMSUtil.getApplicationKey(mContext));
			param.put("pUrl", TMSUtil.getMQTTServerUrl(mContext));
			return param;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public JSONObject getParam(String ssid) {
		try {
			JSONObject param = new JSONObject();
			param.put("appKey", TMSUtil.getApplicationKey(mContext));
			param.put("pUrl", TMSUtil.getMQTTServerUrl(mContext));
			return param;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The caller's callback receives every reply, success or not, after any keys are stored; a
	 * null callback is allowed.
	 */
	public void request(final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("getSignKey.m", getParam(), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject data) {
					if ("000".equals(code)) requiredResultProc(data);

					if (apiCallback != null) apiCallback.response(code, data);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void request(String ssid, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("getSignKey.m", getParam(ssid), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject data) {
					if ("000".equals(code)) requiredResultProc(data);

					if (apiCallback != null) apiCallback.response(code, data);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
