/*
 * Process-wide singleton that owns the client side of the messaging link. bindMessengerService
 * binds ICMessengerService; its connection stores the binder in the static messenger and only then
 * binds ICMainService. Listener references set here are read back by ICMessengerService on each
 * incoming message, so registering a listener is a plain setter call. Static helpers switch
 * scanning flags in ActionState on or off, gated by the matching active flags in the accuracy
 * config, and store app identity values both in PreferenceStore and in ActionState.AppInfo.
 */
package com.meltara.icignalmain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.meltara.callback.ErrorListener;
import com.meltara.database.DatabaseHelper;
import com.meltara.workflow.WorkflowRunner;
import com.meltara.callback.EventMarker;
import com.meltara.callback.GeofenceListener;
import com.meltara.callback.ReadyListener;
import com.meltara.callback.ResponseListener;
import com.meltara.callback.ResultListener;
import com.meltara.callback.ScanListener;
import com.meltara.callback.TokenListener;
import com.meltara.log.Logger;
import com.meltara.model.TaskMessage;
import com.meltara.settings.ActionState;
import com.meltara.settings.PreferenceStore;
import com.meltara.util.ApiUtils;

public class MainMessenger {

    private static String TAG = "b";
    /**
     * Set and cleared only by messengerConnection: null until ICMessengerService connects and
     * again after it disconnects, and shared by every caller that posts to that service.
     */
    public static Messenger messenger = null;

    protected Context mContext;

    protected ScanListener preferenceInfoResultNotifier;
    protected EventMarker serviceDataNotifier;
    protected ResponseListener taskNotifier;
    protected ResultListener resumeNextTaskNotifier;
    protected TokenListener motionDataBeaconServiceNotifier;
    protected ErrorListener motionDataGeofenceAccuracyServiceNotifier;
    protected GeofenceListener geofenceNotifier;
    protected ReadyListener preferenceCallNotifier;

    /**
     * Both flags are set when a bind is requested, not when it completes, so a second request made
     * before the connection arrives does not bind twice.
     */
    private boolean messengerBound = false;
    private boolean mainServiceBound = false;

