// Stand-in for the React Native community package react-native-simple-crypto (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.pedrouid.crypto;

import com.facebook.react.shell.MainReactPackage;

public class CryptoPackage extends MainReactPackage {
}
