package com.pridalio.android.paycologin;

/**
 * 서비스 서버 타입
 */
public enum Environment {

    /** 개발용 서버 */
	DEMO,
    /** 알파 서버 */
	ALPHA,
    /** 실서버 */
	REAL
    
} // end of enum Environment
