// Stand-in for the React Native community package @react-native-community/datetimepicker (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.reactcommunity.rndatetimepicker;

import com.facebook.react.shell.MainReactPackage;

public class RNDateTimePickerPackage extends MainReactPackage {
}
