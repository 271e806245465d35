package com.quasara.point.icignal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.meltara.device.beaconservice.ICBeaconService;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** L4: a beacon sighting runs the workflow of the fetched beacon rule; its task reaches JS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowServiceHost.class)
public class ICignalBeaconTest {
    private static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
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
    public void sightingRunsWorkflowAndTaskReachesJs() {
        shadowOf(sdk.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) sdk.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.server.reply("getWFRule", SdkHarness.rule("ANYWHERE", "\"beaconList\":[{\"uuid\":\"" + UUID + "\",\"major\":\"1\",\"minor\":\"2\"}]")
                .replace("\"signalStrength\":0", "\"signalStrength\":-100"));
        sdk.server.task("T1", SdkHarness.TASK_WELCOME);
        sdk.start();
        sdk.module.ready();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICBeaconService.class)
                && !BeaconManager.getInstanceForApplication(sdk.app).getRangingNotifiers().isEmpty()));

        // What the beacon library reports when the beacon is in range.
        Beacon beacon = new Beacon.Builder().setId1(UUID).setId2("1").setId3("2").setRssi(-60).setTxPower(-59).build();
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(sdk.app).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region("region", null, null, null));
        }

        assertTrue(sdk.await(() -> sdk.jsReceived("Welcome")));
        assertTrue(sdk.server.received("getWFRule").get(0).contains(UUID));
    }
}
