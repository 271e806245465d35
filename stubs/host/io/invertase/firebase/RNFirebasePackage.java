// Stand-in for the React Native community package react-native-firebase (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package io.invertase.firebase;

import com.facebook.react.shell.MainReactPackage;

public class RNFirebasePackage extends MainReactPackage {
}
