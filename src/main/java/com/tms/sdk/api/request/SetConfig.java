/*
 * Sends the notification and marketing flags, with the stored login state, to "setConfig.m". On
 * code "000" it saves the flags returned in the response through DataKeyUtil under "noti_flag" and
 * "mkt_flag". The caller's callback then receives the code and body whether or not the call
 * succeeded.
 */
package com.tms.sdk.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.DataKeyUtil;

import org.json.JSONObject;

public class SetConfig implements ITMSConsts {
	private APIManager apiManager = null;
	private Context mContext = null;

	//생성자
	public SetConfig(Context mContext) {
		apiManager = APIManager.getInstance(mContext);
		this.mContext = mContext;
	}

	// stores the returned notification and marketing flags
	private boolean requiredResultProc(JSONObject json) {
		try {
			// The stored values come from the response, not the request. If "mktFlag" is missing,
			// "noti_flag" has already been written before the method returns false.
			DataKeyUtil.setDBKey(mContext, "noti_flag", json.getString("notiFlag"));
			DataKeyUtil.setDBKey(mContext, "mkt_flag", json.getString("mktFlag"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	

	/**
	 * from Param
	 * 
	 * @param notiFlag
	 * @param mktFlag
	 * @return
	 */
	public JSONObject getParam(String notiFlag, String mktFlag){
		try {
			JSONObject job = new JSONObject();
			// A null or empty flag defaults to "Y", so getParam(null, "N") sends notiFlag "Y" and
			// mktFlag "N".
			job.put("notiFlag", TextUtils.isEmpty(notiFlag) ? "Y" : notiFlag);
			job.put("mktFlag", TextUtils.isEmpty(mktFlag) ? "Y" : mktFlag);
			// The login state is read from the same key store that requiredResultProc writes to.
			job.put("loginState", DataKeyUtil.getDBKey(mContext, "logined_state"));
			return job;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * from Param
	 * 
	 * @param notiFlag
	 * @param mktFlag
	 */
	public void request(String notiFlag, String mktFlag, final APIManager.APICallback apiCallback) {
		try {
			apiManager.call("setConfig.m", getParam(notiFlag, mktFlag), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if ("000".equals(code)) {
						requiredResultProc(json);
					}
					if(apiCallback != null){
						apiCallback.response(code, json);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
