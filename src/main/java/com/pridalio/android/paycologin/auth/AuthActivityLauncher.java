/*
 * Starts the web-view auth activity for a result in one of three modes (login, join or service
 * agreement), which it selects with the authActionType extra. Each request code is a RequestCode
 * offset plus the base 41750, so the calling activity's onActivityResult can tell which flow
 * returned.
 */
package com.pridalio.android.paycologin.auth;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.paycologin.agreement.ProvisionTokenInfo;

public class AuthActivityLauncher {
    private static final String TAG = "h";

    /**
     * Passes the ProvisionTokenInfo along for the agreement flow. FLAG_ACTIVITY_REORDER_TO_FRONT
     * brings an existing instance of the web-view activity forward instead of stacking a second
     * one.
     */
    protected static void startAgreement(Activity activity, ProvisionTokenInfo info) {
        Intent intent = new Intent(activity, PaycoLoginAuthWebViewActivity.class);
        intent.putExtra("authActionType", AuthActionType.SERVICE_AGREEMENT);
        intent.putExtra("provisionTokenInfo", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // request codes are offset from a fixed base
        activity.startActivityForResult(intent, RequestCode.AGREEMENT.offset + 41750);
    }

    protected static void startLogin(Activity activity) {
        Intent intent = new Intent(activity, PaycoLoginAuthWebViewActivity.class);
        intent.putExtra("authActionType", AuthActionType.LOGIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent, RequestCode.LOGIN.offset + 41750);
    }

    protected static void startJoin(Activity activity) {
        Intent intent = new Intent(activity, PaycoLoginAuthWebViewActivity.class);
        intent.putExtra("authActionType", AuthActionType.JOIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent, RequestCode.JOIN.offset + 41750);
    }
}
