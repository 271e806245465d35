/*
 * Runs as a bound Android service that loads the SDK's stored preferences, copies them into the
 * shared static settings in ActionState and, when needed, asks the server for new ones. onCreate
 * sets up the shared statics (application context, database helper, work queue and executor, app
 * id and device id), binds ICDeviceService and registers a connectivity receiver.
 * refreshPreferences is the central step: onBind, the messenger's ready callback and the
 * connectivity receiver all call it. A one-shot static location listener forwards a single fix, or
 * a provider-disabled notice, to MainMessenger.messenger and then stops updates and cancels the
 * location timer.
 */
package com.meltara.icignalmain;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.meltara.callback.ReadyListener;
import com.meltara.api.BeaconApi;
import com.meltara.model.Preference;
import com.meltara.model.WorkQueue;
import com.meltara.settings.ActionState;
import com.meltara.settings.InstallationId;
import com.meltara.log.Logger;
import com.meltara.util.ApiUtils;
import com.meltara.database.DatabaseHelper;
import com.meltara.workflow.WorkflowRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ICMainService extends Service {
    /**
     * Log tag, taken from the class's simple name.
     */
    static final String TAG = ICMainService.class.getSimpleName();

    /**
     * Set in onCreate; stopLocationUpdates reads it for the permission check, so that check needs
     * onCreate to have run first.
     */
    public static Context appContext;
    private static LocationManager locationManager;
    /**
     * Database helper used by refreshPreferences, which dereferences it without a null check, so
     * refreshPreferences must run after onCreate.
     */
    public static DatabaseHelper dataManager;

    protected static volatile ICMainService instance = null; // Static singleton instance

    /**
     * Opened in append mode by onCreate only when ActionState.logToFile is set; it stays null
     * otherwise or if the file can't be opened.
     */
    public static FileOutputStream logFileStream;

    private MainMessenger serviceHelper;
    private ICDeviceService deviceService;

    /**
     * Replaced by each refreshPreferences call with the row read from the database.
     */
    private Preference servicePreferences = new Preference();
    /**
     * Guards bindService and unbindService so each runs at most once per bind; onCreate sets it
     * right after binding, and the connection callbacks update it as the connection changes.
     */
    private boolean deviceServiceBound = false;

    /**
     * Cancelled by cancelLocationTimer; nothing in this class assigns it, so that method has to
     * handle null.
     */
    private static Timer locationTimer;

    /**
     * Returned by onBind; LocalBinder adds no members of its own.
     */
    private final IBinder binder = new LocalBinder();
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final class LocalBinder extends Binder {
    }

    //BroadcastReceiver: Define
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "[mReceiver] Action : " + intent.getAction());

            // Only CONNECTIVITY_ACTION is registered in onCreate, so it is the only case handled;
            // any other action falls through the switch.
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Either lookup can return null, which the condition below checks before
                    // calling isConnected.
                    NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // Retries only when an interval is configured, a new request is asked for and
                    // either mobile or Wi-Fi is up. Any other connectivity change is ignored.
                    if (ActionState.AccuracyConfig.cacheExpiryMs > 0
                            && ActionState.preferenceRefreshNeeded
                            && ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected()))) {
                        Log.e(TAG, "getPreferences retry");

                        refreshPreferences();
                    }

                    break;
            }
        }
    };

    private ServiceConnection deviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The instance comes from ICDeviceService.getInstance instead of from the binder this
            // callback receives.
            deviceService = ICDeviceService.getInstance(ICMainService.this);
            deviceServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            deviceServiceBound = false;
        }
    };

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public IBinder onBind(Intent intent) {
        Logger.logTag(TAG, "[onBind]");

        // Each new bind reloads preferences, either from the database or from the server.
        refreshPreferences();

        return binder;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean onUnbind(Intent intent) {
        Logger.logTag(TAG, "[onUnbind]");

        return super.onUnbind(intent);   // onUnbind() will be called
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onCreate() {
        Logger.logTag(TAG, "[onCreate]");
        super.onCreate();

        // The log file goes in the root of external storage as log.txt; a FileNotFoundException
        // only prints its stack trace, and the service keeps starting.
        if (ActionState.logToFile) {
            String SDCardRoot = Environment.getExternalStorageDirectory().getPath() + "/";
            File file;

            try {
                file = new File(SDCardRoot + "log.txt");
                logFileStream = new FileOutputStream(file, true);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        // The application context is kept, not the service, so the static field doesn't point at a
        // Service whose lifecycle is ending.
        appContext = ICMainService.this.getApplicationContext();

        serviceHelper = MainMessenger.getInstance(ICMainService.this);
        dataManager = DatabaseHelper.getInstance(ICMainService.this);

        // Clears any work left in the previous static queue before a new queue replaces it, so an
        // earlier instance's work isn't kept.
        if (WorkflowRunner.queue != null) {
            WorkflowRunner.queue.clear();
        }

        WorkflowRunner.queue = new WorkQueue<>();
        // The executor is built over the queue created just above, so both fields must be set
        // together in this order.
        WorkflowRunner.executor = new WorkflowRunner.WorkflowExecutor(TimeUnit.SECONDS, WorkflowRunner.queue);

        ActionState.AppInfo.appId = getPackageName();
        ActionState.AppInfo.uuid = InstallationId.getDeviceId(ICMainService.this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The ready callback from MainMessenger goes back through refreshPreferences, the same
        // path that onBind uses.
        serviceHelper.setPreferenceCallNotifier(new ReadyListener() {
            @Override
            public void onReady() {
                Logger.log("[rePreferenceNotifier][onPreferenceCallNotifier]");
                refreshPreferences();
            }
        });

        if (!deviceServiceBound) {
            Logger.logTag(TAG, "ICDeviceService: Connection");
            // BIND_AUTO_CREATE starts ICDeviceService if it isn't running.
            bindService(new Intent(this, ICDeviceService.class), deviceConnection, Context.BIND_AUTO_CREATE);
            deviceServiceBound = true;
        }

        // Connectivity Receiver
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so each registration is paired with
        // exactly one removal.
        registerReceiver(connectivityReceiver, mIntentFilter);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onDestroy() {
        Logger.logTag(TAG, "[onDestroy]");
        super.onDestroy();


        // Unbinds only when this service holds a binding, so unbindService isn't called twice.
        if (deviceServiceBound)
        {
            Logger.logTag(TAG, "ICDeviceService: Disconnection");
            unbindService(deviceConnection);
            deviceServiceBound = false;
        }

        if (dataManager != null) {
            // Closes through the static DatabaseHelper.closeDatabase call; the dataManager field
            // is only checked for null.
            DatabaseHelper.closeDatabase();
        }

        // Removes the location listener and cancels the timer, so neither outlives the service.
        stopLocationUpdates();
        cancelLocationTimer();

        unregisterReceiver(connectivityReceiver);
    }

    /**
     * Copies the four active flags from ActionState.AccuracyConfig into the given preference,
     * overwriting its own values, then sends it as the message object. When called from
     * refreshPreferences those flags were just copied from that same object, so the values sent
     * are unchanged. A RemoteException is only logged.
     */
    public static void sendSupportServicePreferenceInfo(Preference preference) {
        // The message code and zero arguments are passed as they stand; the receiving handler
        // interprets them.
        Message msg = Message.obtain(null, 714101, 0, 0);

        preference.activeBeaconFlag = ActionState.AccuracyConfig.activeBeaconFlag;
        preference.activeGeofenceFlag = ActionState.AccuracyConfig.activeGeofenceFlag;
        preference.activeWifiFlag = ActionState.AccuracyConfig.activeWifiFlag;
        preference.activeUltraSonicFlag = ActionState.AccuracyConfig.activeUltraSonicFlag;

        Logger.log("[sendMessageSupportServicePreferenceInfo] isActiveBeaconFlag: " + preference.activeBeaconFlag + " isActiveGeofenceFlag: " + preference.activeGeofenceFlag + " isActiveWifiFlag: " + preference.activeWifiFlag + " isActiveUltraSonicFlag: " + preference.activeUltraSonicFlag);

        msg.obj = preference;
        try {
            MainMessenger.messenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "[sendMessageSupportServicePreferenceInfo] RemoteException: " + e.getMessage());
        }
    }

    final void refreshPreferences() {
        // Captured once, so the same timestamp is logged and, on the server path, written to the
        // database.
        long currentTime = System.currentTimeMillis();

        servicePreferences = dataManager.getPreferenceInfo();
        // Null when the database can't be read: nothing is applied and no server request is made.
        if (servicePreferences == null) {
            return;
        }

        // A stored sdkOnCreateTime of 0 makes the check below choose the server path.
        ActionState.lastUpdateTime = servicePreferences.sdkOnCreateTime;
        // Set before the branch so the connectivity receiver's interval check works on both paths.
        // The interval is in days: 1 gives 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, and 0 turns
        // off the receiver's retry.
        ActionState.AccuracyConfig.cacheExpiryMs = servicePreferences.serviceCallInterval * 24 * 60 * 60 * 1000;

        Log.i(TAG, "[initPreferenceInfo] currentTime: " + currentTime + "     sdkOnCreateTime: " + ActionState.lastUpdateTime);
        Log.i(TAG, "[initPreferenceInfo] serviceCallInterval: " + ActionState.AccuracyConfig.cacheExpiryMs);

        // Use the stored preferences unless they were never fetched or a server request is pending
        if (!ActionState.preferenceRefreshNeeded && ActionState.lastUpdateTime != 0) {
            if (servicePreferences != null) {
                Log.i(TAG, "iCignal SDK Preferences set for DB Info");

                ActionState.AccuracyConfig.logInterval = servicePreferences.logInterval;
                ActionState.AccuracyConfig.uploadIntervalSec = servicePreferences.sendWaitTime;
                ActionState.AccuracyConfig.rssiResetCount = servicePreferences.logBufferSize;
                ActionState.AccuracyConfig.rssiWindowSize = servicePreferences.normBufferSize;
                // The stored timeout is in seconds; 10 becomes 10000 ms.
                ActionState.AccuracyConfig.networkTimeout = servicePreferences.networkTimeout * 1000;
                ActionState.AccuracyConfig.idleTimeoutSec = servicePreferences.beaconSignalTimeout;
                ActionState.AccuracyConfig.networkRetry = servicePreferences.networkRetry;
                ActionState.AccuracyConfig.networkRetryInterval = servicePreferences.networkRetryInterval;
                ActionState.AccuracyConfig.cacheExpiryMs = servicePreferences.serviceCallInterval * 24 * 60 * 60 * 1000;

                ActionState.AccuracyConfig.geofenceLimitSize = servicePreferences.geofenceLimitSize;
                ActionState.AccuracyConfig.wifiTimeout = servicePreferences.wifiTimeout;
                ActionState.AccuracyConfig.wifiWfExpiredDate = servicePreferences.wifiWFExpiredDate;

                // Fractional seconds are scaled and then truncated: a beaconScanInterval of 1.5
                // gives 1500 ms, and 0.0005 gives 0.
                ActionState.AccuracyConfig.minUpdateIntervalMs = (long)(servicePreferences.beaconScanInterval * 1000.0);
                ActionState.AccuracyConfig.beaconIdleInterval = (long)(servicePreferences.beaconIdleInterval * 1000.0);

                ActionState.AccuracyConfig.distanceThreshold = servicePreferences.geofenceLimitDistance;
                ActionState.AccuracyConfig.maxDistanceMeters = servicePreferences.geofenceAccuracyDistance;
                ActionState.AccuracyConfig.geofenceAccuracyFlag = servicePreferences.geofenceAccuracyFlag;

                ActionState.AccuracyConfig.sendLogFlag = servicePreferences.sendLogFlag;

                ActionState.AccuracyConfig.activeGeofenceFlag = servicePreferences.activeGeofenceFlag;
                ActionState.AccuracyConfig.activeBeaconFlag = servicePreferences.activeBeaconFlag;
                ActionState.AccuracyConfig.activeWifiFlag = servicePreferences.activeWifiFlag;
                ActionState.AccuracyConfig.activeUltraSonicFlag = servicePreferences.activeUltraSonicFlag;

                // A null list leaves the current geofences value as it is.
                if (servicePreferences.manufacturerList != null) {
                    ActionState.AccuracyConfig.geofences = servicePreferences.manufacturerList;
                }

                // Both a null and an empty list fall back to ActionState's default SSID list.
                if (servicePreferences.wifiMatchSsidList != null && servicePreferences.wifiMatchSsidList.size() > 0) {
                    ActionState.AccuracyConfig.wifiMatchSsids = servicePreferences.wifiMatchSsidList;
                }
                else {
                    ActionState.setDefaultWifiMatchSsids();
                }

                // Also sets the client key, which the server path later passes to
                // insertOrUpdatePreference.
                ActionState.AppInfo.clientKey = servicePreferences.apiKey;

                Logger.log("[initPreferenceInfo] preference DB info : logInterval = "
                        + ActionState.AccuracyConfig.logInterval + ", sendWaitTime = "
                        + ActionState.AccuracyConfig.uploadIntervalSec + ", logBufferSize = "
                        + ActionState.AccuracyConfig.rssiResetCount + ", normBufferSize = "
                        + ActionState.AccuracyConfig.rssiWindowSize + ", networkTimeout = "
                        + ActionState.AccuracyConfig.networkTimeout + ", beaconSignalTimeout = "
                        + ActionState.AccuracyConfig.idleTimeoutSec + ", networkRetry = "
                        + ActionState.AccuracyConfig.networkRetry + ", networkRetryInterval = "
                        + ActionState.AccuracyConfig.networkRetryInterval + ", serviceCallInterval = "
                        + ActionState.AccuracyConfig.cacheExpiryMs + ", geofenceLimitSize = "
                        + ActionState.AccuracyConfig.geofenceLimitSize + ", WifiTimeout = "
                        + ActionState.AccuracyConfig.wifiTimeout + ", WifiWFExpiredDate = "
                        + ActionState.AccuracyConfig.wifiWfExpiredDate + ", beaconScanInterval = "
                        + ActionState.AccuracyConfig.minUpdateIntervalMs + ", beaconIdleInterval = "
                        + ActionState.AccuracyConfig.beaconIdleInterval + ", geofenceLimitDistance = "
                        + ActionState.AccuracyConfig.distanceThreshold + ", geofenceAccuracyDistance = "
                        + ActionState.AccuracyConfig.maxDistanceMeters + ", geofenceAccuracyFlag = "
                        + ActionState.AccuracyConfig.geofenceAccuracyFlag + ", sendLogFlag = "
                        + ActionState.AccuracyConfig.sendLogFlag + ", activeBeaconFlag = "
                        + ActionState.AccuracyConfig.activeBeaconFlag + ", activeGeofenceFlag = "
                        + ActionState.AccuracyConfig.activeGeofenceFlag + ", activeWifiFlag = "
                        + ActionState.AccuracyConfig.activeWifiFlag
                        + ", activeUltraSonicFlag: " + ActionState.AccuracyConfig.activeUltraSonicFlag
                        + ", manufacturerList = " + ApiUtils.toJson(ActionState.AccuracyConfig.geofences)
                        + ", wifiMatchSsidList: " + ApiUtils.toJson(ActionState.AccuracyConfig.wifiMatchSsids)
                        + ", API_KEY = " + ActionState.AppInfo.clientKey + ", SDK_VERSION = " + ActionState.AppInfo.sdkVersion
                        + ", sdkOnCreateTime = " + ActionState.lastUpdateTime);


                // The flags in ActionState are set above, before this call copies them back into
                // the preference.
                sendSupportServicePreferenceInfo(servicePreferences);
            }
            // Returns here once the stored row is applied, so no server request is made on that path.
            return;
        }

        Log.i(TAG, "iCignal SDK getPreferences request to server");

        // Cleared before the request so the connectivity receiver, which needs this flag to be
        // true, doesn't send another request on each connectivity change.
        ActionState.preferenceRefreshNeeded = false;
        // Stores the current row together with the client key, the SDK version and the timestamp
        // captured at the start of the method.
        DatabaseHelper.insertOrUpdatePreference(servicePreferences, ActionState.AppInfo.clientKey, ActionState.AppInfo.sdkVersion, currentTime);

        // Called after the database write, so that row is stored before the server is asked.
        BeaconApi.requestPreferences();
    }

    /**
     * Handles a single fix: the first location or a provider-disabled event is forwarded, and then
     * the timer is cancelled and updates are removed.
     */
    private static LocationListener locationListener = new LocationListener() {
        //Location Update
        @Override
        public void onLocationChanged(@Nullable Location location) {
            Logger.log("[locationListenerNetwork][onLocationChanged] location: " + location);

            // An empty failMessage is sent with a real location, which
            // sendMessageCurrentLocationInfo ignores because the location is non-null.
            sendMessageCurrentLocationInfo(location, "");

            cancelLocationTimer();
            stopLocationUpdates();
        }

        //Location On/Off
        @Override
        public void onProviderDisabled(@NonNull String provider) {
            Logger.log("[locationListenerNetwork] 사용불가");

            // With a null location the helper sends the fail-message variant with this text as its
            // object.
            sendMessageCurrentLocationInfo(null, "PROVIDER_DISABLE");

            cancelLocationTimer();
            stopLocationUpdates();
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            // Only logged; enabling a provider doesn't restart updates.
            Logger.log("[locationListenerNetwork] 사용가능");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.log("[locationListenerNetwork] provider changed = " + provider + " status = " + status);
        }
    };

    // Sends the location, or the fail message when there is none, to the messenger
    private static void sendMessageCurrentLocationInfo(Location location, String failMessage) {
        Logger.logFormat(TAG, "[sendMessageCurrentLocationInfo] failMessage: " + failMessage);

        Message msg;
        // The message code depends only on whether location is null, so a caller that passes null
        // gets the fail variant whatever failMessage holds.
        if (null != location) {
            // Reads provider, coordinates, accuracy and time only after the null check above.
            Logger.logFormat(TAG, "[sendMessageCurrentLocationInfo] Provider: %s,     Location: %s, %s    Accuracy: %s (m)   Time: %s", location.getProvider(), location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());

            msg = Message.obtain(null, 712105, 0, 0);
            msg.obj = location;
        } else {
            msg = Message.obtain(null, 712106, 0, 0);
            msg.obj = failMessage;
        }

        try {
            // A RemoteException is logged and the message is dropped; it isn't retried.
            MainMessenger.messenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "[sendMessageCurrentLocationInfo] RemoteException: " + e.getMessage());
        }
    }

    private static void stopLocationUpdates() {
        // Without coarse location permission the method returns without calling removeUpdates.
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager.removeUpdates(locationListener);
    }

    private static void cancelLocationTimer() {
        // Null when no timer was ever assigned; cancelling an already cancelled Timer has no
        // effect.
        if (locationTimer != null) {
            locationTimer.cancel();
        }
    }
}
