/*
 * Bound service whose Messenger receives integer-coded messages, posted for example by
 * MainMessenger.sendResumeNextTask and ActivityLifecycleTracker, and forwards each one to a
 * listener held by the MainMessenger singleton. The handler re-reads all eight listener references
 * from that singleton at the start of every message, so listeners registered or replaced after
 * binding are picked up without rebinding. Each case casts msg.obj to the type its sender stored
 * there and calls its listener only when that listener is non-null. Several codes are only logged
 * and go no further.
 */
package com.meltara.icignalmain;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.meltara.callback.ErrorListener;
import com.meltara.callback.EventMarker;
import com.meltara.callback.GeofenceListener;
import com.meltara.callback.ReadyListener;
import com.meltara.callback.ResponseListener;
import com.meltara.callback.ResultListener;
import com.meltara.callback.ScanListener;
import com.meltara.callback.TokenListener;
import com.meltara.log.Logger;
import com.meltara.model.Preference;
import com.meltara.model.TaskMessage;
import com.meltara.model.WebViewMessage;

public class ICMessengerService extends Service {

    private static final String TAG = "ICMessengerService";

    /**
     * Local copies of the MainMessenger listeners; each is overwritten at every message, so they
     * carry no state of their own from one message to the next.
     */
    private ScanListener preferenceInfoResultNotifier;
    private EventMarker serviceDataNotifier;
    private ResponseListener taskNotifier;
    private ResultListener resumeNextTaskNotifier;
    private TokenListener motionDataBeaconServiceNotifier;
    private ErrorListener motionDataGeofenceAccuracyServiceNotifier;
    private ReadyListener preferenceCallNotifier;
    private GeofenceListener geofenceNotifier;


    /**
     * The Handler takes the looper of the thread that constructs the service, which for a
     * framework-created service is the main thread, so messages are handled one at a time there.
     */
    final Messenger messenger = new Messenger(new MessageHandler());

