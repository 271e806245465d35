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

    final class CheckAppTask extends AsyncTask<Integer, Void, Integer> {

        Promise promise = null;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Context context = getReactApplicationContext();
            new StringBuilder("lib path = ").append(context.getApplicationInfo().nativeLibraryDir);
            XecureAppShield xas = XecureAppShield.getInstance();
            int XAS_RESULT = xas.checkApp(context, null);
            // -1: the security library has to be updated from the server first
            if (XAS_RESULT == -1) {
                publishProgress();
                new StringBuilder("URL : ").append(xas.getUpdateURL());
                XAS_RESULT = xas.SOUpdate(xas.getUpdateURL());
                XcureAppShieldReactModule.this.mErrorMessage = xas.GetErrorMsg(Integer.valueOf(XAS_RESULT));
                new StringBuilder("XAS_SO_UPDATE_MESSAGE : ").append(XcureAppShieldReactModule.this.mErrorMessage);
                if (XAS_RESULT == 0) {
                    xas.UPDATE_RESULT = true;
                }
            }
            return XAS_RESULT;
        }

        @Override
        protected void onPostExecute(Integer result) {
            XecureAppShield xas = XecureAppShield.getInstance();
            // -100 is passed through without looking up an error message
            if (-100 != result) {
                String errorMessage = xas.GetErrorMsg(Integer.valueOf(result));
                XcureAppShieldReactModule.this.mErrorMessage = errorMessage;
                new StringBuilder("XAS_RESULT : ").append(result);
                new StringBuilder("XAS_MESSAGE : ").append(errorMessage);
            }

            promise.resolve(result);
            return;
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




    private WritableMap getSuccess() {
        WritableMap map = Arguments.createMap();
        map.putString("code", "000");
        map.putString("msg", "정상처리 되었습니다.");
        return map;
    }

    public XcureAppShieldReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        instance = this;
    }

    private static List<WritableMap> dataMap =
            Collections.synchronizedList(new ArrayList<WritableMap>());
    private static XcureAppShieldReactModule instance;

    @Override
    public String getName() {
        return "RctXcureAppShield";
    }


    @ReactMethod
    public void isDevAppMode(ReadableMap params) {
        String mode = params.getString("devMode");

        if("true".equals(mode)) {
            this.devAppMode = true;
        }
    }

    private CheckAppTask doProgress;
    String mErrorMessage = new String();
    @ReactMethod
    public void checkApp(Promise promise) {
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


        doProgress = new CheckAppTask();
        doProgress.promise = promise;
        doProgress.execute();
    }


}
