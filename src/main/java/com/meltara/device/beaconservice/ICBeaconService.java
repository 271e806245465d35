/*
 * Runs an Android service that watches for Bluetooth beacons through the AltBeacon library and
 * publishes smoothed readings into the shared ICDeviceService.beaconData map. Once the library
 * connects, the service monitors one region per accepted geofence UUID, or five fixed UUIDs when
 * no geofences are configured. Entering a region starts ranging there, and exiting it stops
 * ranging. Each ranging batch becomes BeaconInfo records whose rssi is a rolling, trimmed average
 * kept per beacon in rssiSampleMap. Motion events from MainMessenger pause ranging while the
 * device is still and resume it otherwise. Turning Bluetooth off or destroying the service wipes
 * the beacon caches, the beacon-triggered scheduled workflows and the beacon database tables.
 */
package com.meltara.device.beaconservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meltara.callback.TokenListener;
import com.meltara.database.DatabaseHelper;
import com.meltara.log.Logger;
import com.meltara.model.BeaconInfo;
import com.meltara.model.SignalWindow;
import com.meltara.model.TriggerType;
import com.meltara.model.Workflow;
import com.meltara.settings.ActionState;
import com.meltara.util.ApiUtils;
import com.meltara.device.sensorservice.ICSensorService;
import com.meltara.icignalmain.ICDeviceService;
import com.meltara.icignalmain.MainMessenger;
import com.meltara.workflow.ICWorkflowService;
import com.meltara.workflow.WorkflowExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;

/**
 * Implements BeaconConsumer so that beaconManager.bind(this) in onCreate leads the library to call
 * onBeaconServiceConnect, where all notifiers and regions are set up.
 */
public class ICBeaconService extends Service implements BeaconConsumer  {
    final static String TAG = ICBeaconService.class.getSimpleName();

    BeaconManager beaconManager;
    /**
     * Scratch holder for the region being built in onBeaconServiceConnect; after setup it refers
     * to whichever region was added last.
     */
    private Region currentRegion;

    private final IBinder binder = new LocalBinder();
    /**
     * Declares no methods, so a client that binds gets only a handle; all beacon work runs inside
     * the service itself.
     */
    public final class LocalBinder extends Binder {

    }
    private Context appContext;

    private MainMessenger mainMessenger;
    DatabaseHelper databaseHelper;

    /**
     * Time in epoch milliseconds when the shared beaconData map was last cleared by the ranging
     * callback; starting at 0 makes the first callback always clear it.
     */
    private long lastUpdateTime = 0;

