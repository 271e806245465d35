/*
 * Keeps the device's best-known location in the shared ICDeviceService.location while the service
 * runs, and switches between network and GPS updates depending on how far away a geofence workflow
 * is. onCreate wipes earlier geofence state, registers a motion notifier and starts network
 * updates. Each fix from either listener must pass isBetterLocation, the accuracy cap
 * ActionState.AccuracyConfig.maxDistanceMeters and acceptLocation. acceptLocation buffers fixes
 * sorted by accuracy, saves the best one and, while syncing, forwards it through MainMessenger.
 * After an accepted fix (for a GPS fix, only while a geofence workflow exists), the interval is
 * distance × 1000 / speedFactor: at or under distanceThresholdMeters GPS is requested, above it
 * GPS is stopped, and network updates are requested again at no less than networkIntervalMinMs.
 * Two java.util.Timer tasks stop GPS after gpsStopDelayMs without a GPS fix and clear gpsActive
 * gpsRestartDelayMs later, so GPS may be requested again.
 */
package com.meltara.device.geofenceservice;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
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

import com.meltara.callback.ErrorListener;
import com.meltara.database.DatabaseHelper;
import com.meltara.log.Logger;
import com.meltara.model.TriggerType;
import com.meltara.model.Workflow;
import com.meltara.settings.ActionState;
import com.meltara.device.logservice.ICLogService;
import com.meltara.device.sensorservice.ICSensorService;
import com.meltara.icignalmain.ICDeviceService;
import com.meltara.icignalmain.MainMessenger;
import com.meltara.workflow.ICWorkflowService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

/** Service for geofence accuracy. */
public class ICGeofenceAccuracyService extends Service {

    // Setting Values
    private int gpsTimeoutMs = 5000;
    private int networkIntervalMs = 3000;
    private int minIntervalMs = 1000;
    private int fineAccuracyMeters = 100;
    // at or below this distance the gps is turned on
    private int distanceThresholdMeters = 70;
    private int goodAccuracyMeters = 50;
    private int minAccuracyMeters = 20;
    private int minDistanceMeters = 10;
    // time window for collecting locations, ms
    private int staleLocationMs = 5000;
    // locations to collect before saving
    private int minLocationCount = 1;
    // distance change Speed Meter = 1/s
    private int speedFactor = 28;
    // gps location interval Min time, ms
    private int minIntervalSec = 1000;
    // network location interval time: 20seconds
    private int networkIntervalMinMs = 20000;
    // restart location gps
    private int gpsRestartDelayMs = 10 * 60000;
    // no location event, then gps stop
    private int gpsStopDelayMs = 15000;

    // variables
    final static String TAG = ICGeofenceAccuracyService.class.getSimpleName();

    /**
     * Restart timer and task, created only inside the GPS stop task. A cancelled java.util.Timer
     * cannot schedule again, so a new Timer is built each time instead of reusing this one.
     */
    private Timer restartTimer;
    private TimerTask restartTask;
    /**
     * Watchdog for GPS silence, re-armed on every GPS fix while gpsActive is true. As with the
     * restart timer, a fresh Timer is created on each scheduleGpsStop because cancel makes the old
     * one unusable.
     */
    private Timer gpsStopTimer;
    private TimerTask gpsStopTask;

    /**
     * Assigned in onCreate before any start or stop call; stopNetwork and both listeners use it
     * without a null check.
     */
    private LocationManager locationManager;
    /**
     * Used to register the motion notifier in onCreate and to unregister it with null in
     * onDestroy.
     */
    private MainMessenger serviceHub;
    private DatabaseHelper dataStore;

    /**
     * Always set to Criteria.POWER_LOW just before the GPS criteria are filled in.
     */
    private int powerRequirement;
    /**
     * One Criteria object, reconfigured with the same settings before every getBestProvider call.
     */
    private Criteria gpsCriteria = new Criteria();

    /**
     * Timestamp of the first fix in the current acceptLocation buffer; reset whenever a fix
     * arrives while the buffer is empty.
     */
    private long firstLocationTime = 0;
    /**
     * True from a GPS request until stopGpsLocation, a far-distance fix or the restart task. While
     * it is true, the listeners skip requesting GPS again.
     */
    boolean gpsActive = false;
    /**
     * Set by startBestLocation and cleared by stopGpsLocation. The motion notifier uses it so it
     * does not restart location updates that are already running.
     */
    boolean bestLocationActive = false;
    /**
     * Single binder instance handed to every client in onBind.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Set true only by the listeners' onProviderEnabled and false by onProviderDisabled. The
     * motion notifier ignores every action while it is false.
     */
    boolean locationEnabled = false;


