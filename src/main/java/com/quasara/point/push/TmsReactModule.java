/*
 * Bridges a push SDK to JavaScript. Promise methods configure and certify the device, log in and
 * out, set the push flags and report read messages, and each resolves its promise from the SDK
 * callback with the result converted to a map. Incoming push messages go through the static
 * sendEventExtenal into a shared static queue. Once JavaScript has called ready, the queue is
 * drained in order, one message about every second, each sent as a "PushNotification" event. The
 * static instance links that static entry point to the live module.
 */
package com.quasara.point.push;

import android.graphics.Color;
import android.os.Handler;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.quasara.point.intent.push.PushNotiReceiver;
import com.quasara.point.util.JsonConverter;
import com.tms.sdk.TMS;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.api.request.DeviceCert;
import com.tms.sdk.api.request.Login;
import com.tms.sdk.api.request.Logout;
import com.tms.sdk.api.request.ReadMsg;
import com.tms.sdk.api.request.SetConfig;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.BadgeConfig;
import com.tms.sdk.common.util.NotificationConfig;
import com.tms.sdk.common.util.TMSUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TmsReactModule extends ReactContextBaseJavaModule {

    /**
     * The event name JavaScript listens on. Every queued push is sent under it.
     */
    static final String EVEN_NAME = "PushNotification";
    /**
     * Set by the constructor and read by sendEventExtenal. While it is null, pushes are only
     * queued.
     */
    private static TmsReactModule instance;

    /**
     * Static, so pushes received before the module exists or before JavaScript is ready are kept.
     * Synchronized, because adds from sendEventExtenal and removals in the handler can happen on
     * different threads.
     */
    private static List<WritableMap> dataMap = Collections.synchronizedList(new ArrayList<>());
    /**
     * Stays false until ready() is called, which keeps sendEventExtenal from sending events before
     * JavaScript listens.
     */
    private boolean mReady = false;

    private WritableMap getResultMessage(JSONObject resultObj) {
        return JsonConverter.toWritableMap(resultObj);
    }

    public TmsReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        instance = this;
    }

    /**
     * The SDK takes flags as strings: true becomes "Y" and false becomes "N".
     */
    private String toYN(boolean v){
        return v ? "Y" : "N";
    }

    @Override
    public String getName() {
        return "RctTms";
    }

    @ReactMethod
    public void getDevicePushAllowState(Promise promise) {
        // Resolves true every time, without asking the SDK or the system.
        promise.resolve(true);
    }

    @ReactMethod
    public void deviceCert(Promise promise) {
        // All configuration is applied to the SDK's shared instance first, and the DeviceCert
        // request is made at the end of the method.
        TMS tms = TMS.getInstance(getReactApplicationContext());
        tms.setCustId("Demo App");
        tms.setFirebaseSenderId("YOUR_FIREBASE_SENDER_ID");
        tms.setServerAppKey("YOUR_SERVER_APP_KEY");
        tms.setServerUrl("http://tms.example/msg-api/");

        tms.setDebugEnabled(true);
        tms.setDebugTag("TMS");

        // The private server is turned off, and its two addresses are stored but not in use.
        tms.setPrivateEnabled(false);
        tms.setPrivateServerUrl("tcp://203.0.113.10:10001", "ssl://203.0.113.10:10001");


        // Both the click listener and the event listener route to PushNotiReceiver, under
        // different action strings.
        NotificationConfig notiConfig = new NotificationConfig.Builder()
                .setRing(true)
                .setVibrate(true)
                .setWakeLockScreen(true)
                .setStackable(true)
                .setExpandable(true)
                .setExpandablePlaceholder("두손가락을 이용해 아래로 당겨주세요.")
                .setColor(Color.BLACK)
                .setChannelName("")
                .setChannelDescription("")
                .setCanModifyChannelByUser(false)
                .setClickListener("com.quasara.point.push.notification", PushNotiReceiver.class)
                .setEventListener("com.quasara.point.push.PushNotiReceiver", PushNotiReceiver.class)
                .setShowPopupActivity(true)
                .setShowThumbnail(true)
                .create();
        tms.setNotificationConfig(notiConfig);

        BadgeConfig badgeConfig = new BadgeConfig.Builder()
                .setLauncherBadgeEnabled(false)
                .setLauncherBadgeAutoUpdateEnabled(true)
                .setNotificationBadgeEnabled(false)
                .create();
        tms.setBadgeConfig(badgeConfig);

        // The promise is resolved whatever resultCode says, so JavaScript has to inspect the
        // returned map to find out whether the request failed.
        new DeviceCert(getReactApplicationContext()).request(new APIManager.APICallback() {
            @Override
            public void response(String resultCode, JSONObject resultObj) {
                WritableMap params = getResultMessage(resultObj);
                promise.resolve(params);
            }
        });
    }


    @ReactMethod
    public void loginWithCustId(String userId, ReadableMap level, Promise promise) {
        JSONObject userData = null;
        // A null level from JavaScript is passed on as null user data rather than as an empty
        // object.
        if (level != null) {
            userData = JsonConverter.toJsonObject(level);
        }
        new Login(getReactApplicationContext()).request(userId, userData, new APIManager.APICallback() {
            @Override
            public void response(String resultCode, JSONObject resultObj) {
                WritableMap params = getResultMessage(resultObj);
                promise.resolve(params);
            }
        });
    }

    @ReactMethod
    public void logout(Promise promise) {
        new Logout(getReactApplicationContext()).request(new APIManager.APICallback() {
            @Override
            public void response(String resultCode, JSONObject resultObj) {
                // Resolves true without looking at resultCode or resultObj.
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void setConfigWithNotiFlag(boolean DrtFlag, boolean NotiFlag, Promise promise) {
        new SetConfig(getReactApplicationContext()).request(toYN(DrtFlag), toYN(NotiFlag), new APIManager.APICallback() {
            @Override
            public void response(String resultCode, JSONObject resultObj) {
                WritableMap params = getResultMessage(resultObj);
                promise.resolve(params);
            }
        });
    }

    @ReactMethod
    public void ready() {
        // The flag is set before the drain starts, so any later sendEventExtenal call starts its
        // own drain.
        mReady = true;
        reactNoti();
    }

    @ReactMethod
    public void sendReadMsgEventWithMsgId(String msgId, Promise promise) {

        // The read API takes an array, so the single message's read entry is wrapped in one.
        JSONArray params = new JSONArray();
        params.put(TMSUtil.getReadParam(msgId));

        new ReadMsg(getReactApplicationContext()).request(params, new APIManager.APICallback() {
            @Override
            public void response(String resultCode, JSONObject resultObj) {
                WritableMap params = getResultMessage(resultObj);
                promise.resolve(params);
            }
        });
    }

    private void reactNoti() {
        // The Handler is created without a looper argument, so it posts to the calling thread's
        // looper. Each step waits 1000 ms and sends one message, then schedules itself again while
        // messages remain. With three queued, events go out at about 1, 2 and 3 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // As in IntentReactModule, chains on different threads take and send under the lock.
                synchronized (dataMap) {
                    if(dataMap.size() > 0){
                        // Taking index 0 sends messages in the order they arrived.
                        sendEvent(dataMap.remove(0));
                        if(dataMap.size() > 0){
                            reactNoti();
                        }
                    }
                }
            }
        }, 1000);

    }

    private void sendEvent(WritableMap params) {
        getReactApplicationContext()
                .getJSModule(RCTNativeAppEventEmitter.class)
                .emit(EVEN_NAME, params);
    }

    /**
     * Static, so code that holds no reference to the module can hand over a push. The push is
     * always queued, but a drain starts here only when a module exists and ready() has been
     * called. Otherwise the message waits for ready().
     */
    static public void sendEventExtenal(PushMsg pushMsg) {

        dataMap.add(JsonConverter.pushMsgToMap(pushMsg));

        // 최초 로딩 조건
        if (instance != null && instance.mReady) {
            instance.reactNoti();
        }
    }

}
