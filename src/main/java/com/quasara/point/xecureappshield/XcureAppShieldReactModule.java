/*
 * Exposes an app integrity check to JavaScript as a promise-based native method. A caller may
 * first switch the module into dev mode, which makes checkApp use the development settings from
 * XecureAppConfig. checkApp configures the shared XecureAppShield singleton and starts a
 * background task. That task runs the check, applies a library update when the check returns -1,
 * and resolves the promise with the integer result code. The error text for the latest code is
 * kept in mErrorMessage.
 */
package com.quasara.point.xecureappshield;

import android.content.Context;
import android.os.AsyncTask;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.nortevia.xas.XecureAppShield;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XcureAppShieldReactModule extends ReactContextBaseJavaModule {

    private boolean mReady = false;
    private boolean devAppMode = false;

    /**
     * Holds one promise per run: checkApp sets it before execute(), and onPostExecute resolves it.
     */
    final class CheckAppTask extends AsyncTask<Integer, Void, Integer> {

        Promise promise = null;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Context context = getReactApplicationContext();
            XecureAppShield xas = XecureAppShield.getInstance();
            int result = xas.checkApp(context, null);
            // -1: the security library has to be updated from the server first
            if (result == -1) {
                publishProgress();
                // Replaces result with the update's code, so the promise carries that code instead
                // of -1. For example, a check returning -1 and an update returning 0 sets
                // UPDATE_RESULT and resolves 0.
                result = xas.SOUpdate(xas.getUpdateURL());
                mErrorMessage = xas.GetErrorMsg(result);
                if (result == 0) {
                    xas.UPDATE_RESULT = true;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            XecureAppShield xas = XecureAppShield.getInstance();
            // -100 is passed through without looking up an error message
            if (-100 != result) {
                // Recomputes the message for the final code. For -100, the message left by an
                // update step or an earlier run is kept.
                mErrorMessage = xas.GetErrorMsg(result);
            }

            // The promise resolves with the raw code on every completed run and is never rejected
            // here.
            promise.resolve(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }




    /**
     * Builds a map with code "000" and a fixed message reporting normal completion.
     */
    private WritableMap getSuccess() {
        WritableMap map = Arguments.createMap();
        map.putString("code", "000");
        map.putString("msg", "정상처리 되었습니다.");
        return map;
    }

    public XcureAppShieldReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The most recently constructed module replaces any earlier one in this static field.
        instance = this;
    }

    private static List<WritableMap> dataMap =
            Collections.synchronizedList(new ArrayList<WritableMap>());
    private static XcureAppShieldReactModule instance;

    @Override
    public String getName() {
        // JavaScript looks the module up under this name through NativeModules.
        return "RctXcureAppShield";
    }


    @ReactMethod
    public void isDevAppMode(ReadableMap params) {
        String mode = params.getString("devMode");

        // Only the exact string "true" changes the flag, and no value resets it, so dev mode stays
        // on for this module once set.
        if("true".equals(mode)) {
            this.devAppMode = true;
        }
    }

    private CheckAppTask doProgress;
    String mErrorMessage = "";
    @ReactMethod
    public void checkApp(Promise promise) {
        // Configures the singleton before the task starts, so the check in doInBackground sees
        // these settings.
        if (devAppMode) {
            XecureAppShield.getInstance().setXASContext(
                    XecureAppConfig.devDomain,
                    XecureAppConfig.devAppId,
                    XecureAppConfig.devAppVersion,
                    XecureAppConfig.contextFlag
            );
        }else {
            XecureAppShield.getInstance().setXASContext(
                    XecureAppConfig.XAS_DOMAIN,
                    XecureAppConfig.appId,
                    XecureAppConfig.appVersion,
                    XecureAppConfig.contextFlag
            );
        }


        // Creates a new task on every call because an AsyncTask runs only once; doProgress keeps
        // only the latest.
        doProgress = new CheckAppTask();
        doProgress.promise = promise;
        doProgress.execute();
    }


}
