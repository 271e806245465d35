/*
 * Calls "sessionErrorTest.m" with an empty JSON body. It passes every response code and body
 * straight to the caller's callback. Its result hook returns true and does nothing else.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;

import org.json.JSONObject;

public class SessionErrorTest implements ITMSConsts {
	private APIManager apiManager = null;
	private Context mContext = null;

	//생성자
	public SessionErrorTest(Context mContext) {
		apiManager = APIManager.getInstance(mContext);
		this.mContext = mContext;
	}

	//필수 로직 - Required 업무로직없이 성공시 true 반환
	private boolean requiredResultProc(JSONObject json) {
		return true;
	}
	
	/**
	 * @param apiCallback
	 */
	public void request(final APIManager.APICallback apiCallback) {
		try {
			// Unlike the other requests, the result hook here runs whatever the response code is.
			apiManager.call("sessionErrorTest.m", new JSONObject(), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					requiredResultProc(json);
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
