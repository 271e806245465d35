// Stand-in for the React Native community package react-native-securerandom (built on React Native):
// no modules and no views, as the empty React Native package that it extends.
package net.rhogan.rnsecurerandom;

import com.facebook.react.shell.MainReactPackage;

public class RNSecureRandomPackage extends MainReactPackage {
}