    private ServiceConnection messengerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG,"ICMessengerService: Connection");
            Logger.error(TAG,"mMessengerService: "+messenger+" service: "+service+" name: "+name);
            messenger = new Messenger(service);
            messengerBound = true;
            // The main service is bound only once the messenger link exists, so the order is
            // always messenger first, main service second.
            bindMainService();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG,"ICMessengerService: Disconnection");
            // Clearing the flag lets a later bindMessengerService call bind again.
            messenger = null;
            messengerBound = false;
        }
    };

    private ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            android.util.Log.i(TAG, "ICMainService: Connection");
            mainServiceBound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            android.util.Log.i(TAG,"ICMainService: Disconnection");
            mainServiceBound = false;
        }
    };

    public static void connectBeaconService() {
        // Enabling is refused unless the accuracy config marks beacons active, while disabling
        // below is unconditional; a config change to inactive does not by itself switch the scan
        // off.
        if (ActionState.AccuracyConfig.activeBeaconFlag) {
            Logger.log("[connectionBeaconService]");
            ActionState.Flags.beaconServiceEnabled = true;
        }
    }

    public static void disconnectBeaconService() {
        Logger.log("[disconnectionBeaconService]");
        ActionState.Flags.beaconServiceEnabled = false;
    }

    public static void connectGeofenceService() {
        if (ActionState.AccuracyConfig.activeGeofenceFlag) {
            Logger.log("[connectionGeofenceService]");
            ActionState.Flags.geofenceServiceEnabled = true;
        }
    }

    public static void disconnectGeofenceService() {
        Logger.log("[disconnectionGeofenceService]");
        ActionState.Flags.geofenceServiceEnabled = false;
    }

    /**
     * Used when the server stops the service (300510): the stored detection data is deleted.
     */
    public static void clearDataManager() {
        DatabaseHelper.clearAllTables(DatabaseHelper.database);
    }

    /**
     * Clears all three scan flags regardless of the config.
     */
    public static void stopScanning() {
        disconnectBeaconService();
        disconnectGeofenceService();
        disconnectWifiService();
    }

    /**
     * Each workflow field is null-checked on its own, so the queue is still cleared when there is
     * no timer.
     */
    public static void stopWorkflow() {
        if (WorkflowRunner.queue != null) {
            WorkflowRunner.queue.clear();
        }
        if (WorkflowRunner.timeoutTimer != null) {
            WorkflowRunner.timeoutTimer.cancel();
        }
    }

    public static void connectWifiService() {
        if (ActionState.AccuracyConfig.activeWifiFlag) {
            Logger.log("[connectionWifiService]");
            ActionState.Flags.wifiServiceEnabled = true;
        }
    }

    public static void disconnectWifiService() {
        Logger.log("[disconnectionWifiService]");
        ActionState.Flags.wifiServiceEnabled = false;
    }

    /**
     * Requires the messenger connection to have completed; only RemoteException is caught, so
     * calling this while messenger is null throws NullPointerException to the caller.
     */
    public static void sendResumeNextTask(TaskMessage response) {
        // The TaskMessage is serialized to JSON, so obj is a String, matching the cast
        // ICMessengerService applies for code 710101.
        Message message = Message.obtain(null, 710101, 0, 0);
        message.obj = ApiUtils.toJson(response);
        try {
            messenger.send(message);
        }catch (RemoteException e){
            android.util.Log.e(TAG,"[resumeNextTask] RemoteException: "+e.getMessage());
        }
    }

    public static void setSettingFlag(Boolean serverEnabled) {
        ActionState.AppInfo.serverEnabled = serverEnabled;
    }

    private MainMessenger(Context context) {
        mContext = context;
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    protected static volatile MainMessenger instance;

    /**
     * Only the context from the first call is kept; later calls return the same object and ignore
     * their argument. Logging mode is applied once, from the debug flag current at creation.
     */
    public static MainMessenger getInstance(Context context) {
        if (instance == null) {
            synchronized (MainMessenger.class) {
                if (instance == null) {
                    ApiUtils.applyLoggingMode(ActionState.debugEnabled);
                    Logger.info(TAG,"instance creation");
                    instance = new MainMessenger(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads the switch that setAllServiceAlarm persists.
     */
    public static boolean isAvailable(Context context) {
        return PreferenceStore.isAllServiceAlarmEnabled(context);
    }

    /**
     * JELLY_BEAN_MR2 is API 18; the short-circuit skips the feature query on older versions.
     */
    public static boolean isBluetoothLeSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static void setAppVersion(String appVersion) {
        ActionState.AppInfo.appVersion = ApiUtils.blankToEmpty(appVersion);
        Logger.log("APP_VERSION: "+ActionState.AppInfo.appVersion);
    }

    public static void setAllServiceAlarm(Context context, boolean isChecked) {
        PreferenceStore.setAllServiceAlarmEnabled(context, isChecked);
        Logger.log("[setAllServiceAlarmSetting] isChecked: "+isChecked);
    }

    public static void setServerContextUrl(String serverContextUrl) {
        ActionState.AppInfo.serverUrl = ApiUtils.blankToEmpty(serverContextUrl);
        Logger.log("SERVER_CONTEXT_URL: "+ActionState.AppInfo.serverUrl);
    }

    public static void setAppName(String appName) {
        ActionState.AppInfo.appName = ApiUtils.blankToEmpty(appName);
        Logger.log("APP_NAME: "+ActionState.AppInfo.appName);
    }

    /**
     * The raw argument is persisted while the in-memory AppInfo copy goes through
     * ApiUtils.blankToEmpty; setApiKey and setUserId follow the same pattern.
     */
    public static void setDeviceId(Context context, String deviceId) {
        PreferenceStore.setDeviceId(context, deviceId);
        ActionState.AppInfo.uuid = ApiUtils.blankToEmpty(deviceId);
        Logger.log("DEVICE_ID: "+ ActionState.AppInfo.uuid);
    }

    public static void setApiKey(Context context, String apiKey) {
        PreferenceStore.setApiKey(context, apiKey);
        ActionState.AppInfo.clientKey = ApiUtils.blankToEmpty(apiKey);
        // The key's value is kept out of the log.
        Logger.log("API_KEY: [hidden]");
    }

    public static void setUserId(Context context, String userId) {
        PreferenceStore.setUserId(context, userId);
        ActionState.AppInfo.memberId = ApiUtils.blankToEmpty(userId);
        Logger.log("[setUserId] MEM_ID: "+ActionState.AppInfo.memberId);
    }

    /**
     * Binds through the application context, and unbindServices releases it through that same
     * context, as bindService and unbindService require.
     */
    protected final void bindMainService() {
        if (!this.mainServiceBound) {
            Log.i(TAG, "ICMainService: BIND");
            this.mainServiceBound = true;
            Intent serviceIntent = new Intent(mContext, ICMainService.class );
            mContext.getApplicationContext().bindService(serviceIntent, this.mainServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Returns true whenever the platform check passes, including when a bind was already
     * requested; false means nothing was bound and the static senders stay unusable.
     */
    public final boolean bindMessengerService() {
        if(ApiUtils.isIcsOrLater()){
            if (!messengerBound) {
                Logger.info(TAG,"ICMessengerService: BIND");
                messengerBound = true;
                Intent serviceIntent = new Intent(mContext, ICMessengerService.class );
                // Unlike the main service, this binding uses the stored context directly, and
                // unbindServices matches that.
                mContext.bindService(serviceIntent, messengerConnection, Context.BIND_AUTO_CREATE);
            }
            return true;
        }
        return false;
    }

    /**
     * Flags are cleared before unbinding. An explicit unbind does not trigger
     * onServiceDisconnected, so the static messenger keeps its last value after this call.
     */
    public final void unbindServices() {
        if (messengerBound){
            Logger.info(TAG,"ICMessengerService: UNBIND");
            messengerBound = false;
            mContext.unbindService(messengerConnection);
        }
        if (mainServiceBound){
            Log.i(TAG,"ICMainService: UNBIND");
            mainServiceBound = false;
            mContext.getApplicationContext().unbindService(mainServiceConnection);
        }
    }

    /**
     * ICMessengerService reads these getters on every message, so a setter takes effect from the
     * next message without rebinding.
     */
    public final ScanListener getPreferenceInfoResultNotifier() {
        return preferenceInfoResultNotifier;
    }
    public final void setPreferenceInfoResultNotifier(ScanListener preferenceInfoResultNotifier) {
        this.preferenceInfoResultNotifier = preferenceInfoResultNotifier;
    }

    public final ResponseListener getTaskNotifier() {
        return taskNotifier;
    }
    public final void setTaskNotifier(ResponseListener taskNotifier) {
        this.taskNotifier = taskNotifier;
    }

    public final EventMarker getServiceDataNotifier() {
        return serviceDataNotifier;
    }

    public final ResultListener getResumeNextTaskNotifier() {
        return resumeNextTaskNotifier;
    }
    public final void setResumeNextTaskNotifier(ResultListener resumeNextTaskNotifier) {
        this.resumeNextTaskNotifier = resumeNextTaskNotifier;
    }

    public final TokenListener getMotionDataBeaconServiceNotifier() {
        return motionDataBeaconServiceNotifier;
    }
    public final void setMotionDataBeaconServiceNotifier(TokenListener motionDataBeaconServiceNotifier) {
        this.motionDataBeaconServiceNotifier = motionDataBeaconServiceNotifier;
    }

    public final ErrorListener getMotionDataGeofenceAccuracyServiceNotifier() {
        return motionDataGeofenceAccuracyServiceNotifier;
    }
    public final void setMotionDataGeofenceAccuracyServiceNotifier(ErrorListener motionDataGeofenceAccuracyServiceNotifier) {
        this.motionDataGeofenceAccuracyServiceNotifier = motionDataGeofenceAccuracyServiceNotifier;
    }

    public final GeofenceListener getGeofenceNotifier() {
        return geofenceNotifier;
    }
    public final void setGeofenceNotifier(GeofenceListener geofenceNotifier) {
        this.geofenceNotifier = geofenceNotifier;
    }

    public final ReadyListener getPreferenceCallNotifier() {
        return preferenceCallNotifier;
    }
    public final void setPreferenceCallNotifier(ReadyListener preferenceCallNotifier) {
        this.preferenceCallNotifier = preferenceCallNotifier;
    }

}