    /**
     * Cleared together with rssiSampleMap whenever ranging stops, Bluetooth turns off, the last
     * region is exited or the service is destroyed.
     */
    HashMap<String, Object> pendingBeaconMap;
    /**
     * Rolling RSSI window per beacon key (uppercased UUID, major and minor), filled by
     * normalizeRssi and emptied whenever ranging stops, so stale samples from earlier sightings do
     * not skew later averages.
     */
    HashMap<String, SignalWindow> rssiSampleMap;
    /**
     * Every region passed to startMonitoringBeaconsInRegion; rebuilt from scratch each time the
     * library connects.
     */
    ArrayList<Region> monitoredRegions = new ArrayList<>();
    /**
     * Regions the device is currently inside, added by didEnterRegion and removed by
     * didExitRegion; startRangingBeacons reads it to resume ranging after a still period.
     */
    ArrayList<Region> rangedRegions = new ArrayList<>();
    /**
     * Static so other components can read it; set true by any ranging batch with at least one
     * beacon, and reset only when the last ranged region is exited or the service is destroyed.
     */
    public static boolean beaconsDetected;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "[onBind]");
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.info(TAG, "[onCreate]");
        super.onCreate();
        mainMessenger = MainMessenger.getInstance(ICBeaconService.this);
        databaseHelper = DatabaseHelper.getInstance(ICBeaconService.this);
        // Tables are wiped at startup so rows left by an earlier run are not read as current
        // sightings.
        DatabaseHelper.clearBeaconTable();
        DatabaseHelper.clearBeaconLogTable();

        pendingBeaconMap = new HashMap<>();
        rssiSampleMap = new HashMap<>();

        // Motion events drive ranging: a still event pauses it, and any other action resumes it.
        mainMessenger.setMotionDataBeaconServiceNotifier(new TokenListener() {
            @Override
            public void onTokenReceived(String action) {
                if (ActionState.beaconDebugEnabled)
                    Logger.info(TAG, "[motionDataNotifier] action: %s", action);

                // With Bluetooth disabled, motion events are ignored entirely; cleanup for that
                // case is done by bluetoothStateReceiver.
                if (!ApiUtils.getBluetoothAdapter().isEnabled())
                    return;

                // Still state stops ranging and drops the in-memory samples, so averages restart
                // cleanly once movement resumes.
                if (action.equals(ActionState.Actions.stillState)){
                    stopRangingBeacons();

                    if (pendingBeaconMap.size() > 0)
                        pendingBeaconMap.clear();
                    if (rssiSampleMap.size() > 0)
                        rssiSampleMap.clear();

                    // Database rows are kept but marked suspended here; they are deleted only on
                    // startup, Bluetooth off or destroy.
                    DatabaseHelper.setAllBeaconsSuspended();
                    return;
                }

                // startRangingBeacons also flips the global state from still to moving when
                // needed.
                startRangingBeacons();
            }
        });

        appContext = getApplicationContext();
        beaconManager = BeaconManager.getInstanceForApplication(appContext);

        // Scan periods
        beaconManager.setForegroundScanPeriod(ActionState.AccuracyConfig.minUpdateIntervalMs);
        // The foreground scan period equals minUpdateIntervalMs, the same value the ranging
        // callback uses as its refresh window, so roughly one scan completes per window.
        beaconManager.setForegroundBetweenScanPeriod(ActionState.AccuracyConfig.beaconIdleInterval);

        // Only this beacon layout is parsed
        beaconManager.getBeaconParsers().clear();
        // AltBeacon layout syntax: a matcher at bytes 2-3, then three identifiers of 16, 2 and 2
        // bytes, a power byte and one data byte, which is why getId1, getId2 and getId3 below are
        // read as UUID, major and minor.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

        // Bind this service as a consumer of the beacon manager
        beaconManager.bind(this);

        // Register the broadcast receiver that notifies of Bluetooth stack changes
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Must stay paired with unregisterReceiver in onDestroy; Android throws
        // IllegalArgumentException when unregistering a receiver that was never registered.
        registerReceiver(bluetoothStateReceiver, filter);
    }

    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ActionState.beaconDebugEnabled) Logger.info(TAG, "[mReceiver] Action : " + intent.getAction());
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra yields BluetoothAdapter.ERROR, which matches no case and is
                    // ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (ActionState.beaconDebugEnabled) Logger.info(TAG, "[mReceiver] state : "+state);
                    switch (state) {
                        // Only STATE_OFF acts; every other state, including turning on, falls
                        // through with no effect.
                        case BluetoothAdapter.STATE_OFF:
                            if (pendingBeaconMap.size() > 0)
                                pendingBeaconMap.clear();
                            if (rssiSampleMap.size() > 0)
                                rssiSampleMap.clear();

                            // Locks on the same object as the ranging callback, so a clear never
                            // interleaves with records being written.
                            synchronized (ICDeviceService.beaconData) {
                                if (ICDeviceService.beaconData.size() > 0)
                                    ICDeviceService.beaconData.clear();
                            }
                            synchronized (ICWorkflowService.beaconDataInfoMap) {
                                if (ICWorkflowService.beaconDataInfoMap.size() > 0)
                                    ICWorkflowService.beaconDataInfoMap.clear();
                            }

                            // Iterates a copy so removing from workflowScheduleList does not break
                            // the loop with a ConcurrentModificationException; only
                            // BEACON-triggered workflows are removed, and others stay scheduled.
                            synchronized (ICWorkflowService.workflowScheduleList) {
                                ArrayList<Workflow> scheduledWorkflowList = new ArrayList<>();
                                scheduledWorkflowList.addAll(ICWorkflowService.workflowScheduleList);
                                for (Workflow workflow : scheduledWorkflowList) {
                                    if(ActionState.beaconDebugEnabled) Logger.error(TAG, "[BroadcastReceiver][BluetoothAdapter.STATE_OFF] workflowScheduleList.size: %s", ICWorkflowService.workflowScheduleList.size());
                                    if (workflow.triggerType.equals(TriggerType.BEACON)) {
                                        ICWorkflowService.workflowScheduleList.remove(workflow);
                                    }
                                }
                            }

                            // Reset together with the beacon caches whenever Bluetooth turns off.
                            WorkflowExecutor.accountId = null;

                            DatabaseHelper.clearBeaconTable();
                            DatabaseHelper.clearBeaconLogTable();
                    }
            }
        }
    };

    // Averages the last RSSI samples of a beacon, dropping the highest and lowest once there are four or more
    @SuppressWarnings("unchecked")
    private int normalizeRssi(String uniqueId, int rssi, int maxSamples) {
        // The window lives in the map entry, so each call updates the stored samples, then
        // computes the average from a copy.
        SignalWindow signalWindow = rssiSampleMap.get(uniqueId);
        LinkedList<Integer> samples;
        if (signalWindow != null) {
            samples = rssiSampleMap.get(uniqueId).rssiValues;
        } else {
            signalWindow = new SignalWindow();
            samples = null;
        }
        if (samples == null) {
            samples = new LinkedList<>();
        }
        // The window is capped at maxSamples: with maxSamples 5 and five samples stored, the
        // oldest is dropped before the new reading is appended, so the size stays at 5.
        if (samples.size() >= maxSamples) {
            samples.remove(0);
        }
        samples.add(rssi);
        // count tracks calls for this key and wraps to 0 at rssiResetCount further down; it does
        // not affect the returned value.
        signalWindow.count++;
        signalWindow.rssiValues = samples;
        rssiSampleMap.put(uniqueId, signalWindow);

        // Averaging works on a clone, so the stored window is never reordered or altered by the
        // calculation.
        LinkedList<Integer> list = (LinkedList<Integer>) samples.clone();
        int size = list.size();
        // The list always holds at least the sample just added, so get(0) has a value here.
        int maxValue = list.get(0);
        int minValue = list.get(0);
        if (size > 0) {
            // A single sample is returned unchanged as the raw reading.
            if (size != 1) {
                if (size != 2 && size != 3) {
                    int sum = 0;
                    for (int index = 0; index < list.size(); index++) {
                        if (maxValue < list.get(index)) {
                            maxValue = list.get(index);
                        }
                        if (minValue > list.get(index)) {
                            minValue = list.get(index);
                        }
                        sum += list.get(index);
                        if (ActionState.beaconDebugEnabled)
                            Logger.log("[normalizeRssi] list: " + list.get(index) + " rtnValue: " + sum);
                    }
                    // Example: samples -70, -80, -60, -75 sum to -285; removing max -60 and min
                    // -80 gives -145, and -145 / 2 = -72 with Java's truncation toward zero.
                    rssi = (sum - maxValue - minValue) / (list.size() - 2);
                } else {
                    int sum = 0;
                    for (int index = 0; index < size; index++) {
                        sum += list.get(index);
                    }
                    // Plain mean for two or three samples: -70 and -73 give -143 / 2 = -71.
                    rssi = sum / size;
                }
            }
        } else {
            rssi = 0;
        }
        if (ActionState.beaconDebugEnabled)
            Logger.log("[normalizeRssi] uniqueId: " + uniqueId + " size: " + size + " rtnValue: " + rssi);
        // Wraps the call counter once it reaches rssiResetCount; the sample window itself is kept.
        if (rssiSampleMap.get(uniqueId) != null
                && rssiSampleMap.get(uniqueId).count >= ActionState.AccuracyConfig.rssiResetCount) {
            rssiSampleMap.get(uniqueId).count = 0;
        }
        return rssi;
    }

    private void startRangingBeacons() {
        // Ranging implies movement, so a lingering still state is switched to moving and the
        // sensor service's motionHeld flag is cleared.
        if (ActionState.Actions.currentState.equals(ActionState.Actions.stillState)) {
            ActionState.Actions.currentState = ActionState.Actions.movingState;
            ICSensorService.motionHeld = false;
        }

        // Resumes ranging only for regions already entered; regions that are monitored but not
        // entered stay unranged until didEnterRegion fires.
        if (rangedRegions.size() > 0) {
            for (Region region : rangedRegions) {
                try {
                    // Skips regions the manager is already ranging, so repeated motion events do
                    // not issue duplicate start requests.
                    if (!beaconManager.getRangedRegions().contains(region)) {
                        if (ActionState.beaconDebugEnabled)
                            Logger.log("[startRangingBeacons] Start beacon ranging: " + region);
                        beaconManager.startRangingBeaconsInRegion(region);
                    }
                } catch (RemoteException e) {
                    // A failure for one region is logged and the loop continues with the next
                    // region.
                    Log.e(TAG, "[startRangingBeacons] Cannot start beacon ranging");
                }
            }
        }
    }

    private void stopRangingBeacons() {
        // Stops ranging across every monitored region while leaving monitoring and rangedRegions
        // untouched, so enter and exit events still arrive and startRangingBeacons can resume the
        // same regions later.
        for (Region region : monitoredRegions) {
            try {
                if (ActionState.beaconDebugEnabled)
                    Logger.log("[stopRangingBeacons] Stop beacon ranging: " + region);
                beaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                Log.e(TAG, "[stopRangingBeacons] Cannot stop beacon ranging");
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "[onDestroy]");
        super.onDestroy();

        // Unbind this service from the beacon manager
        beaconManager.unbind(this);
        // Detaching the notifier stops later motion events from calling into this destroyed
        // instance.
        mainMessenger.setMotionDataBeaconServiceNotifier(null);
        beaconsDetected = false;
        unregisterReceiver(bluetoothStateReceiver);
        if (monitoredRegions.size() > 0)
            monitoredRegions.clear();
        if (rangedRegions.size() > 0)
            rangedRegions.clear();
        if (pendingBeaconMap.size() > 0)
            pendingBeaconMap.clear();
        if (rssiSampleMap.size() > 0)
            rssiSampleMap.clear();

        // Shared collections are cleared under their own locks, as in the Bluetooth-off path, so
        // readers never see a partially cleared map.
        synchronized (ICDeviceService.beaconData) {
            if (ICDeviceService.beaconData.size() > 0)
                ICDeviceService.beaconData.clear();
        }

        synchronized (ICWorkflowService.beaconDataInfoMap) {
            if (ICWorkflowService.beaconDataInfoMap.size() > 0)
                ICWorkflowService.beaconDataInfoMap.clear();
        }

        // Copy-then-remove drops only BEACON-triggered workflows without breaking iteration of the
        // live list.
        synchronized (ICWorkflowService.workflowScheduleList) {
            ArrayList<Workflow> scheduledWorkflowList = new ArrayList<>();
            scheduledWorkflowList.addAll(ICWorkflowService.workflowScheduleList);
            for (Workflow workflow : scheduledWorkflowList) {
                if(ActionState.beaconDebugEnabled) Logger.error(TAG, "[onDestroy] workflowScheduleList.size: %s", ICWorkflowService.workflowScheduleList.size());
                if (workflow.triggerType.equals(TriggerType.BEACON)) {
                    ICWorkflowService.workflowScheduleList.remove(workflow);
                }
            }
        }
        DatabaseHelper.clearBeaconTable();
        DatabaseHelper.clearBeaconLogTable();
    }

    /**
     * Called by the library once the bind in onCreate completes; notifiers must be registered
     * before monitoring starts, which is why they come first.
     */
    @Override
    public void onBeaconServiceConnect() {
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                try {
                    // Entering a region starts ranging there at once, even if the device is
                    // currently marked still.
                    beaconManager.startRangingBeaconsInRegion(region);
                    if (ActionState.beaconDebugEnabled) Logger.log("[didEnterRegion] starting ranging: " + region);
                    if (ActionState.beaconDebugEnabled) Logger.log("[didEnterRegion] beaconManager.getRangedRegions.size" + beaconManager.getRangedRegions().size());

                    // The contains check keeps rangedRegions free of duplicates when the same
                    // region is entered again.
                    if(!rangedRegions.contains(region))
                        rangedRegions.add(region);

                    // Also restarts ranging for any other entered regions that a still period had
                    // paused.
                    startRangingBeacons();
                } catch (RemoteException e) {
                    Log.e(TAG, "[didEnterRegion] Cannot start ranging");
                }
            }

            @Override
            public void didExitRegion(Region region) {
                try {
                    if (ActionState.beaconDebugEnabled) Logger.error(TAG, "[didExitRegion] Stop ranging and Starting monitoring: " + region);
                    // Leaving a region stops its ranging; its monitoring continues, so a later
                    // re-entry is still reported.
                    beaconManager.stopRangingBeaconsInRegion(region);
                    if (rangedRegions.contains(region))
                        rangedRegions.remove(region);
                    if (ActionState.beaconDebugEnabled) Logger.log("[didExitRegion] mRangeBeaconsInRegionList.size == " + rangedRegions.size());
                    // Once no entered regions remain, the published beacon data and the local
                    // sample windows are discarded, so nothing stale is reported.
                    if (rangedRegions.size() == 0) {
                        beaconsDetected = false;
                        synchronized (ICDeviceService.beaconData) {
                            if (ActionState.beaconDebugEnabled) Logger.info(TAG, "[didExitRegion] beaconDataInfoHashMap.size: " + ICDeviceService.beaconData.size());
                            if (ICDeviceService.beaconData.size() > 0)
                                ICDeviceService.beaconData.clear();
                        }
                        if (pendingBeaconMap.size() > 0)
                            pendingBeaconMap.clear();
                        if (rssiSampleMap.size() > 0)
                            rssiSampleMap.clear();
                    }

                } catch (RemoteException e) { Log.e(TAG, "Cannot stop monitoring"); }
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                if (ActionState.beaconDebugEnabled) Logger.info(TAG, "[didDetermineStateForRegion] Region : " + region);
                if (ActionState.beaconDebugEnabled) Logger.info(TAG, "[didDetermineStateForRegion] I have just switched from seeing/not seeing beacons: " + state);
            }
        });
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                if (ActionState.beaconDebugEnabled) Logger.error(TAG, "[didRangeBeaconsInRegion] beacons.size : " + beacons.size() + " region: " + region);
                // Batches that arrive after Bluetooth is turned off or after unbinding are
                // dropped.
                if (!ApiUtils.getBluetoothAdapter().isEnabled() || !beaconManager.isBound(ICBeaconService.this))
                    return;

                // All reads and writes of beaconData in this callback happen under its lock,
                // shared with the cleanup paths.
                synchronized (ICDeviceService.beaconData) {
                    long curUpdateTime = new Date().getTime();

                    // Only ever set true here; an empty batch does not reset it.
                    if (beacons.size() > 0)
                        beaconsDetected = true;

                    // Refresh window: with minUpdateIntervalMs 1000, a batch at t=0 clears the map
                    // and adds A; a batch at t=500 adds B while A stays; a batch at t=1100 clears
                    // the map again and keeps only what it sees.
                    if (curUpdateTime - lastUpdateTime >= ActionState.AccuracyConfig.minUpdateIntervalMs) {
                        if (ICDeviceService.beaconData.size() > 0)
                            ICDeviceService.beaconData.clear();

                        lastUpdateTime = new Date().getTime();

                        // An empty batch right after a clear leaves the map empty, while an empty
                        // batch inside the window changes nothing.
                        if (beacons.size() <= 0)
                            return;
                    }

                    for (Beacon beacon : beacons) {
                        String beaconName = beacon.getBluetoothName();
                        String beaconRegion = beacon.getBluetoothAddress();
                        String beaconUUID = beacon.getId1().toString().toUpperCase();
                        String beaconMajor = beacon.getId2().toString();
                        String beaconMinor = beacon.getId3().toString();
                        int beaconRssi = beacon.getRssi();
                        int beaconTxPower = beacon.getTxPower();
                        double beaconDistance = beacon.getDistance();
                        // UUID, major and minor joined without separators
                        String beaconUniqueKey = beacon.getId1().toString().toUpperCase() + beacon.getId2().toString() + beacon.getId3().toString();
                        long beaconTimeStamp = new Date().getTime();
                        // The smoothed value, not the raw reading, is what gets stored as rssi
                        // below.
                        int beaconAverageRssi = normalizeRssi(beaconUniqueKey, beaconRssi, ActionState.AccuracyConfig.rssiWindowSize);
                        if (ActionState.beaconDebugEnabled)
                            Logger.log("[didRangeBeaconsInRegion] (uniqueId = %s)  (rssi = %s)  (distance = %s)", beaconUniqueKey, beaconAverageRssi, beaconDistance);

                        BeaconInfo beaconInfo = new BeaconInfo();
                        beaconInfo.name = beaconName;
                        beaconInfo.region = beaconRegion;
                        beaconInfo.uuid = beaconUUID;
                        beaconInfo.major = beaconMajor;
                        beaconInfo.minor = beaconMinor;
                        beaconInfo.rssi = beaconAverageRssi;
                        beaconInfo.txPower = beaconTxPower;
                        beaconInfo.distance = beaconDistance;
                        beaconInfo.uniqueId = beaconUniqueKey;
                        beaconInfo.timeStamp = beaconTimeStamp;
                        // put replaces any earlier record with the same key, so each beacon
                        // appears once per window and holds its latest reading.
                        ICDeviceService.beaconData.put(beaconInfo.uniqueId, beaconInfo);
                    }
                }
            }
        });

        // Both lists are emptied before rebuilding, so a reconnect does not add the same regions
        // twice.
        if (monitoredRegions.size() > 0)
            monitoredRegions.clear();

        if (rangedRegions.size() > 0)
            rangedRegions.clear();

        // Without configured geofences, a fixed set of five UUID regions is monitored instead.
        if (ActionState.AccuracyConfig.geofences == null || ActionState.AccuracyConfig.geofences.size() <= 0) {
            // Fallback regions
            currentRegion = new Region(UUID.randomUUID().toString().replaceAll("-", ""), Identifier.parse("B9407F30-F5F8-466E-AFF9-25556B57FE6D".toUpperCase()), null, null);
            // Each region gets a random dash-free unique id and only its first identifier set; the
            // null major and minor match any value under that UUID.
            monitoredRegions.add(currentRegion);
            currentRegion = new Region(UUID.randomUUID().toString().replaceAll("-", ""), Identifier.parse("D5756247-57A2-4344-915D-9599497940A7".toUpperCase()), null, null);
            monitoredRegions.add(currentRegion);
            currentRegion = new Region(UUID.randomUUID().toString().replaceAll("-", ""), Identifier.parse("24DDF411-8CF1-440C-87CD-E368DAF9C93E".toUpperCase()), null, null);
            monitoredRegions.add(currentRegion);
            currentRegion = new Region(UUID.randomUUID().toString().replaceAll("-", ""), Identifier.parse("1FDBCC00-13EE-11E4-9B6C-0002A5D5C51B".toUpperCase()), null, null);
            monitoredRegions.add(currentRegion);
            currentRegion = new Region(UUID.randomUUID().toString().replaceAll("-", ""), Identifier.parse("F074F0D4-655E-4FA6-B5EB-5C60A2CFD2A9".toUpperCase()), null, null);
            monitoredRegions.add(currentRegion);


            // A monitoring failure for one region is logged, and the remaining regions are still
            // started.
            for (Region iter : monitoredRegions) {
                try {
                    if (ActionState.beaconDebugEnabled) Logger.info(TAG, "[onBeaconServiceConnect] manufacturerList = 0   startMonitoringBeaconsInRegion " + iter);
                        beaconManager.startMonitoringBeaconsInRegion(iter);
                } catch (RemoteException e) { Log.e(TAG, "Cannot start monitoring"); }
            }
        } else {
            if (ActionState.beaconDebugEnabled) Logger.info(TAG, "[beaconsInRegion]");
            for (BeaconInfo beaconInfo : ActionState.AccuracyConfig.geofences) {
                // A geofence UUID is accepted if any one of three patterns matches; the numeric
                // branch also requires the parsed value to be at most 65535. Entries matching none
                // are skipped without logging.
                boolean createMonitoringBeaconRegion = false;
                String uuid = beaconInfo.uuid.toUpperCase();
                // sanitize UUID values
                if (uuid.length() != 0 && ActionState.numericPattern.matcher(uuid).find() && Integer.parseInt(uuid) <= 65535)
                    createMonitoringBeaconRegion = true;
                else if (!(uuid.length() < 4) && ActionState.hexPattern.matcher(uuid).find())
                        createMonitoringBeaconRegion = true;
                else if(ActionState.uuidPattern.matcher(uuid).find())
                    createMonitoringBeaconRegion = true;

                if (createMonitoringBeaconRegion) {
                    // The region matches on the uppercased geofence UUID alone, under a fresh
                    // random unique id.
                    currentRegion = new Region(UUID.randomUUID().toString().replaceAll("-", ""), Identifier.parse(beaconInfo.uuid.toUpperCase()), null, null);
                    monitoredRegions.add(currentRegion);
                    if (ActionState.beaconDebugEnabled) Logger.info(TAG, "[beaconsInRegion] beaconName: " + beaconInfo.name + " iCignalBeaconsRegion: " + currentRegion);
                    try {
                        if (ActionState.beaconDebugEnabled) Logger.error(TAG, "[onBeaconServiceConnect] startMonitoringBeaconsInRegion");
                        beaconManager.startMonitoringBeaconsInRegion(currentRegion);
                    } catch (RemoteException e) { Log.e(TAG, "Cannot start monitoring"); }
                }
            }
        }
    }

    /**
     * Returns the base Service result, false by default, so later binds go through onBind again
     * rather than onRebind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info(TAG, "[onUnbind]");
        return super.onUnbind(intent);
    }
}
