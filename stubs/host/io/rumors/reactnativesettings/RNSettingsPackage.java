// Stand-in for the React Native community package react-native-settings (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package io.rumors.reactnativesettings;

import com.facebook.react.shell.MainReactPackage;

public class RNSettingsPackage extends MainReactPackage {
}