    /**
     * get current location data.
     *
     * return current location data.
     */
    public static Location getCurrentLocation() {
        // Reads the static field that saveGeofenceData writes. It is null after clearGeofenceData
        // or any provider-disabled callback, and isBetterLocation then treats the next fix as
        // better.
        return ICDeviceService.location;
    }


    /**
     * Binder returned to clients of this service.
     */
    public final class LocalBinder extends Binder {
    }


    /**
     * Every bind gets the same LocalBinder; it exposes no methods, so binding only ties the client
     * to the service's lifetime.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "[onBind]");
        return binder;
    }

    @Override
    public void onCreate() {
        // onCreate order matters: the location manager must exist before the stop calls, and
        // betterLocations must exist before startBestLocation lets listener callbacks use it.
        Logger.info(TAG, "[onCreate]");
        super.onCreate();

        // 위치 정보 관리자 객체 얻기
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // main messenger setting
        serviceHub = MainMessenger.getInstance(ICGeofenceAccuracyService.this);

        // data store setting
        dataStore = DatabaseHelper.getInstance(ICGeofenceAccuracyService.this);

        // geofence location 초기화
        stopGpsLocation();
        // stopNetwork dereferences locationManager, so it has to run after getSystemService above.
        stopNetwork();
        // Resets shared workflow, log and location state and the geofence table, so the first fix
        // of this instance is compared against a null location.
        clearGeofenceData();

        // best location
        betterLocations = new ArrayList<>();

        // Motion notifier: a moving action restarts location updates if they were stopped, and any
        // other action stops GPS and clears bestLocationActive.
        serviceHub.setMotionDataGeofenceAccuracyServiceNotifier(new ErrorListener() {

            @Override
            public void onError(String action) {
                // Logging is gated on ActionState.geofenceLogEnabled throughout, so turning it off
                // changes no behaviour.
                if (ActionState.geofenceLogEnabled) {
                    Logger.info(TAG, "[motionDataNotifier] action: %s", action);
                }

                // Until a provider-enabled callback sets locationEnabled, motion actions have no
                // effect at all.
                if (locationEnabled) {
                    // action.equals throws if the notifier passes a null action, so callers must
                    // send a non-null string.
                    if (action.equals(ActionState.Actions.movingState))
                    {
                        // The guard keeps repeated moving actions from re-requesting network
                        // updates while they are already active.
                        if (!bestLocationActive) {
                            if (ActionState.geofenceLogEnabled) {
                                Logger.log(
                                        "[motionDataNotifier] MOVING location restart");
                            }
                            // Only network updates start here; GPS is requested later, from a fix
                            // that is near enough to a geofence.
                            startBestLocation();
                        }
                    } else {
                        // stopGpsLocation leaves network updates running and clears
                        // bestLocationActive, so the next moving action calls startBestLocation
                        // again.
                        stopGpsLocation();
                    }
                }
            }
        });

        // geofence location start
        startBestLocation();
    }


    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: providers stopped, notifier released, shared state cleared.
        Logger.info(TAG, "[onDestroy]");

        // super.onDestroy runs first here; the cleanup below does not depend on it.
        super.onDestroy();

        // Both providers are stopped, the motion notifier is released and the static geofence data
        // and list are cleared, so nothing from this instance carries into a later one.
        stopGpsLocation();
        // Returns silently without coarse-location permission, in which case the network listener
        // stays registered.
        stopNetwork();
        // Passing null unregisters this instance, so later motion actions do not reach a destroyed
        // service.
        serviceHub.setMotionDataGeofenceAccuracyServiceNotifier(null);

        // geofence location 초기화
        clearGeofenceData();

        // best location
        if (betterLocations.size() > 0) {
            // betterLocations is static, so clearing it stops buffered fixes from leaking into the
            // buffer of a later instance.
            betterLocations.clear();
        }
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // Only logs; the service keeps running after unbinding until it is destroyed.
        Logger.info(TAG, "[onUnbind]");

        // Returns the default from Service, so onRebind is not requested.
        return super.onUnbind(intent);
    }


    /**
     * [geofence data] clearing geofence data.
     */
    private static void clearGeofenceData() {
        // workflow 초기화
        if (ICWorkflowService.workflowRequestLocation != null) {
            // Each shared field is set to null inside a lock on its current value; the null checks
            // before locking avoid synchronizing on null.
            synchronized (ICWorkflowService.workflowRequestLocation) {
                ICWorkflowService.workflowRequestLocation = null;
            }
        }
        // Clearing this field makes isGeofenceWorkflow false for later fixes, so GPS fixes stop
        // changing intervals until a workflow sets it again.
        if (ICWorkflowService.workflowGeofenceLocation != null) {
            synchronized (ICWorkflowService.workflowGeofenceLocation) {
                ICWorkflowService.workflowGeofenceLocation = null;
            }
        }

        // schedule list 초기화를 위한 geofence trigger 제거
        synchronized (ICWorkflowService.workflowScheduleList) {
            // The loop iterates over a copy and removes from the original, which avoids a
            // ConcurrentModificationException from removing during iteration.
            ArrayList<Workflow> reqList = new ArrayList<>();
            reqList.addAll(ICWorkflowService.workflowScheduleList);
            // Each GEOFENCE-triggered entry is removed while the list lock is held; entries with
            // other trigger types stay.
            for (Workflow data : reqList) {
                if (ActionState.geofenceLogEnabled) {
                    Logger.error(TAG, "[clearGeofenceData] workflowScheduleList.size: %s"
                            , ICWorkflowService.workflowScheduleList.size());
                }

                // triggerType.equals throws on a workflow with a null triggerType, so every
                // scheduled entry needs one.
                if (data.triggerType.equals(TriggerType.GEOFENCE)) {
                    ICWorkflowService.workflowScheduleList.remove(data);
                }
            }
        }

        // stated 초기화
        if (ICLogService.geofenceLocation != null) {
            // Same null-then-lock pattern as the workflow fields.
            synchronized (ICLogService.geofenceLocation) {
                ICLogService.geofenceLocation = null;
            }
        }

        // local geofence data 초기화
        saveGeofenceData(null);

        // geofence database table 초기화
        DatabaseHelper.clearGeofenceTable();
    }



