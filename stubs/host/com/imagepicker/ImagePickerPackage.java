// Stand-in for the React Native community package react-native-image-picker (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.imagepicker;

import com.facebook.react.shell.MainReactPackage;

public class ImagePickerPackage extends MainReactPackage {
}
