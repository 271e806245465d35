/*
 * Handles the intents that Location Services sends for geofence transitions, on the IntentService
 * worker thread. An event with an error code is logged; code 1000 also sends message 713102 to
 * MainMessenger. A DWELL or EXIT event, while ICGeofenceService.geofenceServiceEnabled is set,
 * stores the triggering location through ICGeofenceService.saveGeofenceData and sends message
 * 713101. An ENTER event forwards its location through ICGeofenceService.sendGeofenceData only
 * when it is accurate enough and syncing is on.
 */
package com.meltara.device.geofenceservice;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.meltara.settings.ActionState;
import com.meltara.log.Logger;
import com.meltara.icignalmain.MainMessenger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Service 역할을 하지 않지만, Service Mode로 등록 (Geofence Client)
 *
 */

public class ICGeofenceTransitionsIntentService extends IntentService {

    /**
     * TAG is also passed to the IntentService constructor, which uses it to name the worker
     * thread.
     */
    private static final String TAG = "ICGeofenceTransitionsIntentService";

    public ICGeofenceTransitionsIntentService() {
        super(TAG);
    }

    /**
     * Called when a new geofence transition is detected.
     * Logs the type of transition and forwards the transition or error to the main messenger.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (ActionState.debugEnabled) Logger.d(TAG, "[onHandleIntent]");
        // When fromIntent returns null, the intent is ignored and nothing is logged beyond the
        // entry line.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent == null) {
            return;
        }

        // Get the transition type.
        if (geofencingEvent.getErrorCode() != -1) {
            String errorMessage;

            // Any error code other than -1 ends handling after this switch, so no location is
            // saved or sent. Only code 1000 notifies another component; 1001, 1002 and unknown
            // codes are just logged.
            switch (geofencingEvent.getErrorCode()) {
                case 1000:
                    errorMessage = "geofence_not_available";
                    if (ActionState.debugEnabled) Logger.d(TAG, "[sendMessageGeoNotAvailable]");
                    // send the broadcast message
                    Message msg = Message.obtain(null, 713102, 0, 0);
                    // If MainMessenger.messenger is null, the NullPointerException is caught and
                    // logged, and the intent still counts as handled.
                    try {
                        MainMessenger.messenger.send(msg);
                    } catch (RemoteException | NullPointerException e) {
                        Log.e(TAG, "[sendMessageGeoNotAvailable] RemoteException | NullPointerException: "  + e.getMessage());
                    }

                    break;
                case 1001:
                    errorMessage = "geofence_too_many_geofences";
                    break;
                case 1002:
                    errorMessage = "geofence_too_many_pending_intents";
                    break;
                default:
                    errorMessage = "unknown_geofence_error";
                    break;
            }

            // Log the error.
            if (ActionState.debugEnabled) Logger.log(TAG, "[onHandleIntent] errorMessage: " + errorMessage);
            return;
        }

        // if event is not error.
        if (ActionState.debugEnabled) Logger.i("[onHandleIntent] geofencingEvent Location:" + geofencingEvent.getTriggeringLocation().getLatitude() + ", " + geofencingEvent.getTriggeringLocation().getLongitude() + ", Accuracy: " + geofencingEvent.getTriggeringLocation().getAccuracy() + ", Provider: " + geofencingEvent.getTriggeringLocation().getProvider() + ", Time: " + geofencingEvent.getTriggeringLocation().getTime());
        // Reached only for events without an error.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that a valid transition was reported.
        if (geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER
                && geofenceTransition != Geofence.GEOFENCE_TRANSITION_DWELL
                && geofenceTransition != Geofence.GEOFENCE_TRANSITION_EXIT ) {
            // Log the error.
            if (ActionState.debugEnabled) Logger.log(TAG, "[onHandleIntent] Geofence transition error: invalid transition type: " + String.valueOf(geofenceTransition));
            // Any other transition value returns here, before any location is stored or sent.
            return;
        }

        // create a detail message with Geofences received.
        String geofenceTransitionDetails = describeTransition(geofenceTransition, geofencingEvent.getTriggeringGeofences());
        // The details string is used only for this debug log.
        if (ActionState.debugEnabled) Logger.d(TAG, "[onHandleIntent] geofenceTransitionDetails: " +geofenceTransitionDetails);

        // Send the transition details to the monitoring service.
        switch(geofenceTransition) {
            // ENTER does nothing inside the switch; its location is handled by the check after the
            // switch.
            case Geofence.GEOFENCE_TRANSITION_ENTER :
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL :
            case Geofence.GEOFENCE_TRANSITION_EXIT :
                // Returning here also skips the ENTER check below, but that check cannot apply to
                // DWELL or EXIT anyway.
                if (!ActionState.Flags.geofenceServiceEnabled) return;
                // save last location data
                ICGeofenceService.saveGeofenceData(geofencingEvent.getTriggeringLocation());
                Location triggerLocation = geofencingEvent.getTriggeringLocation();
                if (ActionState.debugEnabled) Log.i(TAG, "[sendMessageGeoTransition] triggerLocation: " +triggerLocation);
                if (triggerLocation != null) {
                    // The message carries no location object. The value just stored in
                    // ICDeviceService.location is the one kept.
                    Message msg = Message.obtain(null, 713101, 0, 0);
                    // send the broadcast message
                    try {
                        MainMessenger.messenger.send(msg);
                    } catch (RemoteException | NullPointerException e) {
                        Log.e(TAG, "[sendMessageGeoTransition] RemoteException | NullPointerException: " + e.getMessage());
                    }
                }

                break;
            default:
                break;
        }
        // forward accurate entry locations when sending is enabled.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
                && ActionState.AccuracyConfig.maxDistanceMeters > geofencingEvent.getTriggeringLocation().getAccuracy()
                && ActionState.syncing) {
            // The accuracy must be strictly below maxDistanceMeters. For example, with a maximum
            // of 50, an accuracy of 30 is sent and an accuracy of 50 is not. sendGeofenceData puts
            // the location into message 712103.
            ICGeofenceService.sendGeofenceData(geofencingEvent.getTriggeringLocation());
        }
    }

    // Maps geofence transition types to their human-readable equivalents.
    // geofenceTransitionType: The transition type code from a Geofence. return A string indicating the type of transition.
    private static String describeTransition(int geofenceTransitionType, List<Geofence> triggeringGeofences) {
        if (ActionState.debugEnabled) Logger.d(TAG, "[getGeofenceTransitionDetails]");
        // Get the Ids of each geofence that was triggered.
        ArrayList<String> triggeringGeofencesIdsList = new ArrayList<>();

        if (ActionState.debugEnabled) Logger.d(TAG, "[getTransitionString] transitionType: " + geofenceTransitionType);

        String transitionString = "";
        // ICGeofenceService registers one geofence with id "LocationPoint", so an exit from it
        // typically gives "Exited: LocationPoint".
        Iterator<Geofence> triggeringGeofencesIdsIter = triggeringGeofences.iterator();
        while (triggeringGeofencesIdsIter.hasNext()) {
            triggeringGeofencesIdsList.add(triggeringGeofencesIdsIter.next().getRequestId());
        }

        switch (geofenceTransitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                transitionString = "Entered";
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                transitionString = "Dwelling";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                transitionString = "Exited";
                break;
            default:
                transitionString = "Unknown Transition";
                break;
        }

        // An empty list of triggering geofences still yields the label followed by ": ".
        return transitionString + ": " + TextUtils.join(", ",  triggeringGeofencesIdsList);
    }

    /**
     * Only logs the creation; there is no setup of its own.
     */
    @Override
    public void onCreate() {
        Logger.d(TAG, "[onCreate]");
        super.onCreate();
    }

}
