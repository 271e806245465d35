package com.quasara.point.icignal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.meltara.device.wifiservice.ICWifiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Collections;

/** L5: a Wi-Fi scan result runs the workflow of the fetched Wi-Fi rule; its task reaches JS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowServiceHost.class)
public class ICignalWifiTest {
    private static final String BSSID = "aa:bb:cc:dd:ee:ff";
    private SdkHarness sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkHarness();
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void scanResultRunsWorkflowAndTaskReachesJs() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.server.reply("getWFWifiRule", SdkHarness.rule("ANYWHERE", "\"wifiList\":[{\"bssid\":\"" + BSSID + "\"}]")
                .replace("\"signalStrength\":0", "\"signalStrength\":-100"));
        sdk.server.task("T1", SdkHarness.TASK_WELCOME);
        sdk.start();
        sdk.module.ready();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICWifiService.class)));

        // What the device reports after a Wi-Fi scan.
        WifiManager wifiManager = (WifiManager) sdk.app.getSystemService(Context.WIFI_SERVICE);
        ScanResult result = new ScanResult();
        result.SSID = "shop-ap";
        result.BSSID = BSSID;
        result.level = -50;
        result.frequency = 2412;
        ShadowWifiManager shadowWifi = shadowOf(wifiManager);
        shadowWifi.setScanResults(Collections.singletonList(result));
        sdk.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        assertTrue(sdk.await(() -> sdk.jsReceived("Welcome")));
        assertTrue(sdk.server.received("getWFWifiRule").get(0).contains("aa%3Abb%3Acc%3Add%3Aee%3Aff"));
    }
}
