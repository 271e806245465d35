// Stand-in for the React Native community package @react-native-community/async-storage (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.reactnativecommunity.asyncstorage;

import com.facebook.react.shell.MainReactPackage;

public class AsyncStoragePackage extends MainReactPackage {
}
