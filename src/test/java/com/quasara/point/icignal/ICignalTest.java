package com.quasara.point.icignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.gms.common.api.Status;

import com.meltara.database.DatabaseHelper;
import com.meltara.device.beaconservice.ICBeaconService;
import com.meltara.device.geofenceservice.ICGeofenceAccuracyService;
import com.meltara.device.geofenceservice.ICGeofenceService;
import com.meltara.device.sensorservice.ICSensorService;
import com.meltara.device.wifiservice.ICWifiService;
import com.meltara.icignalmain.ICDeviceService;
import com.meltara.icignalmain.ICMainService;
import com.meltara.icignalmain.ICMessengerService;
import com.meltara.log.Logger;
import com.meltara.icignalmain.MainMessenger;
import com.meltara.model.DeviceStatus;
import com.meltara.model.TriggerType;
import com.meltara.model.Workflow;
import com.meltara.settings.ActionState;
import com.meltara.settings.InstallationId;
import com.meltara.util.ApiUtils;
import com.meltara.workflow.ICWorkflowService;
import com.meltara.workflow.WorkflowRunner;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The location SDK's jobs, each run from the app's ICignal classes against the rules stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowServiceHost.class)
public class ICignalTest {
    /**
     * The same identifier goes into the rule and into the reported beacon, so the sighting matches
     * the rule.
     */
    private static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
    /**
     * The same BSSID goes into the rule and the scan result; the request carries it URL-encoded.
     */
    private static final String BSSID = "aa:bb:cc:dd:ee:ff";
    private SdkHarness sdk;

    @Before
    public void setUp() throws Exception {
        // A new harness for each test, so replies and received requests don't carry over.
        sdk = new SdkHarness();
    }

    @After
    public void tearDown() {
        sdk.close();
        // motionHoldMillis is static and one test shortens it; putting back 30000 keeps later
        // tests at the device value.
        ReflectionHelpers.setStaticField(ICSensorService.class, "motionHoldMillis", 30000);
    }

