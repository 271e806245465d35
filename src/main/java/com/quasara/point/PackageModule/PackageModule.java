/*
 * Exposes to JavaScript, as module "PackageModule", a promise-based call that returns the key
 * hashes of the app's signing certificates. getHashKey reads the signers of a fixed package name
 * and digests each with SHA-1. It Base64-encodes each digest and resolves with an array of objects
 * that hold it under "KeyHash".
 */
package com.quasara.point.PackageModule;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.quasara.point.util.JsonConverter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public PackageModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "PackageModule";
    }


    @ReactMethod
    public void getHashKey(Promise promise){
        Signature[] signatures = null;
        PackageInfo info = null;
        try {
            PackageManager pm = reactContext.getPackageManager();
            String packageName = "com.quasara.point";
            // From API 28 the signers come from signingInfo, which replaces the signatures field
            // used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo.getApkContentsSigners();
            } else {
                info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatures =  info.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only logs. If the package is not found, signatures stays null and the loop below throws.
        if(info == null){
            Log.e("KeyHash", "KeyHash:null");
        }

        JSONArray keyHashJsonArray = new JSONArray();


        for (Signature signature : signatures) {
            try {
                // "SHA" names SHA-1, so each digest is 20 bytes, which encodes to 28 Base64
                // characters plus the newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                JSONObject joHashKey =new JSONObject();
                // Base64.DEFAULT adds a trailing newline to each hash.
                String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                joHashKey.put("KeyHash",hashKey);
                keyHashJsonArray.put(joHashKey);
            } catch (NoSuchAlgorithmException | JSONException e) {
                Log.e("KeyHash", "Unable to get MessageDigest. signature=" + signature, e);
            }
        }
        // The JSON array is converted to a bridge array before resolving; this method never
        // rejects the promise.
        promise.resolve(JsonConverter.toWritableArray(keyHashJsonArray));
    }


}
