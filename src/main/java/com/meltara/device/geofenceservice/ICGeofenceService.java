package com.meltara.device.geofenceservice;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.meltara.settings.ActionState;
import com.meltara.database.DatabaseHelper;
import com.meltara.model.TriggerType;
import com.meltara.model.Workflow;
import com.meltara.log.Logger;
import com.meltara.device.logservice.ICLogService;
import com.meltara.icignalmain.ICDeviceService;
import com.meltara.icignalmain.MainMessenger;
import com.meltara.callback.GeofenceListener;
import com.meltara.workflow.ICWorkflowService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * SDK의 Geofence기능을 제작, 관리, 실행하는 service
 *
 */

public class ICGeofenceService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Result> {

    static final String TAG = "ICGeofenceService";

    // Used to connect to Google API
    protected GoogleApiClient googleApiClient;
    protected ArrayList<Geofence> geofenceList;

    // service messenger
    private MainMessenger serviceBridge;

    // Duration time to alive the geofence.
    private int geofenceExpiration = 2 * 1000;
    private static int geofenceRequestCount;

    private final IBinder binder = new LocalBinder();
    public final class LocalBinder extends Binder {}

    // DB helper
    private DatabaseHelper locationStore;

    // Geofence PendingIntent
    private PendingIntent geofencePendingIntent;

    // Flag that indicates geofences were added successfully.
    private boolean geofencesAdded;

    // Used to start the network based location listener
    private LocationManager locationManager;

    // var for the accuracy/sensitivity of geofence radius
    private static double geofenceRadiusMeters;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            if (ActionState.debugEnabled) Logger.i("[" + "locationListenerNetwork" + "][" + "onLocationChanged" + "] " + "location: " + location);