    /** L1: start binds the SDK's services, the user's switch turns sensing on and off, stop unbinds them. */
    @Test
    public void startBindsTheServiceChainAndStopUnbindsIt() {
        // Replies are set before start, because start fetches the preferences at once.
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.start();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICMessengerService.class)
                && ShadowServiceHost.isRunning(ICMainService.class)
                && ShadowServiceHost.isRunning(ICDeviceService.class)
                && ShadowServiceHost.isRunning(ICWorkflowService.class)
                && ShadowServiceHost.isRunning(ICGeofenceService.class)));

        // The user's switch stops geofence and Wi-Fi sensing but leaves the device service bound.
        sdk.module.setAllServiceAlarm(false);
        assertTrue(sdk.await(() -> !ShadowServiceHost.isRunning(ICGeofenceService.class)
                && !ShadowServiceHost.isRunning(ICWifiService.class)));
        assertTrue(ShadowServiceHost.isRunning(ICDeviceService.class));

        // Only stop unbinds the messenger, main and device services.
        ICignalConfig.stop(sdk.app);
        assertTrue(sdk.await(() -> !ShadowServiceHost.isRunning(ICMessengerService.class)
                && !ShadowServiceHost.isRunning(ICMainService.class)
                && !ShadowServiceHost.isRunning(ICDeviceService.class)));
        assertFalse(ShadowServiceHost.isRunning(ICMainService.class));
    }

    /** L2: the preferences are fetched from the rules server and applied. */
    @Test
    public void preferencesFetchedAndApplied() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.start();

        // The Wi-Fi switch of the preferences turns the Wi-Fi service on.
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICWifiService.class)));
        // The preference request carries the SDK version and this installation's device id.
        assertTrue(sdk.server.received("getPreferences").get(0).contains("\"sdkVersion\":\"2.4.0\""));
        assertTrue(sdk.server.received("getPreferences").get(0).contains("\"uuid\":\"" + InstallationId.getDeviceId(sdk.app) + "\""));
        assertTrue(ActionState.AccuracyConfig.activeBeaconFlag);
        assertTrue(ActionState.AccuracyConfig.sendLogFlag);
        // Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
        assertEquals(7L * 24 * 60 * 60 * 1000, ActionState.AccuracyConfig.cacheExpiryMs);
    }

    /** L3: a geofence transition runs the workflow of the fetched rule; its task reaches JS. */
    @Test
    public void transitionRunsWorkflowAndTaskReachesJs() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        // One radial fence of 200 m around 37.5, 127.0, so a fix at its centre falls inside it.
        sdk.server.reply("getWFLocationRule", SdkHarness.rule("OUTDOOR", "\"locationList\":[{\"locationId\":\"L1\","
                + "\"type\":\"RADIAL\",\"radius\":200,\"latitudes\":\"37.5\",\"longitudes\":\"127.0\"}]"));
        sdk.server.task("T1", SdkHarness.TASK_WELCOME);
        sdk.start();
        sdk.module.ready();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICGeofenceService.class)));

        // The exit fix asks for the location rules near that point, and the request carries its
        // latitude.
        sdk.leaveGeofenceAt(37.5, 127.0);

        assertTrue(sdk.await(() -> sdk.jsReceived("Welcome")));
        assertTrue(sdk.server.received("getWFLocationRule").get(0).contains("\"latitude\":37.5"));
    }

    @Test
    public void noWorkflowAnswerKeepsThePointAndRunsNothing() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        // success false with errorType 300500 is the server's answer that no workflow exists here.
        sdk.server.reply("getWFLocationRule", "{\"success\":false,\"message\":\"no workflow\",\"errorType\":300500}");
        sdk.start();
        sdk.module.ready();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICGeofenceService.class)));

        sdk.leaveGeofenceAt(37.5, 127.0);

        // The point without workflows is kept, so the following ticks at the same place ask no more.
        assertTrue(sdk.await(() -> ICWorkflowService.workflowRequestLocation != null));
        assertEquals(37.5, ICWorkflowService.workflowRequestLocation.getLatitude(), 0.0);
        // This waits up to 3 s for a second rule request or any task request; neither may come.
        assertFalse(sdk.await(() -> sdk.server.received("getWFLocationRule").size() > 1 || !sdk.server.received("getTask").isEmpty(), 3000));
    }

    /** L7: the logged locations are uploaded to the rules server as trace logs. */
    @Test
    public void traceLogsReachTheServer() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.server.reply("traceLog", "{\"success\":true}");
        sdk.start();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICGeofenceService.class)));

        sdk.leaveGeofenceAt(37.5, 127.0);

        // Any trace-log request will do, as long as it holds a geofence log with the fix's
        // latitude.
        assertTrue(sdk.await(() -> sdk.server.received("traceLog").stream()
                .anyMatch(log -> log.contains("\"geofenceLogs\":[{") && log.contains("\"latitude\":37.5"))));
    }

    /** L8: the server's stop code (300510) turns sensing off and clears the stored data. */
    @Test
    public void stopCodeTurnsSensingOffAndClearsData() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.server.reply("getWFLocationRule", SdkHarness.rule("OUTDOOR", "\"locationList\":[{\"locationId\":\"L1\","
                + "\"type\":\"RADIAL\",\"radius\":200,\"latitudes\":\"37.5\",\"longitudes\":\"127.0\"}]"));
        sdk.server.task("T1", SdkHarness.TASK_WELCOME);
        // The stop code comes back only when the workflow's rule is asked for again, after its
        // task ran.
        sdk.server.reply("getUpdateWFRule", "{\"success\":false,\"message\":\"stopped\",\"errorType\":300510}");
        sdk.start();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICGeofenceService.class)));
        sdk.leaveGeofenceAt(37.5, 127.0);
        // The task request shows the workflow ran before the stop arrives.
        assertTrue(sdk.await(() -> !sdk.server.received("getTask").isEmpty()));

        // The end of the workflow asks for its rule again and is told to stop.
        assertTrue(sdk.await(() -> !ShadowServiceHost.isRunning(ICGeofenceService.class)
                && !ShadowServiceHost.isRunning(ICWifiService.class)));
        // Sensing must be off everywhere: the in-memory flags, the stored preference, and the wf
        // and location tables.
        assertFalse(ActionState.AccuracyConfig.activeGeofenceFlag);
        assertFalse(ActionState.Flags.geofenceServiceEnabled);
        assertFalse(DatabaseHelper.getInstance(sdk.app).getPreferenceInfo().activeGeofenceFlag);
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.database, "wf"));
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.database, "location"));
    }

    /** L4: a beacon sighting runs the workflow of the fetched beacon rule; its task reaches JS. */
    @Test
    public void sightingRunsWorkflowAndTaskReachesJs() {
        // The beacon service needs the BLE feature and an enabled adapter, or it does not start
        // scanning.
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
        // Every registered notifier gets the sighting, as the library calls them all.
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(sdk.app).getRangingNotifiers()) {
            // A region with all ids null matches any beacon.
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region("region", null, null, null));
        }

        assertTrue(sdk.await(() -> sdk.jsReceived("Welcome")));
        assertTrue(sdk.server.received("getWFRule").get(0).contains(UUID));
    }

    /** L5: a Wi-Fi scan result runs the workflow of the fetched Wi-Fi rule; its task reaches JS. */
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
        // The fields are set directly; only the BSSID and level matter to the rule.
        ScanResult result = new ScanResult();
        result.SSID = "shop-ap";
        result.BSSID = BSSID;
        result.level = -50;
        // 2412 MHz is 2.4 GHz channel 1.
        result.frequency = 2412;
        ShadowWifiManager shadowWifi = shadowOf(wifiManager);
        shadowWifi.setScanResults(Collections.singletonList(result));
        // The broadcast makes the service read the scan results just placed on the shadow.
        sdk.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        assertTrue(sdk.await(() -> sdk.jsReceived("Welcome")));
        // The BSSID is sent URL-encoded, each colon as %3A.
        assertTrue(sdk.server.received("getWFWifiRule").get(0).contains("aa%3Abb%3Acc%3Add%3Aee%3Aff"));
    }

    /**
     * L6: the motion sensor's still and moving states reach the beacon workflow's ranging (still
     * stops it, moving starts it again).
     */
    @Test
    public void motionReachesBeaconRanging() throws Exception {
        shadowOf(sdk.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) sdk.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        SensorManager sensorManager = (SensorManager) sdk.app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before start, so the sensor service finds one to listen to.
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

    /** L2: a database that can't be opened gives no preference row; binding the main service reads none and asks nothing. */
    @Test
    public void unreadablePreferencesLeaveTheBindingWorking() {
        // A directory at the database's path keeps the database from being opened.
        sdk.app.getDatabasePath(ActionState.AppInfo.databaseName).mkdirs();
        ICMainService.dataManager = DatabaseHelper.getInstance(sdk.app);
        Robolectric.buildService(ICMainService.class).get().onBind(new Intent());
        // The helper holding the broken database is cleared, so later tests open a fresh one.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        assertTrue(sdk.server.received("getPreferences").isEmpty());
    }

    /** L2: on a device with Wi-Fi but no mobile radio, a connectivity change retries the preferences. */
    @Test
    public void connectivityWithoutMobileRadioRetriesPreferences() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.start();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICWifiService.class)));
        ConnectivityManager connectivity = (ConnectivityManager) sdk.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network info at all, while Wi-Fi is connected.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // What a resume after the preferences' interval asks for (ActivityLifecycleTracker).
        ActionState.preferenceRefreshNeeded = true;
        sdk.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two requests: the one at start and the retry after the connectivity change.
        assertTrue(sdk.await(() -> sdk.server.received("getPreferences").size() == 2));
    }

    /** Logging switched on prints every level through the Android log. */
    @Test
    public void loggingEnabledPrintsInfoAndPlainMessages() {
        Logger.setLoggingEnabled(true);
        Logger.info("ICignalTest", "info line");
        Logger.log("plain line");
        // Logging is turned off again before the checks so later tests stay quiet; the lines
        // already written stay in ShadowLog.
        Logger.setLoggingEnabled(false);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals("info line")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals("plain line")));
    }

    @Test
    public void sessionTokenWithoutAttributesIsKeptWhole() {
        // A token with no attributes after it is stored unchanged.
        ApiUtils.updateSessionToken("abc123");
        assertEquals("abc123", ActionState.sessionToken);
    }

    /** A magnetic pattern cycle with a mismatched slot sends no popup, though its last slot matches. */
    @Test
    public void magneticCycleWithAMismatchSendsNoPopup() throws Exception {
        List<Integer> sent = new ArrayList<>();
        // The handler records each message's what, so the check can look for the code that must
        // not be sent.
        MainMessenger.messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> sent.add(message.what)));
        ICSensorService service = Robolectric.buildService(ICSensorService.class).create().get();
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // One jump starts the cycle, then the field stays level: the second slot reads 1 where the pattern wants 0.
        service.onSensorChanged(SensorEventBuilder.newBuilder(magnetic, new float[]{0f, 0f, 30f}).build());
        // Thirty readings 30 ms apart keep the field level for about 0.9 s.
        for (int i = 0; i < 30; i++) {
            service.onSensorChanged(SensorEventBuilder.newBuilder(magnetic, new float[]{0f, 0f, 60f}).build());
            Thread.sleep(30);
        }
        // Messages to the main looper are delivered only when it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sent.contains(711452));
    }

    /** A fix near the fence's edge (OTHER) keeps the ENTER that waits its signal time; the ENTER still runs. */
    @Test
    public void edgeFixKeepsThePendingEnter() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.server.reply("getWFLocationRule", SdkHarness.rule("OUTDOOR", "\"locationList\":[{\"locationId\":\"L1\","
                + "\"type\":\"RADIAL\",\"radius\":200,\"latitudes\":\"37.5\",\"longitudes\":\"127.0\"}]").replace("\"signalWaitTime\":0", "\"signalWaitTime\":8"));
        sdk.server.task("T1", SdkHarness.TASK_WELCOME);
        sdk.start();
        sdk.module.ready();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICGeofenceService.class)));
        sdk.leaveGeofenceAt(37.5, 127.0);
        // A scheduled entry shows the ENTER is waiting out its signal time.
        assertTrue(sdk.await(() -> !ICWorkflowService.workflowScheduleList.isEmpty()));

        // About 205 m from the centre: 5 m outside the 200 m edge, within the fix's accuracy.
        sdk.leaveGeofenceAt(37.50185, 127.0);

        // The longer timeout leaves room for the signal wait before the task reaches JS.
        assertTrue(sdk.await(() -> sdk.jsReceived("Welcome"), 20000));
    }

    /** The answer to a task that comes before its runner waits still resumes the runner. */
    @Test
    public void answerBeforeTheWaitResumesTheRunner() {
        Workflow workflow = startWithTaskWorkflow();
        synchronized (WorkflowRunner.executor) {
            // The runner cannot reach its wait until the app has handled the task and resumed it.
            WorkflowRunner.insertWorkflow(workflow, DeviceStatus.ENTER, true);
            // Both are checked while the lock is held, before the runner can reach its wait.
            assertTrue(sdk.await(() -> sdk.jsReceived("Welcome")
                    && WorkflowRunner.executor.currentWork != null && "".equals(WorkflowRunner.executor.currentWork.startTaskId)));
        }
        // With no next task the runner ends and asks for the workflow's rule again.
        assertTrue(sdk.await(() -> !sdk.server.received("getUpdateWFRule").isEmpty()));
    }

    /** Once the accuracy service is destroyed, a moving state starts no network updates for it. */
    @Test
    public void destroyedAccuracyServiceIgnoresMotion() throws Exception {
        sdk.allowLocation();
        LocationManager locationManager = (LocationManager) sdk.app.getSystemService(Context.LOCATION_SERVICE);
        // A real messenger service handles the message below, so it reaches the accuracy service
        // if that service still listens.
        MainMessenger.messenger = new Messenger(Robolectric.buildService(ICMessengerService.class).create().get().onBind(null));
        ServiceController<ICGeofenceAccuracyService> accuracy = Robolectric.buildService(ICGeofenceAccuracyService.class).create();
        // Network location goes off and on again while the service runs.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The service is destroyed before the moving state is sent.
        accuracy.destroy();

        // What the sensor service sends when the device starts moving.
        MainMessenger.messenger.send(Message.obtain(null, 712101, ActionState.Actions.movingState));
        shadowOf(Looper.getMainLooper()).idle();
        // No network request may follow the moving state.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    /** A near fix while GPS is off leaves GPS to be requested by the next near fix once it is on. */
    @Test
    public void nearFixAsksForGpsOnceItIsOn() {
        sdk.allowLocation();
        LocationManager locationManager = (LocationManager) sdk.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ServiceController<ICGeofenceAccuracyService> accuracy = Robolectric.buildService(ICGeofenceAccuracyService.class).create();
        // The geofence rules were fetched here, and the device stands at a fence.
        ICWorkflowService.workflowGeofenceLocation = new Location(LocationManager.NETWORK_PROVIDER);
        ICWorkflowService.realMinDistance = 0;
        // Two fixes with later times; GPS is off for the first and on for the second.
        for (long time : new long[]{1000, 2000}) {
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setAccuracy(10);
            fix.setTime(time);
            shadowOf(locationManager).simulateLocation(fix);
            // The fix is handled on the main looper, before GPS is turned on.
            shadowOf(Looper.getMainLooper()).idle();
            // The user turns GPS on after the first fix.
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        }
        // The second near fix, with GPS now on, asks for GPS updates.
        assertFalse(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        accuracy.destroy();
    }

    /** A successful removal after the geofence API dropped the saved fix adds nothing; network location waits for a new fix. */
    @Test
    public void removalAfterDroppedFixWaitsForANewFix() {
        sdk.allowLocation();
        LocationManager locationManager = (LocationManager) sdk.app.getSystemService(Context.LOCATION_SERVICE);
        ICGeofenceService geofence = Robolectric.buildService(ICGeofenceService.class).create().get();
        // What Play services reports: the geofence API is not available, then a removal succeeds.
        geofence.onResult(new Status(1000));
        geofence.onResult(Status.RESULT_SUCCESS);
        // Network location is asked for while a new fix is awaited.
        assertFalse(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    /** A workflow inserted twice before its runner reaches the queue runs once. */
    @Test
    public void workflowInsertedTwiceRunsOnce() {
        Workflow workflow = startWithTaskWorkflow();
        WorkflowRunner.insertWorkflow(workflow, DeviceStatus.ENTER, true);
        // The second insert comes before the runner has taken the first from the queue.
        WorkflowRunner.insertWorkflow(workflow, DeviceStatus.ENTER, true);
        assertTrue(sdk.await(() -> !sdk.server.received("getUpdateWFRule").isEmpty()));
        // Within 2 s no second task request may follow.
        assertFalse(sdk.await(() -> sdk.server.received("getTask").size() > 1, 2000));
    }

    /** A task answered with the no-workflow code releases its runner, which ends and asks for the rule again. */
    @Test
    public void taskWithoutWorkflowReleasesTheRunner() {
        Workflow workflow = startWithTaskWorkflow();
        // This reply replaces the welcome task set up by the helper.
        sdk.server.task("T1", "{\"success\":false,\"message\":\"no workflow\",\"errorType\":300500}");
        WorkflowRunner.insertWorkflow(workflow, DeviceStatus.ENTER, true);
        assertTrue(sdk.await(() -> !sdk.server.received("getUpdateWFRule").isEmpty()));
    }

    /**
     * Starts the SDK with preferences on and T1 answered, then builds a geofence workflow starting
     * at T1 for a test to insert directly.
     */
    private Workflow startWithTaskWorkflow() {
        sdk.server.reply("getPreferences", SdkHarness.PREFERENCES_ON);
        sdk.server.task("T1", SdkHarness.TASK_WELCOME);
        sdk.start();
        sdk.module.ready();
        assertTrue(sdk.await(() -> ShadowServiceHost.isRunning(ICMainService.class)));
        Workflow workflow = new Workflow();
        workflow.workflowId = "WF1";
        workflow.startTaskId = "T1";
        workflow.triggerType = TriggerType.GEOFENCE;
        return workflow;
    }
}
