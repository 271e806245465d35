// Stand-in for the React Native community package react-native-device-info (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.learnium.RNDeviceInfo;

import com.facebook.react.shell.MainReactPackage;

public class RNDeviceInfo extends MainReactPackage {
}
