// Stand-in for the React Native community package react-native-cookies (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package com.psykar.cookiemanager;

import com.facebook.react.shell.MainReactPackage;

public class CookieManagerPackage extends MainReactPackage {
}