    /**
     * [checking better location] checking better location.
     *
     * @param location        Realtime location.
     * @param currentLocation Current location.
     *
     * @return boolean.
     */
    protected static boolean isBetterLocation(Location location, Location currentLocation) {
        // Adapts the usual newer-versus-more-accurate test. With no current location the new fix
        // always wins; otherwise time decides beyond two minutes, and accuracy and provider decide
        // inside that window.
        boolean result = false;

        if (currentLocation == null) {
            // A new location is always better than no location
            result = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentLocation.getTime();
            // The window is 2 × 60 × 1000 = 120000 ms. A fix 130000 ms newer wins regardless of
            // accuracy, and one 130000 ms older always loses.
            boolean isSignificantlyNewer = timeDelta > 2 * 60 * 1000;
            boolean isSignificantlyOlder = timeDelta < -2 * 60 * 1000;
            boolean isNewer = timeDelta > 0;
            if (ActionState.geofenceLogEnabled) {
                Logger.info(TAG, "[location] timeDelta: " + timeDelta + " location.getTime: "
                        + location.getTime()
                        + " currentBestLocation.getTime: "
                        + currentLocation.getTime());
            }

            // If it's been more than two minutes since the current location,
            // use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                result = true;
            } else if (isSignificantlyOlder) {
                // If the new location is more than two minutes older, it must be worse
                result = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentLocation.getAccuracy());
                // The float difference is truncated to int first, so accuracies of 30.5 and 30.0
                // give a delta of 0: neither less nor more accurate, and the fix wins if it is
                // newer.
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // Inside the window, a newer fix from the same provider still wins when it is up
                // to 200 m less accurate. Example: current accuracy 30, new 40, same provider, 10
                // s newer gives a delta of 10, so the result is true; with a different provider
                // the result is false.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;
                if (ActionState.geofenceLogEnabled) {
                    Logger.error(TAG, "[location] accuracyDelta: "
                            + accuracyDelta + " location.getAccuracy: "
                            + location.getAccuracy() + " currentBestLocation.getAccuracy: "
                            + currentLocation.getAccuracy());
                }
                // Check if the old and new location are from the same provider
                String locateProvider = location.getProvider();
                String currentLocateProvider = currentLocation.getProvider();
                // Null-safe comparison: two fixes with null providers count as the same provider.
                boolean isFromSameProvider = (locateProvider == null ? currentLocateProvider
                                                                     == null :
                               locateProvider.equals(currentLocateProvider));

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    // A more accurate fix wins even when it is older, provided it is within 120000
                    // ms.
                    result = true;
                } else if (isNewer && !isLessAccurate) {
                    result = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    result = true;
                }
            }
        }

        return result;
    }


    /**
     * [save geofence data] saving geofence data.
     *
     * @param location GPS or Network service location.
     */
    private static void saveGeofenceData(Location location) {
        // Called with null by clearGeofenceData to reset the shared location; nothing is sent in
        // that case.
        try {
            // The stored value becomes the reference for isBetterLocation on every later fix, from
            // either listener.
            ICDeviceService.location = location;

            if (location != null) {
                // The fix is forwarded only while ActionState.syncing is set; otherwise it is just
                // stored.
                if (ActionState.syncing) {
                    // service send geofence data
                    sendGeofenceData(ICDeviceService.location);
                }
            }

            if (ActionState.geofenceLogEnabled) {
                if (ICDeviceService.location != null) {
                    Logger.error(TAG
                                , "[saveGeofenceData] geofenceDataInfo = location: "
                                         + ICDeviceService.location.getLatitude()
                                         + ", " + ICDeviceService.location.getLongitude()
                                         + "    acc: " + ICDeviceService.location.getAccuracy()
                                         + "    timestamp: " + ICDeviceService.location.getTime()
                    );
                } else {
                    Logger.error(TAG, "[saveGeofenceData] geofenceDataInfo = null");
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException thrown here, for example from the messenger in
            // sendGeofenceData, is logged and dropped; the location stays assigned because that
            // assignment runs first.
            Log.e(TAG, "[saveGeofenceData] NullPointerException e : " + e.getMessage());
        }
    }


    /**
     * [send geofence data] sending geofence data.
     *
     * @param location GPS or Network service location.
     */
    private static void sendGeofenceData(Location location) {
        // Null locations are ignored, so a cleared location is never forwarded.
        if (location != null) {
            // The Location travels as msg.obj, so the receiver must be in the same process to read
            // it.
            Message msg = Message.obtain(null, 712103, 0, 0);
            msg.obj = location;
            if (msg != null) {
                try {
                    // Uses the static MainMessenger.messenger directly; a RemoteException is only
                    // logged and the fix is not resent.
                    MainMessenger.messenger.send(msg);
                } catch (RemoteException e) {
                    Log.e(TAG, "[sendGeofenceData] "
                            + "MSG_GEOFENCE_DATA sending RemoteException");
                }
            }
        }
    }


    // collected locations, sorted by accuracy
    private static ArrayList<Location> betterLocations;

    // -- location service --------------------------------------------------------
    /**
     * [collect location] collects the location and saves the most accurate one.
     */
    protected final boolean acceptLocation(Location location) {
        // An empty buffer means this fix starts a new collection window, so its time becomes
        // firstLocationTime.
        if (betterLocations.size() <= 0) {
            firstLocationTime = location.getTime();
        }
        // Only fixes that already passed isBetterLocation and the accuracy cap get here, because
        // of the short-circuit order in the listeners' conditions.
        betterLocations.add(location);
        // Sorts ascending by reported accuracy radius, so index 0 always holds the most precise
        // buffered fix.
        Collections.sort(betterLocations, new Comparator<Location>() {
            @Override
            public int compare(Location locate1, Location locate2) {
                if (locate1.getAccuracy() < locate2.getAccuracy()) {
                    return -1;
                }
                if (locate1.getAccuracy() > locate2.getAccuracy()) {
                    return 1;
                }
                return 0;
            }
        });

        if (ActionState.geofenceLogEnabled) {
            Logger.info(TAG, "[isBetterLocation] start ----------------------------------------"
                    + " betterLocationList.size: " + betterLocations.size());
        }
        // Diagnostic dump of the sorted buffer; nothing else happens in this loop.
        for (Location locate : betterLocations) {
            if (ActionState.geofenceLogEnabled) {
                Logger.log("[isBetterLocation] locate.getAccuracy: " + locate.getAccuracy()
                        + " locate.getTime" + locate.getTime()
                        + " locate.getProvider: " + locate.getProvider()
                );
            }
        }
        if (ActionState.geofenceLogEnabled) {
            Logger
                    .info(TAG, "[isBetterLocation] end "
                            + "-------------------------------------------------------------------");
        }


        // 가장 정확한 위치를 저장If we have a better location then write it onto storage
        if (betterLocations.size() < minLocationCount
                    && staleLocationMs > location.getTime() - firstLocationTime
                    && ICDeviceService.location != null) {
            // The buffer is held only while it has fewer than minLocationCount fixes, the window
            // since firstLocationTime is under staleLocationMs and a location is already stored.
            // At minLocationCount 1 the buffer has at least one fix after the add, so each
            // accepted fix is saved at once. At 3, fixes at 0 and 2000 ms are held and one at 6000
            // ms saves the best of the three.
            return false;
        } else {
            // Saving the best fix and then clearing makes the next accepted fix start a new
            // window.
            if (betterLocations != null) {
                // save the most accurate location
                saveGeofenceData(betterLocations.get(0));

                // Clearing also lets the next call reset firstLocationTime.
                if (betterLocations.size() > 0) {
                    betterLocations.clear();
                }
            }
        }
        return true;
    }

    // crate gps listener
    private LocationListener gpsListener = new LocationListener() {
        // Each GPS fix resets the GPS silence watchdog before any filtering, so even rejected
        // fixes keep GPS alive.
        public void onLocationChanged(Location location) {
            if (ActionState.geofenceLogEnabled) {
                Logger.log("[locationListenerGps] onLocationChanged : "
                        + location.getLatitude() + ", " + location.getLongitude());
            }

            // GPS가 작동중일때만.
            if (gpsActive) {
                // gps stop timer 취소 후 재 설정
                cancelGpsStopTimer();
                // Re-arms the watchdog for another gpsStopDelayMs (15000 ms).
                scheduleGpsStop();
            }


            // Short-circuit order matters: acceptLocation runs last because it mutates the buffer
            // and may save, and it should see only fixes that passed both checks.
            if (isBetterLocation(location, getCurrentLocation())
                    && (ActionState.AccuracyConfig.maxDistanceMeters > location.getAccuracy())
                    && acceptLocation(location))
            {
                // Despite their names, these interval values are in milliseconds, as passed to
                // requestLocationUpdates.
                int distanceMeter;
                int intervalTimeSec;    // milliseconds
                int gpsIntervalTimeSec = minIntervalSec;

                // A geofence workflow exists only while ICWorkflowService.workflowGeofenceLocation
                // is non-null; clearGeofenceData resets it.
                boolean isGeofenceWorkflow = ICWorkflowService.workflowGeofenceLocation != null;

                if (ActionState.geofenceLogEnabled) {
                    Logger
                            .error(TAG, "[isGeofenceWorkflow] result: %s", isGeofenceWorkflow);
                }

                // gps locations change the interval time only for a geofence workflow
                if (!isGeofenceWorkflow) {
                    // Without a workflow, the GPS fix has already been saved by acceptLocation,
                    // and update intervals stay as they are.
                    return;
                }

                // change distance and interval time
                distanceMeter = ICWorkflowService.realMinDistance;
                // Assuming roughly speedFactor m/s travel, the interval is the time to cover the
                // distance: 70 m gives 70 × 1000 / 28 = 2500 ms, and 20 m gives 714 ms.
                intervalTimeSec = distanceMeter * 1000 / speedFactor;

                // Clamped to minIntervalSec (1000 ms), so the 20 m case requests GPS every 1000 ms
                // instead of 714.
                gpsIntervalTimeSec = intervalTimeSec >= minIntervalSec ? intervalTimeSec
                                                                       : minIntervalSec;

                if (ActionState.geofenceLogEnabled) {
                    Logger.log("[locationIntervalTimeChange]"
                            + " distanceMeter: %s,"
                            + " intervalTimeSec: %s,"
                            + " isGpsRestart: %s,"
                            + " gpsIntervalTimeSec: %s"
                            , distanceMeter
                            , intervalTimeSec
                            , gpsActive
                            , gpsIntervalTimeSec
                    );
                }
                // Near a geofence, GPS is requested only if not already active. At 70 m the
                // request goes ahead because the threshold is inclusive.
                if (distanceMeter <= distanceThresholdMeters && !gpsActive) {
                    // same gps setting
                    powerRequirement = Criteria.POWER_LOW;
                    // Local copies of the interval and power values passed to the criteria and the
                    // request below.
                    int intervaltime = gpsIntervalTimeSec;
                    int powerrequirement = powerRequirement;

                    // Without fine-location permission, no GPS request is made and gpsActive stays
                    // false, so a later near fix tries again.
                    if (ActivityCompat.checkSelfPermission(
                            ICGeofenceAccuracyService.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        // Fine accuracy and speed required, altitude and bearing not:
                        // getBestProvider then picks the enabled provider matching these settings.
                        gpsCriteria.setAccuracy(Criteria.ACCURACY_FINE);
                        gpsCriteria.setPowerRequirement(powerrequirement);
                        gpsCriteria.setAltitudeRequired(false);
                        gpsCriteria.setBearingRequired(false);
                        gpsCriteria.setSpeedRequired(true);

                        // enabledOnly is true, so this can return null when no matching provider
                        // is enabled, or return a non-GPS provider; both cases skip the request.
                        String provider = locationManager.getBestProvider(gpsCriteria, true);
                        if (ActionState.geofenceLogEnabled) {
                            Logger.log("[startGPS] getBestProvider: " + provider);
                        }
                        // Only the GPS provider is requested below; any other best provider leaves
                        // GPS off.
                        if (provider != null && !provider.equals("")) {

                            // GPS Provider 의 정보를 얻기 위한 조건 설정
                            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                                if (ActionState.geofenceLogEnabled) {
                                    Logger.info(TAG, "[startGPS] intervaltime: %s", intervaltime);
                                }
                                // gpsActive is set only once GPS is requested, so a near fix
                                // without GPS or its permission tries again on the next one.
                                gpsActive = true;
                                // Minimum distance 0 means updates are time-driven only;
                                // registering gpsListener again replaces its earlier request.
                                locationManager.requestLocationUpdates(provider,
                                        /* 로케이션 갱신 위한 간격 */
                                        intervaltime,
                                        /* 로케이션 갱신 위한 최소 변경 거리 */
                                        0,
                                        gpsListener);

                                // gpsActive was just set, so this always re-arms the silence
                                // watchdog right after the request.
                                if (gpsActive) {
                                    // gps stop timer 취소 후 재 설정
                                    cancelGpsStopTimer();
                                    scheduleGpsStop();
                                }
                            }
                        }
                    }
                } else if (distanceMeter > distanceThresholdMeters) {
                    // stop Gps
                    gpsActive = false;
                    // Far from any geofence: flags GPS off before removing updates and drops both
                    // timers, so no pending task stops or re-enables GPS later.
                    stopGps();
                    cancelRestartTimer();
                    cancelGpsStopTimer();
                }

                // Network interval is the same derived value, floored at 20000 ms. For 70 m it is
                // max(2500, 20000) = 20000; for 1000 m it is 1000000 / 28 = 35714 ms.
                int networkInterval =
                        intervalTimeSec >= networkIntervalMinMs ? intervalTimeSec :
                        networkIntervalMinMs;
                // Re-registering networkListener replaces its earlier request, so the new interval
                // takes effect.
                startNetwork(networkInterval);
            }
        }

        // Losing a provider wipes shared geofence state and the local buffer, and blocks the
        // motion notifier.
        public void onProviderDisabled(String provider) {
            if (ActionState.geofenceLogEnabled) {
                Logger.log("[locationListenerGps] \uc0ac\uc6a9\ubd88\uac00");
            }
            locationEnabled = false;
            clearGeofenceData();
            // The else branch covers a callback arriving before onCreate created the buffer.
            if (betterLocations != null) {
                if (betterLocations.size() > 0) {
                    betterLocations.clear();
                }
            } else {
                betterLocations = new ArrayList<>();
            }
        }

        // Re-enabling a provider lets the motion notifier act again. A still state is turned into
        // moving and ICSensorService.motionHeld is cleared, so motion processing resumes from
        // moving.
        public void onProviderEnabled(String provider) {
            if (ActionState.geofenceLogEnabled) {
                Logger.log("[locationListenerGps] \uc0ac\uc6a9\uac00\ub2a5");
            }
            locationEnabled = true;
            if (ActionState.Actions.currentState.equals(ActionState.Actions.stillState)) {
                ActionState.Actions.currentState = ActionState.Actions.movingState;
                ICSensorService.motionHeld = false;
            }
        }

        // Only logged; a status change does not alter requests or state.
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (ActionState.geofenceLogEnabled) {
                Logger.log("[locationListenerGps] provider changed = "
                        + provider + " status = " + status);
            }
        }
    };

    // cancel the gps restart timer
    private void cancelRestartTimer() {
        // Cancels the whole Timer, including the restart task, so gpsActive is not reset later.
        if (restartTimer != null) {
            restartTimer.cancel();
        }
    }

    // gps stop timer, if no location event arrives
    private void scheduleGpsStop() {
        // If no GPS fix arrives within gpsStopDelayMs, GPS updates are removed but gpsActive stays
        // true, which keeps the listeners from requesting GPS again. The restart task then clears
        // gpsActive after gpsRestartDelayMs (600000 ms), letting the next near fix request GPS.
        gpsStopTask = new TimerTask() {
            @Override
            public void run() {
                // not event fire
                if (ActionState.geofenceLogEnabled) {
                    Logger.log("[gpsStopTimer] GPS not event and GPS stop");
                }
                stopGps();

                // Drops any pending restart first, so only one restart countdown exists at a time.
                cancelRestartTimer();

                // The restart task does not request GPS; it only clears the flag that blocks the
                // listeners from doing so.
                restartTask = new TimerTask() {
                    @Override
                    public void run() {
                        // gps restart

                        if (ActionState.geofenceLogEnabled) {
                            Logger.log("[gpsRestartTimer] GPS restart");
                        }
                        gpsActive = false;
                    }
                };

                // Timer tasks run on the Timer's own thread, so gpsActive is written off the main
                // thread here.
                restartTimer = new Timer();
                restartTimer.schedule(restartTask, gpsRestartDelayMs);
            }
        };

        gpsStopTimer = new Timer();
        // Starts the 15000 ms countdown; cancelGpsStopTimer before each call prevents stacked stop
        // tasks.
        gpsStopTimer.schedule(gpsStopTask, gpsStopDelayMs);
    }

    private void cancelGpsStopTimer() {
        // Cancelling the Timer discards its pending stop task, so neither that stop nor its
        // restart scheduling happens.
        if (gpsStopTimer != null) {
            gpsStopTimer.cancel();
        }
    }


    // stop gps
    private void stopGps() {
        // Without fine-location permission, updates are not removed, and the listener stays
        // registered if it had been requested.
        if (ActivityCompat.checkSelfPermission(
                ICGeofenceAccuracyService.this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            if (ActionState.geofenceLogEnabled) {
                Logger.info(TAG, "[stopGPS] Stop GPS");
            }
            locationManager.removeUpdates(gpsListener);
        } else {
            return;
        }
    }

    /**
     * [stop gps] stop gps location updates and timers.
     */
    final void stopGpsLocation() {
        // The null guard allows a call before onCreate has fetched the location manager.
        if (locationManager != null) {
            if (ActionState.geofenceLogEnabled) {
                Logger.error(TAG, "[stopGpsLocation]");
            }
            // location request stop

            // gps
            bestLocationActive = false;
            // Clearing both flags lets the motion notifier restart updates and lets a later near
            // fix request GPS; network updates are left running.
            gpsActive = false;

            cancelRestartTimer();
            cancelGpsStopTimer();

            stopGps();
        }
    }


    // create network listener
    private LocationListener networkListener = new LocationListener() {
        // Same pipeline as the GPS listener, except it does not touch the GPS silence watchdog
        // and, without a geofence workflow, still adjusts intervals from
        // ActionState.AccuracyConfig.distanceThreshold.
        public void onLocationChanged(Location location) {
            if (ActionState.geofenceLogEnabled) {
                Logger.log("[locationListenerNetwork][onLocationChanged]"
                        + " location: " + location);
            }


            if (isBetterLocation(location, getCurrentLocation())
                    && ActionState.AccuracyConfig.maxDistanceMeters > location.getAccuracy()
                    && acceptLocation(location)) {

                int distanceMeter;
                int intervalTimeSec;    // milliseconds
                int gpsIntervalTimeSec = minIntervalSec;
                // Chooses the workflow's realMinDistance when a geofence workflow exists,
                // otherwise the configured threshold.
                boolean isGeofenceWorkflow = ICWorkflowService.workflowGeofenceLocation != null;

                if (ActionState.geofenceLogEnabled) {
                    Logger
                            .error(TAG, "[isGeofenceWorkflow] result: %s", isGeofenceWorkflow);
                }

                // change distance and interval time
                if (isGeofenceWorkflow) {
                    distanceMeter = ICWorkflowService.realMinDistance;
                    intervalTimeSec = distanceMeter * 1000 / speedFactor;
                } else {
                    // The configured threshold is cast to int, so any fraction of a metre is
                    // dropped before the interval is derived.
                    distanceMeter = (int) ActionState.AccuracyConfig.distanceThreshold;
                    intervalTimeSec = distanceMeter * 1000 / speedFactor;
                }

                // Same clamp as for GPS: never below minIntervalSec (1000 ms).
                gpsIntervalTimeSec =
                          intervalTimeSec >= minIntervalSec ? intervalTimeSec : minIntervalSec;

                if (ActionState.geofenceLogEnabled) {
                    Logger.log("[locationIntervalTimeChange]"
                            + " distanceMeter: %s,"
                            + " intervalTimeSec: %s,"
                            + " isGpsRestart: %s,"
                            + " gpsIntervalTimeSec: %s"
                            , distanceMeter
                            , intervalTimeSec
                            , gpsActive
                            , gpsIntervalTimeSec
                    );
                }
                // A network fix near enough can switch GPS on, so GPS starts from network fixes
                // and is afterwards kept or stopped by fixes from both listeners.
                if (distanceMeter <= distanceThresholdMeters && !gpsActive) {
                    // same gps setting
                    powerRequirement = Criteria.POWER_LOW;
                    int intervaltime = gpsIntervalTimeSec;    // 밀리세컨
                    int powerrequirement = powerRequirement;

                    // Same permission gate and criteria as the GPS listener; without permission,
                    // gpsActive stays false and a later fix retries.
                    if (ActivityCompat.checkSelfPermission(
                            ICGeofenceAccuracyService.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        gpsCriteria.setAccuracy(Criteria.ACCURACY_FINE);
                        gpsCriteria.setPowerRequirement(powerrequirement);
                        gpsCriteria.setAltitudeRequired(false);
                        gpsCriteria.setBearingRequired(false);
                        gpsCriteria.setSpeedRequired(true);

                        String provider = locationManager.getBestProvider(gpsCriteria, true);
                        if (ActionState.geofenceLogEnabled) {
                            Logger.log("[startGPS] getBestProvider: " + provider);
                        }
                        if (provider != null && !provider.equals("")) {

                            // GPS Provider 의 정보를 얻기 위한 조건 설정
                            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                                if (ActionState.geofenceLogEnabled) {
                                    Logger.info(TAG, "[startGPS] intervaltime: %s", intervaltime);
                                }
                                // gpsActive is set only once GPS is requested, so a near fix
                                // without GPS or its permission tries again on the next one.
                                gpsActive = true;
                                // Registers gpsListener, not this listener, so the GPS fixes then
                                // go through the GPS pipeline and its watchdog.
                                locationManager.requestLocationUpdates(provider,
                                        /* 로케이션 갱신 위한 간격 */
                                        intervaltime,
                                        /* 로케이션 갱신 위한 최소 변경 거리 */
                                        0,
                                        gpsListener);

                                if (gpsActive) {
                                    // gps stop timer 취소 후 재 설정
                                    cancelGpsStopTimer();
                                    scheduleGpsStop();
                                }
                            }
                        }
                    }
                } else if (distanceMeter > distanceThresholdMeters) {
                    // stop Gps
                    gpsActive = false;
                    // Far away, GPS and both timers are dropped, as in the GPS listener.
                    stopGps();

                    cancelRestartTimer();
                    cancelGpsStopTimer();
                }

                // Floor of networkIntervalMinMs (20000 ms); this re-registers the same listener
                // with the new interval.
                int networkInterval =
                        intervalTimeSec >= networkIntervalMinMs ? intervalTimeSec :
                        networkIntervalMinMs;
                startNetwork(networkInterval);
            }
        }

        // Same reset as the GPS listener's onProviderDisabled: shared state, buffer and
        // locationEnabled.
        public void onProviderDisabled(String provider) {
            if (ActionState.geofenceLogEnabled) {
                Logger.log("[locationListenerNetwork] \uc0ac\uc6a9\ubd88\uac00");
            }
            locationEnabled = false;
            clearGeofenceData();
            if (betterLocations != null) {
                if (betterLocations.size() > 0) {
                    betterLocations.clear();
                }
            } else {
                betterLocations = new ArrayList<>();
            }
        }

        // Same as the GPS listener: re-enables motion handling and turns a still state into
        // moving.
        public void onProviderEnabled(String provider) {
            if (ActionState.geofenceLogEnabled) {
                Logger.log("[locationListenerNetwork] \uc0ac\uc6a9\uac00\ub2a5");
            }
            locationEnabled = true;
            if (ActionState.Actions.currentState.equals(ActionState.Actions.stillState)) {
                ActionState.Actions.currentState = ActionState.Actions.movingState;
                ICSensorService.motionHeld = false;
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (ActionState.geofenceLogEnabled) {
                Logger.log("[locationListenerNetwork] provider changed = "
                        + provider + " status = " + status);
            }
        }
    };

    private void startNetwork(int intervalTime) {
        // Without coarse-location permission, this returns without requesting anything and without
        // logging.
        if (ActivityCompat.checkSelfPermission(
                ICGeofenceAccuracyService.this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission has already been granted
        } else {
            return;
        }

        // request geofence location update
        String networkProvider = LocationManager.NETWORK_PROVIDER;

        if (ActionState.geofenceLogEnabled) {
            Logger.info(TAG, "[startNetwork] intervaltime: %s", intervalTime);
        }
        // Minimum distance 0, so only the interval limits how often network fixes arrive.
        locationManager.requestLocationUpdates(networkProvider, intervalTime, 0, networkListener);
    }

    /**
     * [network location] stop network.
     */
    private void stopNetwork() {
        // Mirrors startNetwork's permission check; without it, updates are not removed.
        if (ActivityCompat.checkSelfPermission(
                ICGeofenceAccuracyService.this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
        } else {
            return;
        }

        if (ActionState.geofenceLogEnabled) {
            Logger.info(TAG, "[stopNetwork] Stop network");
        }
        locationManager.removeUpdates(networkListener);
    }

    /**
     * [start best location] start best location.
     */
    final void startBestLocation() {
        // Entry point for location updates, called from onCreate and from the motion notifier on a
        // moving action.
        if (ActionState.geofenceLogEnabled) {
            Logger.error(TAG, "[startBestLocation]");
        }

        // request geofence best location update
        if (ActionState.geofenceLogEnabled) {
            Logger.info(TAG, "[startBestLocation] network Provider enabled");
        }
        // Starts only network updates at 20000 ms; GPS comes later through a near fix in a
        // listener.
        startNetwork(networkIntervalMinMs);

        // Set even if startNetwork returned for lack of permission, so the motion notifier will
        // not retry until stopGpsLocation clears it.
        bestLocationActive = true;
    }
}
