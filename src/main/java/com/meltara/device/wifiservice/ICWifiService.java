/*
 * Runs as an Android bound service that keeps the shared ICDeviceService.wifi map filled with the
 * latest Wi-Fi scan, keyed by BSSID. onCreate gets the database helper, empties the wifi table and
 * registers a receiver for connectivity, signal-strength, Wi-Fi-state and scan-result broadcasts.
 * Each broadcast rebuilds the map from the system's scan list and then handles the action itself,
 * all while holding the map's lock. onDestroy unregisters the receiver, empties both shared Wi-Fi
 * maps, drops WIFI-triggered workflows from the schedule list and clears the table again. The
 * static scanResultsAvailable flag tells other code whether the map holds scan entries.
 */
package com.meltara.device.wifiservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import com.meltara.model.TriggerType;
import com.meltara.model.WifiScanInfo;
import com.meltara.model.Workflow;
import com.meltara.settings.ActionState;
import com.meltara.log.Logger;
import com.meltara.util.ApiUtils;
import com.meltara.database.DatabaseHelper;
import com.meltara.icignalmain.ICDeviceService;
import com.meltara.workflow.ICWorkflowService;

import java.util.ArrayList;
import java.util.List;

public class ICWifiService extends Service {

	private static final String TAG = ICWifiService.class.getSimpleName();
	/**
	 * Returned to every client by onBind; WifiBinder declares no members, so a bound client gets
	 * only a handle and no methods.
	 */
	private final IBinder binder = new WifiBinder();
	private DatabaseHelper cacheStore;
	/**
	 * Set true as each scan entry is stored, and set false by the WIFI_STATE_DISABLED branch when
	 * the map is non-empty, or by onDestroy.
	 */
	public static boolean scanResultsAvailable = false;
	private String wifiOnlineStatus = "isWifiOnline";
	private String mobileOnlineStatus = "isMobileOnline";
	private String  offlineStatus = "isOffline";


    public final class WifiBinder extends Binder {

    }

    /**
     * Wi-Fi takes priority over mobile: with both connected it returns wifiOnlineStatus, and with
     * neither connected, or with a null NetworkInfo for both, it returns offlineStatus. In this
     * class its result only appears in debug logs.
     */
    String getNetworkStatus() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobileOnline = mobileNetworkInfo != null && mobileNetworkInfo.isConnected();
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiOnline = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();

		if (isWifiOnline == true) {

			return wifiOnlineStatus;
		    
        }
		
        else if (isMobileOnline == true) {

        	return mobileOnlineStatus;

		}
		
