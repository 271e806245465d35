// Stand-in for the React Native community package react-native-view-shot (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package fr.greweb.reactnativeviewshot;

import com.facebook.react.shell.MainReactPackage;

public class RNViewShotPackage extends MainReactPackage {
}
