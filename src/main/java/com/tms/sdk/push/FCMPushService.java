/*
 * Receives Firebase Cloud Messaging callbacks and routes each message onward. A non-empty new
 * token is saved under "registration_id". For each incoming message, the data map is first sent to
 * an app-configured interceptor receiver when one is set, as a Bundle plus the whole
 * RemoteMessage. The data is then rebroadcast as a JSON string to PushReceiver, but only if the
 * sender matches the configured project id. Results of upstream sends are only logged before the
 * superclass handles them.
 */
package com.tms.sdk.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tms.sdk.ITMSConsts;
import com.tms.sdk.TMS;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.TMSUtil;

import org.json.JSONObject;

public class FCMPushService extends FirebaseMessagingService implements ITMSConsts {

  @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        String logMessage = "onNewToken() token is null";
        // A null or empty token is only logged, so the previously stored registration_id is kept.
        if (!TextUtils.isEmpty(token)) {
            DataKeyUtil.setDBKey(getApplicationContext(), "registration_id", token);
            logMessage = "onNewToken, registration ID = " + token;
        }
        CLog.i(logMessage);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Any exception from JSON conversion or a broadcast is caught and printed so the service
        // keeps running. An exception thrown in the interceptor step also skips sendNotification
        // for that message.
        try {
            CLog.i("FCM OnMessageReceived From : " + message.getFrom() + "\npayload : " + message.getData());

            // The returned instance is discarded; the call is made only for its effect before the
            // interceptor setting is read.
            TMS.getInstance(getApplicationContext());
            String interceptor = TMSUtil.getNotificationInterceptorClass(getApplicationContext());
            // The interceptor broadcast is always sent before the PushReceiver broadcast for the
            // same message.
            if (!TextUtils.isEmpty(interceptor)) {
                // The data map goes through a JSONObject so it can be turned into a Bundle and
                // attached as Intent extras.
                Bundle bundle = TMSUtil.jsonToBundle(new JSONObject(message.getData()));
                sendEventToInterceptor(bundle, message);
            }

            sendNotification(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sender matching is a substring test on the configured project id string. For example, a
     * configured value of "111,222" accepts a message from "222".
     */
    private void sendNotification(RemoteMessage message) {
        String gcmProjectId = TMSUtil.getGCMProjectId(this);
        if (gcmProjectId.contains(message.getFrom())) {
            // The explicit intent targets PushReceiver inside this app. It is sent only when that
            // receiver is declared in the manifest; otherwise an error is logged and nothing is
            // broadcast.
            if (TMSUtil.isDeclaredBroadcastReceiver(getApplicationContext(), PushReceiver.class)) {
                Intent innerIntent = new Intent(getApplicationContext(), PushReceiver.class);
                innerIntent.setAction("com.google.android.fcm.intent.RECEIVE");
                innerIntent.addCategory(getApplication().getPackageName());
                // The whole data map is serialized to one JSON string under this extra key, and
                // the message id travels alongside it.
                JSONObject jsonObject = new JSONObject(message.getData());
                innerIntent.putExtra("org.mosquitto.android.mqtt.MSG", jsonObject.toString());
                innerIntent.putExtra("message_id", message.getMessageId());
                sendBroadcast(innerIntent);
            } else {
                CLog.e("you must declare " + PushReceiver.class.getCanonicalName() + " on your AndroidManifest.xml first");
            }
        } else {
            CLog.e("No Match SenderID from:" + message.getFrom() + " set:" + gcmProjectId);
        }
    }

    /**
     * Neither send callback changes state; each logs the event and then defers to the superclass.
     */
    @Override
    public void onMessageSent(String msgId) {
        CLog.i("onMessageSent() " + msgId);
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        CLog.i("onSendError() " + msgId + ", " + exception.toString());
        super.onSendError(msgId, exception);
    }

    /**
     * Messages with an empty data map are only logged. Otherwise the method builds an explicit
     * intent to the configured receiver class with the configured action. The manifest check uses
     * the class name, so the implicit action-only fallback below is reached only when that check
     * passes but Class.forName fails.
     */
    private void sendEventToInterceptor(Bundle bundle, RemoteMessage message) {
        if (message.getData().size() > 0) {
            // send broadcast
            Intent innerIntent = null;
            String interceptorAction = TMSUtil.getNotificationInterceptorAction(getApplicationContext());
            String interceptorClass = TMSUtil.getNotificationInterceptorClass(getApplicationContext());

            if (!TextUtils.isEmpty(interceptorClass) || !TextUtils.isEmpty(interceptorAction)) {
                if (TMSUtil.isDeclaredBroadcastReceiver(getApplicationContext(), interceptorClass)) {
                    Class<?> receiverClass;
                    try {
                        receiverClass = Class.forName(interceptorClass);
                        innerIntent = new Intent(getApplicationContext(), receiverClass).putExtras(bundle);
                        innerIntent.setAction(interceptorAction);
                    } catch (ClassNotFoundException e) {
                        CLog.i("NotificationInterceptor is not set or cannot found (" + interceptorClass + ")");
                    }

                    if (innerIntent == null) {
                        CLog.d("innerIntent == null");
                        innerIntent = new Intent(interceptorAction).putExtras(bundle);
                    }

                    // RemoteMessage is Parcelable, so it is attached whole under "remoteMessage",
                    // the key NotificationInterceptor.getRemoteMessage reads back.
                    innerIntent.putExtra("remoteMessage", message);
                    sendBroadcast(innerIntent);
                } else {
                    CLog.e("you must declare " + interceptorClass + " on your AndroidManifest.xml first");
                }
            }
        } else {
            CLog.i("RemoteMessage's data is null, getFrom=" + message.getFrom());
        }
    }
}
