package com.pridalio.android.paycologin.helper;

import com.pridalio.android.paycologin.log.Logger;

import org.json.JSONObject;

public final class LogUtils {

	/**
	 * @param tag		Log tag
	 * @param jsonParams JSON to log
	 * @param paramKey  Message put before the JSON
	 */
	public static void log(String tag, JSONObject jsonParams, String paramKey){
		try {
			if(jsonParams != null) {
				Logger.error(tag, paramKey + jsonParams.toString());

			}
		} catch(Exception e) {
			Logger.errorWithThrowable(tag, e.getMessage(), e);
		}
	}

}
