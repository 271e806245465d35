package com.pridalio.android.paycologin;

/**
 * 로그인 User Callback Interface
 */
public interface LoginListener extends ErrorCallback {
	/**
	 * 로그인 취소
	 */
    public void onCancel();

	/**
	 * 로그인 성공
	 *
	 * @param result  로그인 결과
	 */
    public void onSuccess(LoginResult result);
    
}
