// Stand-in for the React Native community package jail-monkey (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.gantix.JailMonkey;

import com.facebook.react.shell.MainReactPackage;

public class JailMonkeyPackage extends MainReactPackage {
}
