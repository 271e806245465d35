// Stand-in for the React Native community package react-native-android-permissions (built on React Native): no modules, no views.
package com.burnweb.rnpermissions;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNPermissionsPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    // The results are logged, as nothing here asks for permissions from script.
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        android.util.Log.i("RNPermissions", requestCode + " " + java.util.Arrays.toString(permissions) + " " + java.util.Arrays.toString(grantResults));
    }
}