            // Only fixes strictly more accurate than the threshold are used; an equal accuracy is
            // ignored and network updates keep running until a better fix arrives.
            if (ActionState.AccuracyConfig.maxDistanceMeters > location.getAccuracy()) {

                // save last location data
                if (ActionState.debugEnabled) Logger.i("[" + "locationListenerNetwork" + "][" + "onLocationChanged" + "] " + "location getAccuracy: " + (double) location.getAccuracy());
                // When the flags are disabled the fix is dropped before saving, and network
                // updates are not stopped, so the listener keeps receiving locations.
                if (!ActionState.Flags.geofenceServiceEnabled) return;
                saveGeofenceData(location);

                // Sends the location just saved, which now carries the current time stamped by
                // saveGeofenceData.
                if (ActionState.syncing) sendGeofenceData(getLastLocation());

                // Network updates stop before the GoogleApiClient is built so that one good fix
                // seeds one geofence; they resume only via reStartNetwork, addGeofencesHandler or
                // a not-available error.
                stopNetworkUpdates();
                geofenceApiInit();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (ActionState.debugEnabled) Logger.i("[locationListenerNetwork] \uc0ac\uc6a9\ubd88\uac00");
            // Losing the network provider drops every geofence workflow and the saved last
            // location, so populateGeofenceList must not run again until a new fix is saved.
            clearGeofenceData();
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (ActionState.debugEnabled) Logger.i("[locationListenerNetwork] \uc0ac\uc6a9\uac00\ub2a5");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (ActionState.debugEnabled) Logger.i("[locationListenerNetwork] provider changed = " + provider + " status = " + status);
        }
    };

    private void stopNetworkUpdates() {
        // Both location permissions must be missing to skip; either one alone is enough to call
        // removeUpdates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.removeUpdates(locationListener);
    }

    // 디바이스의 마지막 위치 정보를 전달
    public static Location getLastLocation() {
        return ICDeviceService.location;
    }

    // 관련 변수 초기화 및 geofence request 취소
    public static void clearGeofenceData() {
        if (ICWorkflowService.workflowRequestLocation != null) {
            // Assigning null inside a block locked on the old object only guards against other
            // code that locks that same object; a thread locking the new value does not wait.
            synchronized (ICWorkflowService.workflowRequestLocation) {
                ICWorkflowService.workflowRequestLocation = null;
            }
        }

        if (ICWorkflowService.workflowGeofenceLocation != null) {
            synchronized (ICWorkflowService.workflowGeofenceLocation) {
                ICWorkflowService.workflowGeofenceLocation = null;
            }
        }

        // The whole scan holds the schedule list lock, so other code that locks it is blocked
        // until every geofence workflow is removed.
        synchronized (ICWorkflowService.workflowScheduleList) {
            ArrayList<Workflow> listClone = new ArrayList<Workflow>();
            // Iterating a copy lets removal from the original list avoid a
            // ConcurrentModificationException; remove drops the first equal element for each
            // match.
            listClone.addAll(ICWorkflowService.workflowScheduleList);
            // iterate over a copy while removing from the original list
            Iterator<Workflow> iterator = listClone.iterator();
            while (iterator.hasNext()) {
                Workflow workflow = iterator.next();
                if (ActionState.debugEnabled) Logger.log(TAG, "[clearGeofenceData] workflowScheduleList.size: %s", ICWorkflowService.workflowScheduleList.size());
                if (workflow.triggerType.equals(TriggerType.GEOFENCE)) {
                    ICWorkflowService.workflowScheduleList.remove(workflow);
                }
            }
        }

        if (ICLogService.geofenceLocation != null) {
            synchronized (ICLogService.geofenceLocation) {
                ICLogService.geofenceLocation = null;
            }
        }

        // Passing null clears ICDeviceService.location, which populateGeofenceList later locks
        // on and reads.
        saveGeofenceData(null);
        DatabaseHelper.clearGeofenceTable();
    }

    // request location updates for using the network location provider to determine the device's location only
    final void requestNetworkLocationUpdates() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Updates every 20 s (20 * 1000 ms) with a minimum distance of 0 m, so every fix is
        // delivered regardless of movement.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20 * 1000, 0, locationListener);

    }

    // to reStart the Network location to getLocation for geofenceApiInit process.
    // Returns true when the GoogleApiClient is not connected and the network updates were restarted.
    private boolean reStartNetwork() {
        // A connected client means geofences can be replaced directly, so no network fix is
        // needed.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            return false;
        }
        if (ActionState.debugEnabled) Logger.log(TAG, "[reStartNetwork] GoogleApiClient no yet connected. network location reStart");
        requestNetworkLocationUpdates();
        return true;
    }

    // create a instance of GoogleApiClient.
    private synchronized void buildGoogleApiClient() {
        if (ActionState.debugEnabled) Logger.d(TAG, "[buildGoogleApiClient]");

        // Each call disconnects the earlier client before replacing it.
        if (googleApiClient != null) googleApiClient.disconnect();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API)
                .build();
    }

    // Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
    private GeofencingRequest getGeofencingRequest() {
        if (ActionState.debugEnabled) Logger.d(TAG, "[getGeofencingRequest]");
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_DWELL-ENTER and INITIAL_TRIGGER_DWELL-EXIT flags help to
        // identify when a geofence is pre-existing at the time that the geofence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT | GeofencingRequest.INITIAL_TRIGGER_DWELL);
        // geofenceList must be non-empty here; populateGeofenceList always leaves exactly one
        // entry.
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    // Adds geofences, which sets alerts to be notified when the device enters or exits one of the specified geofences.
    // Handles the success or failure results returned by addGeofences().
    private void addGeofencesHandler() {
        if (ActionState.debugEnabled) Logger.d(TAG, "[addGeofencesHandler] addGeofences");

        // Without a connected client, a fresh network fix is requested instead, which later
        // rebuilds the client through geofenceApiInit.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            if (ActionState.debugEnabled) Logger.log(TAG, "[addGeofencesHandler] GoogleApiClient no yet connected. Try again.");
            requestNetworkLocationUpdates();
            return;
        }

        try {
            PendingResult<Status> pendingResult = LocationServices.GeofencingApi.addGeofences(
                    googleApiClient,
                    // The GeofenceRequest object.
                    getGeofencingRequest(),
                    // A pending intent that that is reused when calling removeGeofences(). This
                    // pending intent is used to generate an intent when a matched geofence
                    // transition is observed.
                    getGeofencePendingIntent()
            );
            // set the result callback.
            pendingResult.setResultCallback(this);

            // Set the flag indicating that geofences have been added.
            geofencesAdded = true;
        } catch(SecurityException | NullPointerException e) {
            Log.e(TAG, "[logSecurityException] Invalid location permission. " + "You need to use ACCESS_FINE_LOCATION with geofences", e);
        }

    }
    // Removes geofences, which stops further notifications when the device enters or exits previously registered geofences.
    // Using a PendingIntent here which matches the one added with addGeofences()
    final void removeGeofencesHandler() {
        if (ActionState.debugEnabled) Logger.d(TAG, "[removeGeofencesHandler]");

        try {
            // Remove geofences.
            PendingResult<Status> pendingResult = LocationServices.GeofencingApi.removeGeofences(
                    googleApiClient,
                    getGeofencePendingIntent()

            );
            // set the result callback.
            pendingResult.setResultCallback(this); // Result processed in onResult().

            // Cleared before the removal finishes so that a successful removal result in onResult
            // re-creates and re-adds the geofence.
            geofencesAdded = false;

        } catch(SecurityException | NullPointerException e) {
            Log.e(TAG, "[logSecurityException] Invalid location permission. " + "You need to use ACCESS_FINE_LOCATION with geofences", e);
        }

    }
    // Gets a PendingIntent to send with the request to add or remove Geofences.
    // Location Services issues the Intent inside this PendingIntent whenever a geofence transition occurs for the current list of geofences.
    private PendingIntent getGeofencePendingIntent() {
        if (ActionState.debugEnabled) Logger.d(TAG, "[getGeofencePendingIntent]");

        // Reuse the PendingIntent if we already have it.
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        Intent intent = new Intent(this, ICGeofenceTransitionsIntentService.class);

        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
        // addGeofences() and removeGeofences().
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Builds a single geofence around the last known location of the device.
    private void populateGeofenceList() {
        if (ActionState.debugEnabled) Logger.d(TAG, "[populateGeofenceList]");

        // Locks on the current location object; it throws a NullPointerException if
        // clearGeofenceData has set location to null.
        synchronized (ICDeviceService.location) {
            if (geofenceList.size() > 0) {
                geofenceList.clear();
            }

            Geofence.Builder builder = new Geofence.Builder();
            // set the geofence Id.
            builder.setRequestId("LocationPoint");
            // Set the circular region of this geofence, using the accuracy as the radius.
            Geofence.Builder regionBuilder = builder.setCircularRegion(
                    ICDeviceService.location.getLatitude(),
                    ICDeviceService.location.getLongitude(),
                    ICDeviceService.location.getAccuracy()
            ).setLoiteringDelay(0);
            // Set the transition types of interest. Alerts are only generated for these transition.
            regionBuilder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL);
            // Expiry of geofenceExpiration ms, 2 * 1000 = 2000 ms, so the geofence lives only
            // about two seconds after being added.
            regionBuilder.setExpirationDuration(geofenceExpiration);
            // Build the geofence.
            geofenceList.add(regionBuilder.build());
            if (ActionState.debugEnabled) Logger.log(TAG, "[populateGeofenceList] id: " + geofenceList.get(0).getRequestId() + ", " + ICDeviceService.location.getLatitude() + ", " + ICDeviceService.location.getLongitude() + ", acc: " + ICDeviceService.location.getAccuracy() + ", timestamp: " + ICDeviceService.location.getTime());
        }

    }

    // Runs when the result of calling addGeofences() and removeGeofences() becomes available.
    // Either method can complete successfully or with an error.
    @Override
    public void onResult(Result result) {

        // The cast assumes only Status results are delivered, which holds because this callback is
        // only set on add and remove calls.
        Status status = (Status) result;
        if (ActionState.debugEnabled) Logger.d(TAG, "[onResult] status.isSuccess: " + status.isSuccess());

        // check the status of the request to add or remove Geofences.
        if (status.isSuccess()) {

            if (ActionState.debugEnabled) Logger.d(TAG, "[onResult] mGeofencesAdded: " + geofencesAdded);
            // A successful add leaves the flag true and stops here; only a successful removal
            // leads to a new geofence and another add. Once clearGeofenceData has dropped the
            // location, the next network fix builds the geofence through geofenceApiInit instead.
            if (!geofencesAdded && getLastLocation() != null) {
                populateGeofenceList();
                // add the geofences if the geofence lists not added.
                addGeofencesHandler();
            }

        } else {
            // map the error code to a message.
            int errorCodes = status.getStatusCode();
            String errorMessage = "";
            switch(errorCodes) {
                case 1000 :
                    errorMessage = "geofence_not_available";
                    // Error 1000 drops all geofence state and falls back to network location,
                    // which later rebuilds geofences once an accurate fix arrives.
                    clearGeofenceData();
                    requestNetworkLocationUpdates();
                    break;

                case 1001 :
                    errorMessage = "geofence_too_many_geofences";
                    break;

                case 1002 :
                    errorMessage = "geofence_too_many_pending_intents";
                    break;

                default:
                    errorMessage = "unknown_geofence_error";
                    break;
            }

            // Log the error.
            if (ActionState.debugEnabled) Logger.log(TAG, "[onHandleIntent] errorMessage: " + errorMessage);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Logger.d(TAG, "[onBind]");

        return binder;
    }

    // GoogleApiClient Override method
    @Override
    public void onConnected(Bundle bundle) {

        if (ActionState.debugEnabled) Logger.d(TAG, "[onConnected] to GoogleApiClient: mGeofencesAdded: " + geofencesAdded);

        // register the geofences.
        addGeofencesHandler();

    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (ActionState.debugEnabled) Logger.d(TAG, "[onConnectionSuspended]");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (ActionState.debugEnabled) Logger.log(TAG, "[onConnectionFailed] errorCode: " + connectionResult.getErrorCode());
    }


    @Override
    public void onCreate() {
        Logger.d(TAG, "[onCreate]");
        super.onCreate();

        serviceBridge = MainMessenger.getInstance(this);

        // create the locationStore
        locationStore = DatabaseHelper.getInstance(this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // to clear the location data table.
        DatabaseHelper.clearGeofenceTable();
        // start the network location updates
        requestNetworkLocationUpdates();

        // A trigger either restarts network location when no client is connected, or removes the
        // geofences so onResult re-adds one around the newest saved location.
        serviceBridge.setGeofenceNotifier(new GeofenceListener() {

            @Override
            public void onConnected() {
                if (ActionState.debugEnabled) Logger.i("[" + "geofenceNotifier" + "][" + "onGeofenceTrigger" + "]" + " received");

                // reStart the Network location to getLocation for geofenceApiInit process.
                if (!reStartNetwork()) {
                    removeGeofencesHandler();
                }

            }

            @Override
            public void onDisconnected() {
                if (ActionState.debugEnabled) Logger.i("[" + "geofenceNotifier" + "][" + "onGeofenceApiNotAvailable" + "]" + " received");

                clearGeofenceData();
                requestNetworkLocationUpdates();
            }
        });
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "[onDestroy]");
        super.onDestroy();
        stopNetworkUpdates();
        // Geofences are removed only through a connected client.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            removeGeofencesHandler();
            googleApiClient.disconnect();
        }

        clearGeofenceData();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d(TAG, "[onUnbind]");
        return super.onUnbind(intent);
    }


    // Stamps the location with the current time and stores it as the device's last location.
    public static void saveGeofenceData(Location location) {

        // The fix time is overwritten with the wall-clock time of saving, so later reads see when
        // it was stored rather than when it was measured.
        long now = System.currentTimeMillis();
        try
        {
            if (location != null) {
                location.setTime(now);
            }
            ICDeviceService.location = location;

            if (ActionState.debugEnabled) {
                if (ICDeviceService.location != null) {
                    Logger.log(TAG, "[saveGeofenceData] geofenceDataInfo = " + "location: " + ICDeviceService.location.getLatitude() + ", " + ICDeviceService.location.getLongitude() + "    acc: " + ICDeviceService.location.getAccuracy()  + "    timestamp: " + ICDeviceService.location.getTime());
                } else {
                    Logger.log(TAG, "[saveGeofenceData] geofenceDataInfo = null");
                }
            }

        } catch (NullPointerException e) {
            Log.e(TAG, "[saveGeofenceData] NullPointerException e : " + e.getMessage());
        }
    }

    public static void sendGeofenceData(Location location) {
        // The location is dereferenced here before the null check below, so a null argument throws
        // here.
        Logger.log(TAG, "[sendGeofenceData] Provider: %s, " +
                "    Location: %s, %s " +
                "   Accuracy: %s (m) " +
                "  Time: %s", location.getProvider(), location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), location.getTime());

        if (location != null) {
            // Message what 712103 carries the location as msg.obj to the main messenger.
            Message msg = Message.obtain(null, 712103, 0, 0);
            msg.obj = location;
            // send the broadcast message
            if (msg != null) {
                try {
                    MainMessenger.messenger.send(msg);
                } catch (RemoteException e) {
                    Log.e (TAG, "[" + "sendGeofenceData" + "] MSG_GEOFENCE_DATA sending RemoteException");
                }
            }
        }

    }


    // reset the geofence state, build the geofence list and connect the GoogleApiClient.
    protected final void geofenceApiInit() {
        if (ActionState.debugEnabled) Logger.d(TAG, "[geofenceApiInit]");

        // Replaces the list and resets the intent and flag so a new client starts from no
        // registered geofences.
        geofenceList = new ArrayList<>();
        // Initially set the PendingIntent used in addGeofences() and removeGeofences() to null.
        geofencePendingIntent = null;
        // Initially set the flag, mGeofencesAdded, to false.
        geofencesAdded = false;

        // prepare the geofence around the current location of device.
        populateGeofenceList();
        // build a GoogleApiClient
        buildGoogleApiClient();
        // connect to client.
        googleApiClient.connect();

    }

}