		else {

			return offlineStatus;

		}

	}

	@Override
	public IBinder onBind(Intent intent) {

		Logger.info(TAG, "[onBind]");

		return binder;
	}

	@Override
	public void onCreate() {

		Logger.info(TAG, "[onCreate]");
		super.onCreate();

		// The wifi table is emptied here and again at the end of onDestroy, so each lifetime of
		// the service starts with an empty table.
		cacheStore = DatabaseHelper.getInstance(ICWifiService.this);
		DatabaseHelper.clearWifiTable();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// All four actions go to one receiver, and that receiver rebuilds the map on every
		// delivery. As a result, an RSSI or connectivity change also refreshes the map from the
		// system's cached scan list.
		registerReceiver(wifiReceiver, filter);


	}

	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// getScanResults returns the system's most recent scan, whichever action triggered
			// this call.
			final List<ScanResult> scanResultList = wifiManager.getScanResults();
			final android.net.wifi.WifiInfo connectionWifiInfo = wifiManager.getConnectionInfo();

			if( ActionState.wifiLogEnabled){Logger.print("[onReceive] Action : " + action);} // for debug
			if( ActionState.wifiLogEnabled){Logger.print("[onReceive] isOnline : " + getNetworkStatus());} // for debug
			if( ActionState.wifiLogEnabled){Logger.print("[onReceive] wifiManager.getWifiState : " + wifiManager.getWifiState());} // for debug
			if( ActionState.wifiLogEnabled){Logger.print("[onReceive] connectionWifiInfo : " + connectionWifiInfo);} // for debug

			// If the shared map has not been created yet, the whole broadcast is dropped,
			// including the Wi-Fi state handling below.
			if(ICDeviceService.wifi != null) {

				synchronized (ICDeviceService.wifi) {

					if (scanResultList != null) {

						if( ActionState.wifiLogEnabled){Logger.info(TAG, "[onReceive][onReceive] scanResultList.size() : " + scanResultList.size());} // for debug

						// ** Ignore results while wifi is off **
						if( scanResultList.size() > 0 && (wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED) ) {

							// ** Clear a list **
							if (ICDeviceService.wifi.size() > 0) {

								// Old entries are cleared only when a non-empty list arrives while
								// Wi-Fi is not disabled. An empty list, or a disabled radio,
								// leaves the previous entries in place.
								ICDeviceService.wifi.clear();
								if( ActionState.wifiLogEnabled){Logger.debug(TAG, "[onReceive][SCAN_RESULTS_AVAILABLE_ACTION] wifiDataInfoList.clear");} // for debug

							}

							for (ScanResult scanResult : scanResultList) {

								WifiScanInfo wifiDataInfo = new WifiScanInfo();
								// ScanResult reports some SSIDs wrapped in quotes; stripping them
								// lets SSIDs be compared as plain text.
								wifiDataInfo.ssid = ApiUtils.stripQuotes(scanResult.SSID);
								wifiDataInfo.bssid = scanResult.BSSID;
								wifiDataInfo.timeStamp = System.currentTimeMillis();
								wifiDataInfo.rssi = scanResult.level;
								wifiDataInfo.frequency = scanResult.frequency;

								// Only the entry whose BSSID matches the current connection is
								// marked connected. If the connection BSSID is null, every entry
								// gets false.
								if (connectionWifiInfo.getBSSID() != null && connectionWifiInfo.getBSSID().equals(scanResult.BSSID)) {

									wifiDataInfo.connectionStatus = true;

								} else {

									wifiDataInfo.connectionStatus = false;

								}

								// Keying by BSSID keeps access points that share an SSID as
								// separate entries. If one scan lists the same BSSID twice, the
								// later entry overwrites the earlier one.
								ICDeviceService.wifi.put(wifiDataInfo.bssid, wifiDataInfo);
								scanResultsAvailable = true;

								if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][scanResultList] ===========================================");}
								if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][scanResultList] wifiDataInfo.getSsid: " + wifiDataInfo.ssid);}
								if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][scanResultList] wifiDataInfo.getBssid: " + wifiDataInfo.bssid);}
								if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][scanResultList] wifiDataInfo.getRssi: " + wifiDataInfo.rssi);}
								if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][scanResultList] wifiDataInfo.getFrequency: " + wifiDataInfo.frequency);}
								if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][scanResultList] wifiDataInfo.isConnectionStatus: " + wifiDataInfo.connectionStatus);}
								if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][scanResultList] ===========================================");}

							}
						}
					}

					// This dispatch runs after the map rebuild above. The scan-result and RSSI
					// cases need no extra work, so they just break.
					switch (intent.getAction()) {

						//** Scan Results **//
						case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:

							break;

						//** SignalLevelList **//
						case WifiManager.RSSI_CHANGED_ACTION:

							break;

						//** WifiStateChanges **//
						case WifiManager.WIFI_STATE_CHANGED_ACTION:

							// The state comes from WifiManager at the moment of handling, not from
							// the intent's extras.
							switch (wifiManager.getWifiState()) {

								case WifiManager.WIFI_STATE_DISABLING:

									if( ActionState.wifiLogEnabled){Logger.print("[onReceive][WIFI_STATE_CHANGED_ACTION][WIFI_STATE_DISABLING]");} // for debug

									break;

								case WifiManager.WIFI_STATE_ENABLING:

									if( ActionState.wifiLogEnabled){Logger.print("[onReceive][WIFI_STATE_CHANGED_ACTION][WIFI_STATE_ENABLING]");} // for debug

									break;

								case WifiManager.WIFI_STATE_ENABLED:

									if( ActionState.wifiLogEnabled){Logger.print("[onReceive][WIFI_STATE_CHANGED_ACTION][WIFI_STATE_ENABLED]");} // for debug

									// ENABLED is the only state in which wifiEnabled is written.
									ICDeviceService.wifiEnabled = true; // Mark wifi as enabled
									break;

								case WifiManager.WIFI_STATE_DISABLED:

									if( ActionState.wifiLogEnabled){Logger.print("[onReceive][WIFI_STATE_CHANGED_ACTION][WIFI_STATE_DISABLED] isOnline : " + getNetworkStatus());} // for debug
									if( ActionState.wifiLogEnabled){Logger.print("[onReceive][WIFI_STATE_CHANGED_ACTION][WIFI_STATE_DISABLED] wifiDataInfoList.size : " + ICDeviceService.wifi.size());} // for debug

									// On disable, entries are kept rather than removed. Each one
									// is stamped with the current time, marked not connected and
									// given rssi -127.
									if (ICDeviceService.wifi.size() > 0) {

										for (String key : ICDeviceService.wifi.keySet()) {

											WifiScanInfo wifiDataInfoMap = new WifiScanInfo();
											// The new object is immediately replaced by the one
											// stored in the map, so the edits below change the
											// shared entry in place.
											wifiDataInfoMap = ICDeviceService.wifi.get(key);

											wifiDataInfoMap.timeStamp = System.currentTimeMillis();
											wifiDataInfoMap.connectionStatus = false;
											wifiDataInfoMap.rssi = -127;

											// Because this line sits inside the loop, the flag is
											// reset only when the map had at least one entry.
											scanResultsAvailable = false;

											if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][WIFI_STATE_CHANGED_ACTION][WIFI_STATE_DISABLED] ===========================================");}
											if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][WIFI_STATE_CHANGED_ACTION][WIFI_STATE_DISABLED] wifiDataInfoMap.getSsid: " + wifiDataInfoMap.ssid);}
											if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][WIFI_STATE_CHANGED_ACTION][WIFI_STATE_DISABLED] wifiDataInfoMap.getBssid: " + wifiDataInfoMap.bssid);}
											if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][WIFI_STATE_CHANGED_ACTION][WIFI_STATE_DISABLED] wifiDataInfoMap.getRssi: " + wifiDataInfoMap.rssi);}
											if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][WIFI_STATE_CHANGED_ACTION][WIFI_STATE_DISABLED] wifiDataInfoMap.getFrequency: " + wifiDataInfoMap.frequency);}
											if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][WIFI_STATE_CHANGED_ACTION][WIFI_STATE_DISABLED] wifiDataInfoMap.isConnectionStatus: " + wifiDataInfoMap.connectionStatus);}
											if( ActionState.wifiLogEnabled){Logger.verbose(TAG, "[onReceive][WIFI_STATE_CHANGED_ACTION][WIFI_STATE_DISABLED] ===========================================");}

										}
									}

									break;

								case WifiManager.WIFI_STATE_UNKNOWN:

									if( ActionState.wifiLogEnabled){Logger.print("[onReceive][WIFI_STATE_CHANGED_ACTION][WIFI_STATE_UNKNOWN]");} // for debug

									break;

							}

							break;
					}
				}

			}

		}

	};

	@Override
	public boolean onUnbind(Intent intent) {

		Logger.info(TAG, "[onUnbind]");

		return super.onUnbind(intent);
	} 

	@Override
	public void onDestroy() {

		Logger.info(TAG, "[onDestroy]");
		super.onDestroy();

		// The receiver is unregistered before the maps are cleared, so a later broadcast cannot
		// refill them after this cleanup.
		unregisterReceiver(wifiReceiver);

		if (ICDeviceService.wifi != null) {

			synchronized (ICDeviceService.wifi) {

				if (ICDeviceService.wifi.size() > 0) {

					ICDeviceService.wifi.clear();

				}
			}

		}

		// The workflow service's Wi-Fi map is cleared under its own lock, and only if it exists.
		if( ICWorkflowService.wifiDataInfoMap !=null ) {

			synchronized (ICWorkflowService.wifiDataInfoMap) {

				if ( ICWorkflowService.wifiDataInfoMap.size() > 0) {

					ICWorkflowService.wifiDataInfoMap.clear();

				}
			}

		}

		// >>>>>>>> Remove all Workflow from WorkflowList of WifiTrigger <<<<<<<<
		synchronized (ICWorkflowService.workflowScheduleList) {

			// The loop iterates over a copy, so removing items from the original list inside it
			// does not throw ConcurrentModificationException. The lock taken above keeps other
			// threads that use the same lock from changing the list meanwhile.
			ArrayList<Workflow> workflowListCopy = new ArrayList<Workflow>();
			workflowListCopy.addAll(ICWorkflowService.workflowScheduleList);

			for (Workflow workflow : workflowListCopy) {

				if( ActionState.wifiLogEnabled){Logger.debug(TAG, "[onDestroy] workflowScheduleList.size: %s", ICWorkflowService.workflowScheduleList.size());} // for debug

				// Only workflows whose trigger type is WIFI are removed; workflows with any other
				// trigger stay scheduled.
				if (workflow.triggerType.equals(TriggerType.WIFI)) {

					ICWorkflowService.workflowScheduleList.remove(workflow);

				}

			}

		}

		// Resetting the flag and the table leaves no trace of this run's scans for other readers
		// or for the next onCreate.
		scanResultsAvailable = false;
		DatabaseHelper.clearWifiTable();
	}

}
