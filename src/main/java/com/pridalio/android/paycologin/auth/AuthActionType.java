/*
 * Lists the three flows the auth web view can open.
 */
package com.pridalio.android.paycologin.auth;

public enum AuthActionType {
    LOGIN, JOIN, SERVICE_AGREEMENT
}
