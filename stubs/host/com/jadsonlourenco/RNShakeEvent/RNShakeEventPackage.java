// Stand-in for the React Native community package react-native-shake-event (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.jadsonlourenco.RNShakeEvent;

import com.facebook.react.shell.MainReactPackage;

public class RNShakeEventPackage extends MainReactPackage {
}
