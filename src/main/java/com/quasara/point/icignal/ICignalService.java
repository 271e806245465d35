package com.quasara.point.icignal;

import android.content.Context;

import com.meltara.icignalmain.MainMessenger;

/**
 * Turns the SDK's sensing on or off from the user's stored switch; each part also needs its
 * server preference flag.
 */
public class ICignalService {

    public static void applyFeatureState(Context context) {
        if (MainMessenger.isAvailable(context)) {
            // Beacon sensing needs Bluetooth LE, so without it only the geofence and wifi services
            // start.
            if (MainMessenger.isBluetoothLeSupported(context)) {
                MainMessenger.connectBeaconService();
            }
            MainMessenger.connectGeofenceService();
            MainMessenger.connectWifiService();
        } else {
            // When the SDK is not available, scanning stops instead of connecting anything.
            MainMessenger.stopScanning();
        }
    }
}
