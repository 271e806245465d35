package com.pridalio.android.paycologin;

/**
 *   에러 코드 및 메시지 정의.
 */
public enum ErrorCode {
	
	/* 일반 오류 */

	/** 알 수 없는 오류 */
	ERROR(-900, "Error occurred"),
	
	/** 네트워크 오류 */
    ERROR_NETWORK(-800, "Network Error occurred");
	/* 일반 오류 end */

	/** 에러 코드 */
	public int errorCode;
	
	/** 에러 메세지 */
	String errorMessage;


	/**
	 * 에러 코드 생성자.
	 *
	 * @param errorCode 에러 코드.
	 * @param errorMsg 에러 메세지.
	 */
	ErrorCode(int errorCode, String errorMsg) {
		// Both codes are negative. ApiError copies ERROR's code and message as its field defaults.
		this.errorCode = errorCode;
		this.errorMessage = errorMsg;
	}
	
    
} // end of enum ErrorCode
