// Stand-in for the React Native community package react-native-contacts-wrapper (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.lynxit.contactswrapper;

import com.facebook.react.shell.MainReactPackage;

public class ContactsWrapperPackage extends MainReactPackage {
}
