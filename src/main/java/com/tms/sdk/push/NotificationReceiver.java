/*
 * Base receiver for notification events. onReceive keeps the context and intent, and stops an
 * animated or slide notification service named by an extra. Afterwards a subclass can read the
 * PushMsg, extract its app link, or report the message as read to the server. Each of these
 * requires super.onReceive to have run first; otherwise it only logs an error and returns null or
 * does nothing.
 */
package com.tms.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.api.request.ReadMsg;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.CLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver implements ITMSConsts {

    private Context context;
    private Intent intent;

    /**
     * 푸시정보 가져오는 함수
     *
     * @return PushMsg
     */
    public PushMsg getPushMsg() {
        PushMsg pushMsg = null;
        if (context != null && intent != null) {
            pushMsg = new PushMsg(intent.getExtras());
        } else {
            CLog.e("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
        }
        return pushMsg;
    }

    /**
     * 푸시로 내려온 링크값을 요청 하고 싶을 경우 사용
     *
     * @return 앱 링크값
     */
    public String getAppLink() {
        // The link is the "l" key of the JSON in PushMsg.data. For example, data holding "l" with
        // a non-empty string returns that string. A missing key throws JSONException, which is
        // logged, and an empty value is logged; both cases return null.
        String appLink = null;
        if (context != null && intent != null) {
            PushMsg pushMsg = new PushMsg(intent.getExtras());
            if (!TextUtils.isEmpty(pushMsg.data)) {
                try {
                    JSONObject jsonObject = new JSONObject(pushMsg.data);
                    String appLinkUrl = jsonObject.getString("l");
                    if (TextUtils.isEmpty(appLinkUrl)) {
                        CLog.i("[NotificationReceiver] getPushMsg() appLinkUrl is empty");
                    } else {
                        appLink = appLinkUrl;
                    }
                } catch (JSONException e) {
                    CLog.e("[NotificationReceiver] getPushMsg() onParsed error");
                }
            } else {
                CLog.e("[NotificationReceiver] getPushMsg() onParsed error");
            }
        } else {
            CLog.e("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
        }
        return appLink;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        StringBuilder builder = new StringBuilder();
        builder.append("[NotificationReceiver] onReceive()");
        // The intent is dereferenced without a null check, so onReceive assumes the system always
        // passes one.
        if (!TextUtils.isEmpty(intent.getAction()))
            builder.append(" action=" + intent.getAction());
        String notificationKey = intent.getStringExtra("com.tms.sdk.push");
        // The key "A" stops NotificationAnimatedService and "S" stops NotificationSlideService.
        // Any other value is only logged.
        if (!TextUtils.isEmpty(notificationKey)) {
            Intent stopIntent = null;
            builder.append(" notificationKey=" + notificationKey);
            if ("A".equals(notificationKey))
                stopIntent = new Intent(context, NotificationAnimatedService.class);
            else if ("S".equals(notificationKey))
                stopIntent = new Intent(context, NotificationSlideService.class);
            if (stopIntent != null)
                context.stopService(stopIntent);
        }
        CLog.i(builder.toString());
    }

    /**
     * 푸시 읽음을 여부를 API로 전송하는 함수
     *
     * @param apiCallback 전송된 결과를 받는 콜백
     */
    public void requestReadMsg(APIManager.APICallback apiCallback) {
        // The request is sent only with a stored intent, a non-null callback and a non-empty
        // msgId. Otherwise the method just logs, and the callback is never invoked.
        if (context != null && intent != null) {
            if (apiCallback != null) {
                PushMsg pushMsg = new PushMsg(intent.getExtras());
                String msgId = pushMsg.msgId;
                if (!TextUtils.isEmpty(msgId)) {
                    // The wrapper passes the server's code and body through to the caller's
                    // callback unchanged.
                    new ReadMsg(context).request(msgId, new APIManager.APICallback() {
                        @Override
                        public void response(String code, JSONObject body) {
                            apiCallback.response(code, body);
                        }
                    });
                } else {
                    CLog.i("[NotificationReceiver] requestReadMsg() msgId is null");
                }
            } else {
                CLog.i("[NotificationReceiver] requestReadMsg() callback is null");
            }
        } else {
            CLog.e("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
        }
    }
}
