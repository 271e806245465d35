/*
 * A React Native bridge module that gives JavaScript access to the overlay ("draw over other
 * apps") permission and to a native permission dialog. JavaScript can ask whether the device runs
 * API 23 or later, check the overlay permission, open the overlay settings screen, or open this
 * app's details screen in system settings. openPermissionDialog shows a PermissionDialog on the
 * current activity and wires in two handlers: the left button ends the app and the right button
 * opens the app details settings. Query results reach JavaScript as maps converted from a
 * JSONObject.
 */
package com.quasara.point.permissiondialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.quasara.point.util.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionDialogModule extends ReactContextBaseJavaModule {

    /**
     * Set by the constructor, so it holds the module that was created most recently.
     */
    private static PermissionDialogModule instance;
    private PermissionDialog permissionDialog;

    /**
     * The request code that openOverlayPermission passes with the overlay settings activity, so
     * its result can be told apart when it returns to the current activity.
     */
    private static final int OVERLAY_PERMISSION_REQ_CODE = 1235;


    private WritableMap getResultMessage(JSONObject resultObj) {
        return JsonConverter.toWritableMap(resultObj);
    }

    public PermissionDialogModule(ReactApplicationContext reactContext) {
        super(reactContext);
        instance = this;
    }

    @Override
    public String getName() {
        return "RctPermissionDialog";
    }

    @ReactMethod
    public void isAboveMarshmallow(Promise promise) {
        // A value above LOLLIPOP_MR1 (API 22) means API 23 (Marshmallow) or later. So a device on
        // API 22 gets false, and one on API 23 gets true.
        boolean isAboveMarshmallow = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
        JSONObject resultObj = null;
        try {
            resultObj = new JSONObject();
            resultObj.put("isAboveMarshmallow", isAboveMarshmallow);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The promise is resolved even when the put fails, with whatever resultObj holds by then.
        promise.resolve(getResultMessage(resultObj));
    }

    @ReactMethod
    public void isOverlayPermissionAllowed(Promise promise) {
        boolean isOverlayPermissionAllowed = false;
        // Before API 23 the overlay permission is granted when the app is installed, so it is
        // reported as allowed without a check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            isOverlayPermissionAllowed = true;
        } else {
            isOverlayPermissionAllowed = Settings.canDrawOverlays(getCurrentActivity());
        }

        JSONObject resultObj = null;
        try {
            resultObj = new JSONObject();
            resultObj.put("isOverlayPermissionAllowed", isOverlayPermissionAllowed);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        promise.resolve(getResultMessage(resultObj));
    }

    @ReactMethod
    public void openOverlayPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The settings screen opens only on API 23 and later, and only when the permission is
            // still missing. If it is already granted, the call does nothing.
            if (!Settings.canDrawOverlays(getCurrentActivity())) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getCurrentActivity().getPackageName()));
                ActivityCompat.startActivityForResult(getCurrentActivity(), myIntent, OVERLAY_PERMISSION_REQ_CODE, null);
            }
        }
    }

    @ReactMethod
    public void openPermissionDialog() {
        // A new dialog is built for each call, and the field keeps only the latest one. The
        // message text is passed as an empty string.
        permissionDialog = new PermissionDialog(getCurrentActivity(),
                "Demo App 사용안내",
                "",
                leftClickListener,
                rightClickListener);

        // 상태바 숨기고 full 화면 대응
        if ((getCurrentActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN )
                == WindowManager.LayoutParams.FLAG_FULLSCREEN){
            // The dialog has its own window, so the activity's FLAG_FULLSCREEN bit is copied to it
            // before show. Otherwise the status bar would reappear while the dialog is open.
            permissionDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        permissionDialog.show();
    }

    /**
     * Bound to the dialog's left button: ending the app is the only way out that this handler
     * offers.
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopApp();
        }
    };

    /**
     * Bound to the dialog's right button: it sends the user to the app's details screen in
     * settings to grant permissions.
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startAppSettings();
        }
    };

    /**
     * Callable from JavaScript as well as from the dialog. It returns without doing anything when
     * no activity is in the foreground.
     */
    @ReactMethod
    public void startAppSettings() {
        Activity current = getCurrentActivity();
        if(current == null)
            return;

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + current.getPackageName()));
        // These flags start settings as a new task that is not kept in the back stack or the
        // recents list, so it does not stay behind this app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        current.startActivity(intent);
    }

    private void stopApp() {
        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity. System.exit then ends the process.
        getCurrentActivity().finishAffinity();
        System.runFinalization();
        System.exit(0);
    }

}
