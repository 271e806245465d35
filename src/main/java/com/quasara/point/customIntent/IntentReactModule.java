/*
 * Passes URLs from incoming intents to JavaScript as CustomUrl events. The static sendEventExtenal
 * turns an intent's data URI into a map of scheme, host and query parameters, then appends it to a
 * shared static queue. Events stay queued until JavaScript calls ready(). From then on, ready and
 * every new intent start a delayed Handler chain that drains the queue one event per second. The
 * static instance field links the static entry point to the live module.
 */
package com.quasara.point.customIntent;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class IntentReactModule extends ReactContextBaseJavaModule {
    static final String EVEN_NAME = "CustomUrl";
    private static List<WritableMap> dataMap = Collections.synchronizedList(new ArrayList<WritableMap>());
    private static IntentReactModule instance;

    public IntentReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        instance = this;
    }

    @Override
    public String getName() {
        return "RctIntent";
    }

    private boolean mReady = false;

    @ReactMethod
    public void ready() {
        mReady = true;
        // This delivers any intents that arrived before JavaScript was listening.
        reactNoti();
    }

    private void reactNoti() {
        // new Handler() binds to the calling thread's Looper, so the caller's thread must have
        // one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each run sends at most one event, one second after the last, and reschedules
                // while the queue is not empty. A chain started by ready() and one started by a new
                // intent may run on different threads, so each takes and sends its event holding
                // the queue's lock.
                synchronized (dataMap) {
                    if ( dataMap.size() > 0 ) {
                        WritableMap map = dataMap.remove( 0 );

                        sendEvent(map);

                        if ( dataMap.size() > 0 ) {
                            reactNoti();
                        }
                    }
                }
            }
        },1000);
    }

    private void sendEvent(WritableMap map) {
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit(EVEN_NAME, map);
    }

    public static void sendEventExtenal(Intent intent) {
        Uri dataUri = intent.getData();
        // An intent without a data URI throws here.
        String scheme = dataUri.getScheme();
        String host = dataUri.getHost();
        WritableMap map = Arguments.createMap();
        map.putString("scheme", scheme);
        map.putString("host", host);
        Set<String> params = dataUri.getQueryParameterNames();
        WritableMap paramMap = Arguments.createMap();
        for (String key : params) {
            // For a repeated key, only the first value is kept, because getQueryParameter returns
            // the first.
            paramMap.putString(key, dataUri.getQueryParameter(key));
        }
        map.putMap("data", paramMap);

        dataMap.add(map);

        if ( instance != null && instance.mReady ) {
            instance.reactNoti();
        }
    }
}
