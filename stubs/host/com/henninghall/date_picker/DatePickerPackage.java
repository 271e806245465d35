// Stand-in for the React Native community package react-native-date-picker (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.henninghall.date_picker;

import com.facebook.react.shell.MainReactPackage;

public class DatePickerPackage extends MainReactPackage {
}