    public ICMessengerService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG,"[onBind]");
        // Every binding client gets this same binder, so all of them feed the one handler;
        // MainMessenger wraps it in its static Messenger when the connection arrives.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        Logger.info(TAG,"[onCreate]");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG,"[onDestroy]");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info(TAG,"[onUnbind]");
        // The default result is false, so onRebind is not requested for later binds.
        return super.onUnbind(intent);
    }

    final class MessageHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            // Refresh the notifiers registered on the shared messenger before dispatching.
            preferenceInfoResultNotifier = MainMessenger.getInstance(getApplicationContext()).getPreferenceInfoResultNotifier();
            // Calling getInstance with the application context creates the singleton if none
            // exists yet; in that case every listener read here is null and the message is only
            // logged.
            serviceDataNotifier = MainMessenger.getInstance(getApplicationContext()).getServiceDataNotifier();
            taskNotifier = MainMessenger.getInstance(getApplicationContext()).getTaskNotifier();
            resumeNextTaskNotifier = MainMessenger.getInstance(getApplicationContext()).getResumeNextTaskNotifier();
            motionDataBeaconServiceNotifier = MainMessenger.getInstance(getApplicationContext()).getMotionDataBeaconServiceNotifier();
            motionDataGeofenceAccuracyServiceNotifier = MainMessenger.getInstance(getApplicationContext()).getMotionDataGeofenceAccuracyServiceNotifier();
            geofenceNotifier = MainMessenger.getInstance(getApplicationContext()).getGeofenceNotifier();
            preferenceCallNotifier = MainMessenger.getInstance(getApplicationContext()).getPreferenceCallNotifier();

            Logger.info(TAG, "[handleMessage]   mICPreferenceInfoResultNotifier context: %s %n   mICServiceDataNotifier context: %s %n   mICResumeNextTaskNotifier context: %s %n"
                            + "   mICMotionDataBeaconServiceNotifier context: %s %n   mICMotionDataGeofenceAccuracyServiceNotifier context: %s %n   mICGeofenceServiceNotifier context: %s %n   mICPreferenceCallNotifier context: %s %n",
                    preferenceInfoResultNotifier,
                    serviceDataNotifier,
                    resumeNextTaskNotifier,
                    motionDataBeaconServiceNotifier,
                    motionDataGeofenceAccuracyServiceNotifier,
                    geofenceNotifier,
                    preferenceCallNotifier);

            // Sender and switch must agree on both the code and the type stored in msg.obj; a type
            // mismatch fails at the cast with ClassCastException before any listener runs.
            switch (msg.what) {
                case 710101:
                    // For this code obj carries the JSON text that
                    // MainMessenger.sendResumeNextTask builds from a TaskMessage.
                    String postTokenMessage = (String) msg.obj;
                    Logger.log("[handleMessage][MSG_RESUME_NEXT_TASK] %s", postTokenMessage);

                    if(resumeNextTaskNotifier!=null) {
                        resumeNextTaskNotifier.onResult(postTokenMessage);
                    }
                    break;

                case 712101:
                    String postMotionTokenMessage = (String) msg.obj;
                    Logger.log("[handleMessage][MSG_SENSOR_MOTION_TRIGGER] %s", postMotionTokenMessage);

                    // The same string goes to two listeners: the token listener through
                    // onTokenReceived and the error listener through onError. Either may be absent
                    // and the other still runs.
                    if(motionDataBeaconServiceNotifier!=null) {
                        motionDataBeaconServiceNotifier.onTokenReceived(postMotionTokenMessage);
                    }

                    if(motionDataGeofenceAccuracyServiceNotifier!=null) {
                        motionDataGeofenceAccuracyServiceNotifier.onError(postMotionTokenMessage);
                    }
                    break;

                // Posted by ActivityLifecycleTracker when cached preferences have expired; it
                // carries no payload, so only the code matters.
                case 715101:
                    Logger.log("[handleMessage][MSG_PREFERNCE_CALL]");

                    if(preferenceCallNotifier!=null) {
                        preferenceCallNotifier.onReady();
                    }
                    break;

                case 714101:
                    // obj must be a non-null Preference, because its four flags are read for the
                    // log line before the listener check.
                    Preference preferenceResponse = (Preference) msg.obj;
                    Logger.log("[handleMessage][MSG_PREFERNCE_RESULT_RECEIVED_ENABLED]" +
                                    "isActiveBeaconFlag = %s   isActiveGeofenceFlag = %s   isActiveGeofenceFlag = %s   isActiveUltraSonicFlag = %s",
                            preferenceResponse.activeBeaconFlag,
                            preferenceResponse.activeGeofenceFlag,
                            preferenceResponse.activeWifiFlag,
                            preferenceResponse.activeUltraSonicFlag);

                    if(preferenceInfoResultNotifier!=null) {
                        // The flags are passed in the same order as they are logged:
                        // beacon, geofence, wifi, ultraSonic.
                        preferenceInfoResultNotifier.onStateChanged(preferenceResponse.activeBeaconFlag, preferenceResponse.activeGeofenceFlag,
                                preferenceResponse.activeWifiFlag, preferenceResponse.activeUltraSonicFlag);
                    }
                    break;

                case 714102:
                    String failureMessage = (String) msg.obj;
                    Logger.log("[handleMessage][MSG_PREFERNCE_RESULT_RECEIVED_FAILED] %s", failureMessage);

                    // The failure text is only logged; the listener is told through onScanStart,
                    // which takes no argument.
                    if(preferenceInfoResultNotifier!=null) {
                        preferenceInfoResultNotifier.onScanStart();
                    }
                    break;

                // The data codes from here to 712106 are logged and go no further; 712103 and
                // 712105 still require a Location in obj for their casts.
                case 712102:
                    Logger.log("[handleMessage][MSG_BEACON_DATA]");
                    break;

                case 712103:
                    Location location = (Location) msg.obj;
                    Logger.log("[handleMessage][MSG_GEOFENCE_DATA] location: " + location);
                    break;

                case 712104:
                    Logger.log("[handleMessage][MSG_WIFI_DATA]");
                    break;

                case 712105:
                    Location locationData = (Location) msg.obj;
                    Logger.log("[handleMessage][MSG_CURRENT_LOCATION_DATA] locationData: " + locationData);
                    break;

                case 712106:
                    String faileMessage = (String) msg.obj;
                    Logger.log("[handleMessage][MSG_CURRENT_LOCATION_DATA_FAIL] faileMessage: " + faileMessage);
                    break;

                // Success and timeout both carry a TaskMessage and reach the same listener, split
                // into onSuccess and onFailure.
                case 711451:
                    TaskMessage taskMessage = (TaskMessage) msg.obj;
                    Logger.log("[handleMessage][MSG_TASK_RECEIVED_SUCCESS] %s", taskMessage);

                    if(taskNotifier!=null) {
                        taskNotifier.onSuccess(taskMessage);
                    }
                    break;

                case 711453:
                    TaskMessage taskTimeoutResponse = (TaskMessage) msg.obj;
                    Logger.log("[handleMessage][MSG_TASK_RECEIVED_TIMEOUT] %s", taskTimeoutResponse);

                    if(taskNotifier!=null) {
                        taskNotifier.onFailure(taskTimeoutResponse);
                    }
                    break;

                // Task failure text, and the push payload under 711452, are logged only; no
                // listener is called.
                case 711454:
                    String messageFailure = (String) msg.obj;
                    Logger.log("[handleMessage][MSG_TASK_RECEIVED_FAILURE] %s", messageFailure);
                    break;

                case 711452:
                    WebViewMessage pushResponse = (WebViewMessage) msg.obj;
                    Logger.log("[handleMessage][MSG_GCMPUSH_RECEIVED_SUCCESS] %s", pushResponse);
                    break;

                // Geofence trigger and geofence-unavailable map to onConnected and onDisconnected
                // of the same geofence listener.
                case 713101:
                    Logger.log("[handleMessage][MSG_GROFENCE_TRIGGER]");

                    if(geofenceNotifier!=null) {
                        geofenceNotifier.onConnected();
                    }
                    break;

                case 713102:
                    Logger.log("[handleMessage][MSG_GROFENCE_GEOFENCEAPI_NOT_AVAILABLE]");

                    if(geofenceNotifier!=null) {
                        geofenceNotifier.onDisconnected();
                    }
                    break;

                default:
                    // Handler's own handleMessage does nothing, so unknown codes are dropped after
                    // the listener refresh and log above.
                    super.handleMessage(msg);
            }
        }
    }

}
