package com.quasara.point.icignal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.meltara.device.beaconservice.ICBeaconService;
import com.meltara.device.sensorservice.ICSensorService;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * L6: the motion sensor's still and moving states reach the beacon workflow's ranging (still stops
 * it, moving starts it again).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowServiceHost.class)
public class ICignalMotionTest {
    private SdkHarness sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkHarness();
    }

    @After
    public void tearDown() {
        sdk.close();
        ReflectionHelpers.setStaticField(ICSensorService.class, "motionHoldMillis", 30000);
    }

    @Test
    public void motionReachesBeaconRanging() throws Exception {
        shadowOf(sdk.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) sdk.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        SensorManager sensorManager = (SensorManager) sdk.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        // The quiet time that counts as still, 30 s on a device, shortened for the test.
        ReflectionHelpers.setStaticField(ICSensorService.class, "motionHoldMillis", 300);
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.start();
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(sdk.app);
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICBeaconService.class) && ShadowServiceHost.isRunning(ICSensorService.class)
                && !beaconManager.getMonitoredRegions().isEmpty()));

        // The beacon library reports that one of the monitored regions was entered: ranging starts.
        Region region = beaconManager.getMonitoredRegions().iterator().next();
        for (MonitorNotifier notifier : beaconManager.getMonitoringNotifiers()) {
            notifier.didEnterRegion(region);
        }
        assertTrue(sdk.await(() -> beaconManager.getRangedRegions().contains(region)));

        // The device lies still: ranging stops.
        float[] resting = {0f, 0f, 9.8f};
        for (int i = 0; i < 3; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, resting).build());
            Thread.sleep(200);
        }
        assertTrue(sdk.await(() -> !beaconManager.getRangedRegions().contains(region)));

        // The device moves: ranging starts again.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{8f, 8f, 19.8f}).build());
        assertTrue(sdk.await(() -> beaconManager.getRangedRegions().contains(region)));
    }
}
