/*
 * Serializable holder for an error code, its message and a separate display text, defaulting to
 * the generic ERROR entry.
 */
package com.pridalio.android.paycologin;

import java.io.Serializable;

/**
 * Api 연동 중  발생되는 에러 메세지
 */
public final class ApiError implements Serializable {

    /**
     * 에러 코드.
     */
    public int errorCode = ErrorCode.ERROR.errorCode;

    /** 에러 메세지. */
    public String errorMessage = ErrorCode.ERROR.errorMessage;

    public String displayMessage = "";

    public ApiError() {
    }

    public ApiError (ErrorCode error) {
        this.errorCode = error.errorCode;
        this.errorMessage = error.errorMessage;
    }

    /**
     * Only the display text changes here; the code and message keep the ERROR defaults.
     */
    public ApiError(String message) {
        displayMessage = message;
    }

}
