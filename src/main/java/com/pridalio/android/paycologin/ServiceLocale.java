package com.pridalio.android.paycologin;

/**
 * 서비스 지원 언어 타입
 */
public enum ServiceLocale {
	
	/** 한국어 */
	KOREAN("ko", "ko_KR"),
	/** 영어 */
	ENGLISH("en", "en_US");
	

	/** 언어 코드. */
	public String code;
	/** 서버 언어 코드. */
	public String serverCode;
	
	/**
	 * 생성자.
	 *            
	 * @param code 언어 코드.
	 * @param serverCode 서버 언어 코드.
	 */
	ServiceLocale(String code, String serverCode) {
		// code is the bare language tag, such as "ko"; serverCode adds the country, such as
		// "ko_KR".
		this.code = code;
		this.serverCode = serverCode;
	}

} // end of enum ServiceLocale
