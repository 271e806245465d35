// Stand-in for the enum of the React Native community package react-native-device-info.
package com.learnium.RNDeviceInfo;

public enum DeviceType {
    TV, TABLET, HANDSET, UNKNOWN
}
