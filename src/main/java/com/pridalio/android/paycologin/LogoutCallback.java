package com.pridalio.android.paycologin;

/**
 * 로그아웃 결과 Callback Interface
 */
public interface LogoutCallback extends ErrorCallback {

    /**
     * Called when logout completes. Failures arrive through the inherited onError instead.
     */
    public void onLogout();

}
