// Stand-in for the React Native community package @react-native-community/viewpager (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.reactnativecommunity.viewpager;

import com.facebook.react.shell.MainReactPackage;

public class RNCViewPagerPackage extends MainReactPackage {
}
