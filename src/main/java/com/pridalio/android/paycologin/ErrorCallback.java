package com.pridalio.android.paycologin;

/** 
 * 에러 발생 시 호출되는 Callback.
 */
public interface ErrorCallback  {
	/**
	 * 에러 발생 시 호출됨.
	 *
	 * @param result 에러 정보.
	 */
	public void onError(ApiError result);
}
