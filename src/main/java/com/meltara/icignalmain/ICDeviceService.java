/*
 * Runs as a bound Android service. Once a second, it reads the ActionState flags and binds or
 * unbinds the beacon, geofence, wifi, log and sensor services to match them. It then passes the
 * current scan state to the workflow service and the log service, and to MainMessenger when
 * uploading is enabled. The static beaconData, location and wifi fields hold that scan state and
 * are readable by other classes. onCreate resets them and starts the timer; onDestroy clears them
 * and cancels the timer. Each bound flag is set by the timer task when it binds or unbinds, and by
 * the matching ServiceConnection callbacks.
 */
package com.meltara.icignalmain;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.meltara.device.beaconservice.ICBeaconService;
import com.meltara.device.geofenceservice.ICGeofenceAccuracyService;
import com.meltara.device.geofenceservice.ICGeofenceService;
import com.meltara.device.logservice.ICLogService;
import com.meltara.device.sensorservice.ICSensorService;
import com.meltara.device.wifiservice.ICWifiService;
import com.meltara.log.Logger;
import com.meltara.model.BeaconInfo;
import com.meltara.model.WifiScanInfo;
import com.meltara.settings.ActionState;
import com.meltara.workflow.ICWorkflowService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ICDeviceService extends Service {

	static final String TAG = "ICDeviceService";
    protected Context mContext;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    protected static volatile ICDeviceService mInstance;

    ICWorkflowService mWorkflow;
    ICLogService mLog;

    //		current beacon data
	public static ConcurrentHashMap<String, BeaconInfo> beaconData;

	//		current location
	public static Location location;

	//		current wifi data
    public static ConcurrentHashMap<String, WifiScanInfo> wifi;

	public static boolean started;
	public static boolean wifiDataResetRequired;
	public static boolean wifiEnabled;

    /**
     * Returned unchanged from every onBind; LocalBinder declares no members, so a client gets a
     * connection handle and nothing to call.
     */
    private final IBinder mBinder = new LocalBinder();
    public final class LocalBinder extends Binder {
    }
    
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * The timer period is in milliseconds. With delay 0, the first tick runs as soon as onCreate
	 * schedules it and later ticks follow about every 1000 ms.
	 */
	private int period = 1000;
	private int delay = 0;
    private boolean mWorkflowBound = false;

    /**
     * Each of these flags turns true when a bind is requested, before the connection exists, and
     * false when an unbind is requested or the service disconnects.
     */
    boolean mLogBound = false;
	boolean mSensorBound = false;
    boolean mBeaconBound = false;
    boolean mGeofenceBound = false;
    boolean mWifiBound = false;

    public ICDeviceService() {
    }

    /**
     * Used only by getInstance; it stores the given context and does nothing else. The framework
     * creates the service through the public no-argument constructor.
     */
    private ICDeviceService(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the instance once under the class lock. Later calls return that same instance and
     * ignore their context argument.
     */
    public static ICDeviceService getInstance(Context context) {

        if (ICDeviceService.mInstance == null) {
            synchronized (ICDeviceService.class) {
                if (ICDeviceService.mInstance == null) {
                    Logger.info(TAG, "instance creation");
                    ICDeviceService.mInstance = new ICDeviceService(context);
                }
            }
        }
        return mInstance;
    }

	@Override
	public IBinder onBind(Intent intent) {
		Logger.info(TAG, "[onBind]");
		return mBinder;
	}

	@Override
    public void onCreate() {
		Logger.info(TAG, "[onCreate]");
		super.onCreate();

        // Both singletons must exist before the timer is scheduled, because every tick calls
        // mWorkflow.processData and may call mLog.setLogList.
        mWorkflow = ICWorkflowService.getInstance(this);
        mLog = ICLogService.getInstance(this);
        
        //		instantiate the beaconData ConcurrentHashMap
        beaconData = new ConcurrentHashMap<String, BeaconInfo>();

        //		reset the location
		location = null;

        //		instantiate the wifi ConcurrentHashMap
        wifi = new ConcurrentHashMap<String, WifiScanInfo>();

        // Unlike the other services, the workflow service is bound once here rather than on each
        // timer tick.
        if (!mWorkflowBound) {
            Logger.info(TAG, "ICWorkflowService: Connection");
            mWorkflowBound = true;
            Intent intent = new Intent(this, ICWorkflowService.class);
            bindService(intent, mWorkflowConnection, Context.BIND_AUTO_CREATE);
        }
        
        //		service binding timer task
		timerTask = new TimerTask() {

            // Runs on the Timer's own background thread. The scanning services are reconciled
            // first, so the log and sensor checks below see the bound flags as updated on this
            // same tick.
            public final void run() {
				Logger.log("[deviceRangingTimerStart]");

                //		if the beacon service should run
                if (ActionState.Flags.beaconServiceEnabled) {
                    //		if the beacon service is not being run
                    if (!mBeaconBound) {
                        // The flag is set before bindService so the next tick, about a second
                        // later, does not bind again while this connection is still pending.
                        mBeaconBound = true;
                        Log.i(TAG, "ICBeaconService: Connection");
                        Intent intent = new Intent(ICDeviceService.this, ICBeaconService.class);
                        bindService(intent, mBeaconConnection, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    //		if the beacon service is being run
                    if (mBeaconBound) {
                        mBeaconBound = false;
                        Log.i(TAG, "ICBeaconService: Disconnection");
                        unbindService(mBeaconConnection);
                    }
                }

                //		if the geofence service should run
                if (ActionState.Flags.geofenceServiceEnabled) {
                    //		if the geofence service is not being run
                    if (!mGeofenceBound) {
                        mGeofenceBound = true;
                        Intent intent;
                        // The geofence variant is picked only when binding. A change to
                        // geofenceAccuracyFlag while bound takes effect only after an unbind and a
                        // later rebind.
                        if (ActionState.AccuracyConfig.geofenceAccuracyFlag) {
                            //		use the GeofenceAccuracy service
                            Log.i(TAG, "ICGeofenceAccuracyService: Connection");
                            intent = new Intent(ICDeviceService.this, ICGeofenceAccuracyService.class);
                        } else {
                            //		otherwise use the Geofence service
                            Log.i(TAG, "ICGeofenceService: Connection");
                            intent = new Intent(ICDeviceService.this, ICGeofenceService.class);
                        }
                        bindService(intent, mGeofenceConnection, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    //		if the geofence service is being run
                    if (mGeofenceBound) {
                        mGeofenceBound = false;
                        Log.i(TAG, "Geofence Service: Disconnection");

                        // Dropping the stored location when geofencing is turned off stops
                        // processData from receiving a stale position on later ticks.
                        if (location != null) {
                            synchronized (location) {
                                location = null;
                            }
                        }

                        unbindService(mGeofenceConnection);
                    }
                }

                //		if the wifi service should run
                if (ActionState.Flags.wifiServiceEnabled) {
                    //		if the wifi service is not being run
                    if (!mWifiBound) {
                        mWifiBound = true;
                        Log.i(TAG, "ICWifiService: Connection");
                        Intent intent = new Intent(ICDeviceService.this, ICWifiService.class);
                        bindService(intent, mWifiConnection, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    //		if the wifi service is being run
                    if (mWifiBound) {
                        mWifiBound = false;
                        Log.i(TAG, "ICWifiService: Disconnection");
                        unbindService(mWifiConnection);
                    }
                }

                //		if the log service should run and a scanning service is bound
                if (ActionState.AccuracyConfig.sendLogFlag
                        && (mBeaconBound || mGeofenceBound || mWifiBound)) {
                    // The log service runs only while sendLogFlag is set and at least one scanning
                    // service is bound. For example, if sendLogFlag is true but beacon, geofence
                    // and wifi are all disabled, all three flags are false by this point and the
                    // log service is unbound on this same tick.
                    if (!mLogBound) {
                        mLogBound = true;

                        Log.i(TAG, "ILogService: Connection");
                        Intent intent = new Intent(ICDeviceService.this, ICLogService.class);
                        bindService(intent, mLogConnection, Context.BIND_AUTO_CREATE);

                    }

                } else {
                    //		else if the log service is running
                    if (mLogBound) {
                        mLogBound = false;
                        Log.i(TAG, "ICLogService: Disconnection");
                        unbindService(mLogConnection);

                    }
                }

                //		if the beacon or geofence service is bound
                if (mBeaconBound || mGeofenceBound ) {
                    //		if the sensor service has not been created
                    if (!mSensorBound) {
                        //		start the sensor service
                        mSensorBound = true;
                        Log.i(TAG, "ICSensorServiceBound: Connection");
                        Intent intent = new Intent(ICDeviceService.this, ICSensorService.class);
                        bindService(intent, mSensorConnection, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    // The sensor service follows only the beacon and geofence services; a bound
                    // wifi service alone does not keep it bound.
                    if (mSensorBound) {
                        mSensorBound = false;
                        Log.i(TAG, "ICSensorServiceBound: Disconnection");
                        unbindService(mSensorConnection);
                    }
                }

                // Holds the lock on the workflow schedule list for the call, so processData does
                // not run alongside other code that synchronizes on that list.
                synchronized (ICWorkflowService.workflowScheduleList) {
                    //		send the workflow service the most recent set of scan info
                    mWorkflow.processData(
                            ICDeviceService.getBeaconData(),
                            ICDeviceService.getLocation(),
                            ICDeviceService.getWifiData());
                }

                // Feeds the log list only while the log service binding is requested;
                // hasBeaconData and isWifiScanning tell it whether the passed data is meaningful.
                if (mLogBound) {
                    //		send the log service the most recent set of scan info
                    mLog.setLogList(
                            ICDeviceService.getBeaconData(),
                            ICDeviceService.hasBeaconData(),
                            ICDeviceService.getLogLocation(),
                            ICDeviceService.getWifiData(),
                            ICDeviceService.isWifiScanning());
                }

                //		if data uploading is enabled
                if (ActionState.uploading) {
                    //		send the most recent set of beacon data obtained
                    sendBeaconData(ICDeviceService.getBeaconData());
                }

                // This check is independent of ActionState.uploading, so wifi data can be sent
                // with or without beacon data.
                if (ActionState.sendingWifiData) {
                    //		send the most recent set of wifi data obtained
                    sendWifiData(ICDeviceService.getWifiData());
                }

            }
        };
        timer = new Timer();
        // Timer.schedule with a period uses fixed-delay execution, so a slow tick pushes the later
        // ticks back rather than queuing them.
        timer.schedule(timerTask, delay, period); //		schedule the above task     
    }
    
    /**
     * Returns the shared map itself, not a copy, so the caller sees later changes to it. The lock
     * covers only the reading of the reference.
     */
    protected static ConcurrentHashMap<String, BeaconInfo> getBeaconData() {
    	ConcurrentHashMap<String, BeaconInfo> beaconInfoList;
    	
    	synchronized (beaconData) {
    		//		return the shared beacon data
            beaconInfoList = beaconData;
    	}

    	return beaconInfoList;
    }
    
    /**
     * Reports data present when the beacon service flags detected beacons, or when the map holds
     * at least one entry. For example, with beaconsDetected false and two stored entries, it
     * returns true.
     */
    public static boolean hasBeaconData() {
    	boolean hasBeaconData = false;
    	
    	synchronized (beaconData) {
	    	//		if the beacon service reports detected beacons
	    	if (ICBeaconService.beaconsDetected) {
	    		hasBeaconData = true;
	    		
	    	} else {
		    	//		if some beacon data is stored
		        if (beaconData.size() != 0) {
		        	hasBeaconData = true;
		        }
	    	}
    	}
    	return hasBeaconData;
    }
    
    /**
     * May be null, for example before any location has been stored, after geofencing is disabled,
     * or after onDestroy.
     */
    protected static Location getLocation() {
    	return location;
    }

    /**
     * Recreates an empty map when wifi is null, as it is after onDestroy, so callers always get a
     * usable map.
     */
    protected static ConcurrentHashMap<String, WifiScanInfo> getWifiData() {
        if (wifi != null) {
            synchronized (wifi) {
                return wifi;
            }
        } else {
            wifi = new ConcurrentHashMap<String, WifiScanInfo>();
            return wifi;
        }
    }
    
    /**
     * Returns the log service's geofence location, not this service's location field.
     */
    protected static Location getLogLocation() {
    	return ICLogService.geofenceLocation;
    }
    
    public static boolean isWifiScanning() {
    	return ICWifiService.scanResultsAvailable;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info(TAG, "[onUnbind]");
        return super.onUnbind(intent);
    }

    @Override
	public void onDestroy() {
        Logger.info(TAG, "[onDestroy]");
        super.onDestroy();

        // The beacon map is cleared in place, so holders of the same map reference also see it
        // empty. The location and wifi fields are instead set to null.
        synchronized (beaconData) {
        	if (beaconData.size() > 0) {
         		ICDeviceService.beaconData.clear();
        	}
        }
        
        if (location != null) {
            synchronized (location) {
                ICDeviceService.location = null;
            }
        }

        if (wifi != null) {
            synchronized (wifi) {
                wifi = null;
            }
        }

        // Cancelling the timer stops further ticks, so no more binding, processData or message
        // sending happens from this service.
        if (timer != null) {
            timer.cancel();
        }

    }

	/**
	 * These callbacks keep each bound flag in step with the real connection state. After
	 * onServiceDisconnected, the next tick binds again if that service's ActionState flag is still
	 * set.
	 */
	private ServiceConnection mWorkflowConnection = new ServiceConnection() {

		public final void onServiceConnected(ComponentName className, IBinder binder) {
			mWorkflowBound = true;
	    }

		public final void onServiceDisconnected(ComponentName componentName) {
			mWorkflowBound = false;
	    }
	};

    ServiceConnection mLogConnection = new ServiceConnection() {

        public final void onServiceConnected(ComponentName className, IBinder binder) {
            mLogBound = true;
        }

        public final void onServiceDisconnected(ComponentName componentName) {
            mLogBound = false;
        }
    };

    ServiceConnection mSensorConnection = new ServiceConnection() {

        public final void onServiceConnected(ComponentName className, IBinder binder) {
            mSensorBound = true;
        }

        public final void onServiceDisconnected(ComponentName componentName) {
            mSensorBound = false;
        }
    };

    ServiceConnection mBeaconConnection = new ServiceConnection() {

        public final void onServiceConnected(ComponentName className, IBinder binder) {
            mBeaconBound = true;
        }

        public final void onServiceDisconnected(ComponentName componentName) {
            mBeaconBound = false;
        }
    };

    ServiceConnection mGeofenceConnection = new ServiceConnection() {

        public final void onServiceConnected(ComponentName className, IBinder binder) {
            mGeofenceBound = true;
        }

        public final void onServiceDisconnected(ComponentName componentName) {
            mGeofenceBound = false;
        }
    };

    ServiceConnection mWifiConnection = new ServiceConnection() {

        public final void onServiceConnected(ComponentName className, IBinder binder) {
            mWifiBound = true;
        }

        public final void onServiceDisconnected(ComponentName componentName) {
            mWifiBound = false;
        }
    };

    /**
     * Wraps the live wifi map as the message object and sends it through MainMessenger.messenger.
     * A RemoteException is logged and the message is dropped, with no retry.
     */
    protected static void sendWifiData(ConcurrentHashMap<String, WifiScanInfo> wifiData) {

        Message msg = Message.obtain(null, 712104, 0, 0);
        msg.obj = wifiData;
        if (msg != null) {
            try {
                MainMessenger.messenger.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "[sendWifiData] MSG_WIFI_DATA sending RemoteException");
            }
        }
    }

    /**
     * Works the same way as sendWifiData but carries the beacon map under its own message code. A
     * failed send is logged and skipped, and the next tick sends the current map again if
     * uploading is still enabled.
     */
    private static void sendBeaconData(ConcurrentHashMap<String, BeaconInfo> beaconData) {

        Message msg = Message.obtain(null, 712102, 0, 0);
        msg.obj = beaconData;
        if (msg != null) {
            try {
                MainMessenger.messenger.send(msg);

            } catch (RemoteException e) {
                Log.e(TAG, "[sendBeaconData] MSG_BEACON_DATA sending RemoteException");
            }
        }
    }

}
