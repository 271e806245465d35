/*
 * Gives each request type an offset and an older fixed code, e.g. LOGIN: 0 and 100.
 */
package com.pridalio.android.paycologin.auth;

public enum RequestCode {
    LOGIN(0, 100), JOIN(1, 101), AGREEMENT(2, 102), VIEW_LOGOUT(3, 103), ONETIME(4, 1000);

    final int offset;
    final int oldRequestCode;

    RequestCode(int offset, int oldRequestCode) {
        this.offset = offset;
        this.oldRequestCode = oldRequestCode;
    }
}
