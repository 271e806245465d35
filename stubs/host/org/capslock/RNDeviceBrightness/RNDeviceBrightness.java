// Stand-in for the React Native community package react-native-device-brightness (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package org.capslock.RNDeviceBrightness;

import com.facebook.react.shell.MainReactPackage;

public class RNDeviceBrightness extends MainReactPackage {
}
