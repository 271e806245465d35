package com.tms.sdk.api;

/**
 * An API failure with its result code (ITMSConsts CODE_*) and message.
 */
public class APIException extends Exception {
	private final String code;
	private final String msg;

	public APIException(String code, String msg) {
		super(msg);
		this.code = code;
		// getMsg returns the same text as getMessage.
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
