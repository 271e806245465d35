/*
 * Receives MQTT.START and MQTT.FORCE_START broadcasts and connects through the shared MQTTBinder.
 * It acts only when both the private and MQTT flags are "Y" and a server URL and app user id are
 * stored. Once connected, the connection is scheduled to close after about 65 seconds. Any other
 * action, flag or missing value only logs and returns.
 */
package com.tms.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.TMSUtil;

import java.net.URI;

/**
 * MQTT RestartReceiver : starts a short MQTT connection on MQTT.START / MQTT.FORCE_START broadcasts.
 *
 */
public class RestartReceiver extends BroadcastReceiver implements ITMSConsts {
    /**
     * Passed to closeToAfterMillisecond, which adds 5 seconds, so the connection stays up about 65
     * seconds.
     */
    public static final long DEFAULT_SCHEDULE_TIME = 1 * 60 * 1000L; // 60 sec

    @Override
    public synchronized void onReceive(Context context, Intent intent) {

        if(intent == null) {
            CLog.w("[ RestartReceiver ] intent is null");
            return;
        }

        final String action = intent.getAction();

        if(TextUtils.isEmpty(action)) {
            CLog.w("[ RestartReceiver ] intent action is empty");
            return;
        }

        final String privateFlag = TMSUtil.getPrivateFlag(context);
        final String mqttFlag = TMSUtil.getMQTTFlag(context);
        // Both flags must equal "Y" exactly; a null flag also returns here.
        if(!"Y".equals(mqttFlag) || !"Y".equals(privateFlag)){
            CLog.w("[ RestartReceiver ] private is not enabled");
            return;
        }

        if("MQTT.FORCE_START".equals(action) ||
                "MQTT.START".equals(action)
                ){
            try {
                String serverUrl;
                URI serverUri;
                serverUrl = TMSUtil.getMQTTServerUrl(context);

                if(TextUtils.isEmpty(serverUrl)) {
                    CLog.w("url is empty");
                    return;
                }
                serverUri = new URI(serverUrl);
                String scheme = serverUri.getScheme();
                String host = serverUri.getHost();
                // getPort gives -1 when the URL has no port, and that value is passed on
                // unchanged.
                int port = serverUri.getPort();

                String clientName = TMSUtil.getAppUserId(context);
                if (!TextUtils.isEmpty(clientName)) {
                    // Uses a keep-alive of 60 seconds. withInfo advances the close id before
                    // start, so closes scheduled earlier no longer match.
                    MQTTBinder.newInstance(context).withInfo(clientName, scheme, host, port, 60);
                    MQTTBinder.ConnectInfo connectInfo = MQTTBinder.getInstance().getChild();
                    // getChild is null after withInfo has dropped a child with no protocol.
                    if (connectInfo != null) {
                        connectInfo.start(new MQTTBinder.IMQTTServiceCallback() {
                            @Override
                            public void onConnect(MQTTBinder.ConnectInfo connectInfo) {
                                connectInfo.closeToAfterMillisecond(DEFAULT_SCHEDULE_TIME);
                            }

                            @Override
                            public void onFinish() {
                                CLog.d("[ Binder finish ]");
                            }
                        });
                    }
                }
            }catch (Exception e){
                // Any failure, including a malformed URL, is logged and the broadcast ends.
                CLog.e("Receiver error(mqtt) " + e.getMessage());
            }
        } else {
            CLog.w("[ RestartReceiver ] not support action: " + action);
        }
    }
}
