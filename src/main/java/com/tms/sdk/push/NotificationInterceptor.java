/*
 * Base receiver that apps extend to intercept pushes forwarded by FCMPushService. onReceive only
 * keeps the context and intent. The getters then rebuild a PushMsg from the extras or read back
 * the parcelable RemoteMessage. Subclasses must call super.onReceive before using the getters;
 * otherwise the getters log an error and return null.
 */
package com.tms.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.CLog;

public class NotificationInterceptor extends BroadcastReceiver {
    private Context context;
    private Intent intent;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public PushMsg getPushMsg() {
        PushMsg pushMsg = null;
        if (context != null && intent != null) {
            pushMsg = new PushMsg(intent.getExtras());
        } else {
            CLog.e("[NotificationInterceptor] must be declared \"super.onReceive(context, intent);\" first");
        }

        return pushMsg;
    }

    public RemoteMessage getRemoteMessage() {
        RemoteMessage remoteMessage = null;

        String error = null;
        if (context != null && intent != null) {
            try {
                // A failure while unparcelling is logged and null is returned instead of
                // propagating.
                remoteMessage = intent.getParcelableExtra("remoteMessage");
            } catch (Exception e) {
                error = e.toString();
            }
        } else {
            error = "[NotificationInterceptor] must be declared \"super.onReceive(context, intent);\" first";
        }

        if (error != null) {
            CLog.e(error);
        }

        return remoteMessage;
    }

}
