// Stand-in for the React Native community package react-native-android-permissions (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.burnweb.rnpermissions;

import com.facebook.react.shell.MainReactPackage;

public class RNPermissionsPackage extends MainReactPackage {
    // The results are logged, as nothing here asks for permissions from script.
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        android.util.Log.i("RNPermissions", requestCode + " " + java.util.Arrays.toString(permissions) + " " + java.util.Arrays.toString(grantResults));
    }
}
