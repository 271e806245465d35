package com.quasara.point.icignal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.meltara.icignalmain.MainMessenger;
import com.meltara.model.TaskMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands the location SDK's task messages to JS as events; messages that come before ready() wait
 * in the queue.
 */
public class ICignalReactModule extends ReactContextBaseJavaModule {
    static final String EVEN_NAME = "ICignalTask";
    /**
     * The queue is static, so messages queued before the module exists or is ready wait here.
     */
    private static List<WritableMap> dataMap = Collections.synchronizedList(new ArrayList<WritableMap>());
    private static ICignalReactModule instance;

    private boolean mReady = false;

    public ICignalReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The most recently created module replaces the static instance.
        instance = this;
    }

    @Override
    public String getName() {
        return "RctICignal";
    }

    @ReactMethod
    public void ready() {
        // Before ready(), messages only queue. This call starts sending them.
        mReady = true;
        reactNoti();
    }

    /**
     * The user's switch for the location features: stored through the SDK and applied at once.
     */
    @ReactMethod
    public void setAllServiceAlarm(boolean isChecked) {
        MainMessenger.setAllServiceAlarm(getReactApplicationContext(), isChecked);
        ICignalService.applyFeatureState(getReactApplicationContext());
    }

    private void reactNoti() {
        // Task messages arrive on the SDK's messenger thread, so the delivery is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Several delivery chains can run at once, so one may find the queue already
                // emptied by another.
                if (dataMap.size() > 0) {
                    sendEvent(dataMap.remove(0));
                    if (dataMap.size() > 0) {
                        // One message per run: with three queued at ready(), they go out at about
                        // 1 s, 2 s and 3 s.
                        reactNoti();
                    }
                }
            }
        }, 1000);
    }

    private void sendEvent(WritableMap map) {
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit(EVEN_NAME, map);
    }

    /**
     * Whether the host has a resumed activity, so that an event reaches JS now.
     */
    static boolean hasCurrentActivity() {
        return instance != null && instance.getCurrentActivity() != null;
    }

    public static void sendEventExtenal(TaskMessage message) {
        WritableMap map = Arguments.createMap();
        map.putString("title", message.title);
        map.putString("body", message.body);
        map.putString("imageUrl", message.imageUrl);
        map.putString("linkUrl", message.linkUrl);
        map.putString("campaignType", message.campaignType);
        dataMap.add(map);

        // Before ready(), the map only waits in the queue, and ready() sends it later.
        if (instance != null && instance.mReady) {
            instance.reactNoti();
        }
    }
}
