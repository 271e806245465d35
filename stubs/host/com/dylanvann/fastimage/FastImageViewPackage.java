// Stand-in for the React Native community package react-native-fast-image (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.dylanvann.fastimage;

import com.facebook.react.shell.MainReactPackage;

public class FastImageViewPackage extends MainReactPackage {
}
