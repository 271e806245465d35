// Stand-in for the React Native community package react-native-http-cache (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package cn.reactnative.httpcache;

import com.facebook.react.shell.MainReactPackage;

public class HttpCachePackage extends MainReactPackage {
}
