package com.pridalio.android.paycologin.api.core;

import org.json.JSONObject;

/**
 * Api 응답
 */
public final class ApiResponse {
	/**
	 * API에서 받아온 JSON 데이터
	 */
	public JSONObject json;

	public ApiResponse() {
	}

	/**
	 * Stores the given object directly, which may be null when the response had no body.
	 */
	public ApiResponse(JSONObject json) {
		super();
		this.json = json;
	}
}
