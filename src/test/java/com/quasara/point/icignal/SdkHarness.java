/*
 * Drives the location SDK in a Robolectric test the way the host app does. The constructor starts
 * the local rules server and clears the log. start brings the SDK up and switches its services on,
 * and tests then feed geofence exits, wait with await and check JS events with jsReceived. close
 * must run after each test: it stops the SDK, drains the main looper, destroys services left bound
 * through ShadowServiceHost, stops the server and the database, and nulls static singletons and
 * flags so the next test begins as a fresh process would.
 */
package com.quasara.point.icignal;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.location.Geofence;
import com.meltara.device.geofenceservice.ICGeofenceTransitionsIntentService;
import com.meltara.database.DatabaseHelper;
import com.meltara.icignalmain.ICDeviceService;
import com.meltara.icignalmain.MainMessenger;
import com.meltara.settings.ActionState;
import com.meltara.workflow.ICWorkflowService;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import com.quasara.point.stubs.LocationRulesServer;

/**
 * Runs the location SDK from the app's ICignal classes against the rules stand-in, and puts the
 * SDK's process-wide singletons back between tests (each test is a new process on a device).
 */
public final class SdkHarness {
    /**
     * A preferences reply in JSON that turns on the beacon, geofence and wifi switches and log
     * sending; those four flags are the ones close sets back to false.
     */
    public static final String PREFERENCES_ON = "{\"success\":true,\"logInterval\":1,\"sendWaitTime\":2,\"logBufferSize\":1000,"
            + "\"normBufferSize\":5,\"networkTimeout\":10,\"beaconSignalTimeout\":15,\"networkRetry\":5,\"networkRetryInterval\":2,"
            + "\"serviceCallInterval\":7,\"geofenceLimitSize\":10,\"wifiTimeout\":8,\"wifiWFExpiredDate\":30,"
            + "\"beaconScanInterval\":1.1,\"beaconIdleInterval\":0.0,\"geofenceLimitDistance\":3000.0,\"geofenceAccuracyDistance\":3000.0,"
            + "\"geofenceAccuracyFlag\":false,\"sendLogFlag\":true,\"activeBeaconFlag\":true,\"activeGeofenceFlag\":true,"
            + "\"activeWifiFlag\":true,\"activeUltraSonicFlag\":false,\"wifiMatchSsidList\":[\".*\"]}";

    /**
     * Robolectric's application for the running test; every permission and system service set up
     * below is set on it.
     */
    final Application app = RuntimeEnvironment.getApplication();
    public final LocationRulesServer server;
    ICignalReactModule module;

    public SdkHarness() throws Exception {
        server = new LocationRulesServer();
        // Cleared here so jsReceived only matches events logged after this harness was made.
        ShadowLog.clear();
    }

    /** MainApplication's init and MainActivity's start with location available, then JS turns the user's switch on. */
    void start() {
        // Permissions and providers are in place before ICignalConfig.init and start run, matching
        // a device where location was already allowed.
        allowLocation();
        ICignalConfig.init(app);
        ReactApplicationContext context = new ReactApplicationContext(app);
        // The host's resumed activity, so that task messages go to JS at once.
        context.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // Takes the first module the package creates, so the cast fails if the package lists
        // another module first.
        module = (ICignalReactModule) new ICignalPackage().createNativeModules(context).get(0);
        ICignalConfig.start(app);
        ICignalService.applyFeatureState(app);
        // Called last, after start and applyFeatureState, in the role of the JS call that turns
        // the user's switch on.
        module.setAllServiceAlarm(true);
    }

    /** Location permitted and available. */
    public void allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** What Play Services delivers when the device leaves its current geofence at the given point. */
    public void leaveGeofenceAt(double latitude, double longitude) {
        // The triggering location sits at the fence's own centre with 10 m accuracy, inside the 50
        // m radius built below.
        Location location = new Location("network");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        Parcelable fence = (Parcelable) new Geofence.Builder().setRequestId("LocationPoint").setCircularRegion(latitude, longitude, 50)
                .setTransitionTypes(7).setExpirationDuration(-1).setLoiteringDelay(0).build();
        Parcel parcel = Parcel.obtain();
        // Each fence is written to a Parcel and marshalled to bytes, because the geofence list
        // extra is carried as a list of byte arrays rather than as Parcelables.
        fence.writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        Intent transition = new Intent(app, ICGeofenceTransitionsIntentService.class)
                .putExtra("gms_error_code", -1)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
        // handleIntent runs the service's work on the calling thread, so the exit is handled
        // before this returns; anything it posts still needs await.
        Robolectric.buildIntentService(ICGeofenceTransitionsIntentService.class, transition).handleIntent();
    }

