// Stand-in for the React Native community package react-native-exit-app (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.github.wumke.RNExitApp;

import com.facebook.react.shell.MainReactPackage;

public class RNExitAppPackage extends MainReactPackage {
}
