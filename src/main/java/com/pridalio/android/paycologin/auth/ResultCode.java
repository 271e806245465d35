/*
 * Gives each result type an offset and an older fixed code; the web view returns 49942 plus the
 * offset, so LOGIN_FAIL (1) becomes 49943.
 */
package com.pridalio.android.paycologin.auth;

public enum ResultCode {
    SIMPLE_ACCOUNT_FAIL(0, 200), LOGIN_FAIL(1, 201), JOIN_FAIL(2, 202), AGREEMENT_SUCCESS(3, 203), VIEW_LOGOUT_SUCCESS(4, 204),
    VIEW_LOGOUT_FAIL(5, 205), ONETIME_SUCCESS(6, 2000), JOIN_PAYCOAPP_SUCCESS(7, 2001), JOIN_THIRD_SDK_SUCCESS(8, 2002),
    ENV_MATCH_FAIL(9, 2003);

    final int offset;
    final int oldResultCode;

    ResultCode(int offset, int oldResultCode) {
        this.offset = offset;
        this.oldResultCode = oldResultCode;
    }
}
