// Stand-in for the receiver of the React Native community package react-native-settings.
package io.rumors.reactnativesettings.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GpsLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
