// Stand-in for the React Native community package react-native-webview (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.reactnativecommunity.webview;

import com.facebook.react.shell.MainReactPackage;

public class RNCWebViewPackage extends MainReactPackage {
}
