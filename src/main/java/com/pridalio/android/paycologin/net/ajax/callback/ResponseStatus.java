package com.pridalio.android.paycologin.net.ajax.callback;

/**
 * Status of one API call: the HTTP status code, or -101 when the transport failed.
 */
public class ResponseStatus {
    /**
     * Codes below 400 mean the body came from the normal input stream.
     */
    public int code;
}