    /** Lets the main looper and the SDK's own threads run until the condition holds (10 s unless given). */
    public boolean await(BooleanSupplier condition) {
        return await(condition, 10000);
    }

    /**
     * Each pass advances the main looper by 20 ms of its clock, tests the condition, then sleeps
     * 20 ms of real time so the SDK's background threads can progress; with the default 10000 ms
     * that is at most about 500 passes. The condition is only tested after idling, so even one
     * already true costs one pass.
     */
    public boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and reports failure, just like a timeout.
                return false;
            }
        }
        // Returns false rather than throwing, so the caller decides whether to assert.
        return false;
    }

    /**
     * A task reply for T1, the start task that rule names, with empty next and exit task ids.
     */
    public static final String TASK_WELCOME = "{\"success\":true,\"taskId\":\"T1\",\"title\":\"Welcome\",\"body\":\"Hello\","
            + "\"campaignType\":\"PUSH\",\"nextTaskId\":\"\",\"exitTaskId\":\"\"}";

    /** A rule reply with one workflow whose start task is T1. */
    public static String rule(String division, String place) {
        // division is placed inside quotes, and place is spliced in raw after a comma and before
        // the closing brace, so place must be one or more JSON members without braces; for example
        // place "\"x\":1" yields ...,"accountId":"A1","x":1}]}.
        return "{\"success\":true,\"workflowList\":[{\"workflowId\":\"WF1\",\"workflowStatus\":\"READY\",\"workflowType\":\"NORMAL\","
                + "\"signalStrength\":0,\"signalWaitTime\":0,\"breakSignalStrength\":0,\"breakSignalWaitTime\":0,"
                + "\"startTaskId\":\"T1\",\"exitTaskId\":\"\",\"workflowDivision\":\"" + division + "\",\"accountId\":\"A1\"," + place + "}]}";
    }

    /** The event that JS receives, as the React Native host logs it. */
    public boolean jsReceived(String text) {
        // Matches a log entry under the emitter's tag that names the ICignalTask event and holds
        // the text anywhere in its message, so a short text can match part of a longer value.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RCTNativeAppEventEmitter")) {
            if (item.msg.contains("ICignalTask") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public void close() {
        // Stopping the SDK first and then idling the main looper lets posted work, including the
        // unbinds ShadowServiceHost posts, run before stopAll destroys whatever is still bound.
        ICignalConfig.stop(app);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowServiceHost.stopAll();
        server.stop();
        DatabaseHelper.closeDatabase();
        // Each of these two classes keeps its singleton under one of two names; setting the absent
        // one throws a RuntimeException, which is ignored, so both names are tried on both
        // classes.
        for (Class<?> singleton : new Class<?>[]{MainMessenger.class, ICDeviceService.class}) {
            for (String field : new String[]{"instance", "mInstance"}) {
                try {
                    ReflectionHelpers.setStaticField(singleton, field, null);
                } catch (RuntimeException ignored) {
                    // the class has the other name
                }
            }
        }
        // These are set without a guard, so a field missing from one of these classes makes close
        // throw.
        ReflectionHelpers.setStaticField(ICWorkflowService.class, "instance", null);
        ReflectionHelpers.setStaticField(com.meltara.device.logservice.ICLogService.class, "instance", null);
        ReflectionHelpers.setStaticField(com.meltara.core.network.RequestQueueHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MonitoringStatus.class, "sInstance", null);
        // These statics would otherwise carry a location, a started flag and scheduled workflows
        // into the next test.
        ICWorkflowService.workflowRequestLocation = null;
        ICWorkflowService.workflowGeofenceLocation = null;
        ICWorkflowService.geofenceWorkflowStarted = false;
        ICWorkflowService.workflowScheduleList.clear();
        MainMessenger.messenger = null;
        MainMessenger.stopScanning();
        ActionState.preferenceRefreshNeeded = false;
        ActionState.lastUpdateTime = 0L;
        // The switches the preferences of the last test turned on.
        ActionState.AccuracyConfig.activeBeaconFlag = ActionState.AccuracyConfig.activeGeofenceFlag = false;
        ActionState.AccuracyConfig.activeWifiFlag = ActionState.AccuracyConfig.sendLogFlag = false;
    }
}
