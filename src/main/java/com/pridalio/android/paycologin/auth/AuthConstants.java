/*
 * Holds the in-page URL prefixes the auth web view intercepts for phone-number and SMS-code
 * filling, plus device OS version and model.
 */
package com.pridalio.android.paycologin.auth;

import android.os.Build;

public final class AuthConstants {

    public static String phoneNumberUrlPrefix = "payco://getPhoneNumber?callback=fillPhoneNumber";
    public static String smsAuthUrlPrefix = "payco://getPaycoSmsAuthInfo?callback=fillSmsInfo";

    public static final String osVersion = Build.VERSION.RELEASE;
    public static final String deviceModel = Build.MODEL;
}
