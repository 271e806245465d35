/*
 * Sends the SDK's JSON requests to the configured server through Volley and applies each reply to
 * shared static state: preference settings, stored workflow rules, task messages for the main
 * service, trace-log uploads and geofence request locations. Each method builds a request object
 * from ActionState.AppInfo plus its own inputs and posts it to serverUrl plus a fixed path. It
 * then handles the reply through a VolleyHelper.SuccessListener and an ErrorListener; the methods
 * do not call one another. A false result with error code 300510 runs the same shutdown in every
 * listener that checks for it: stored preference flags are turned off, data is cleared, scanning
 * and workflow stop, and the main service gets message 714102. requestTask also works with
 * WorkflowRunner, cancelling and restarting its timeout timer and waking a runner blocked on
 * WorkflowRunner.executor.
 */
package com.meltara.api;

import android.location.Location;
import android.os.Build;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.meltara.settings.ActionState;
import com.meltara.log.Logger;
import com.meltara.model.ActionType;
import com.meltara.model.BaseResponse;
import com.meltara.model.BeaconInfo;
import com.meltara.model.BeaconLog;
import com.meltara.model.GeofenceLog;
import com.meltara.model.LocationRuleParams;
import com.meltara.model.LocationRuleRequest;
import com.meltara.model.Preference;
import com.meltara.model.PreferencesRequest;
import com.meltara.model.TaskMessage;
import com.meltara.model.TaskRequest;
import com.meltara.model.TaskResponse;
import com.meltara.model.TraceLogRequest;
import com.meltara.model.TriggerType;
import com.meltara.model.WifiScanInfo;
import com.meltara.model.WifiLog;
import com.meltara.model.WifiRuleParams;
import com.meltara.model.WifiRuleRequest;
import com.meltara.model.Workflow;
import com.meltara.model.WorkflowBundle;
import com.meltara.model.WorkflowRuleParams;
import com.meltara.model.WorkflowRuleRequest;
import com.meltara.model.WorkflowStatus;
import com.meltara.core.network.HttpRequest;
import com.meltara.core.network.RequestError;
import com.meltara.core.network.RequestQueueHolder;
import com.meltara.core.network.VolleyHelper;
import com.meltara.util.ApiUtils;
import com.meltara.icignalmain.ICMainService;
import com.meltara.icignalmain.MainMessenger;
import com.meltara.workflow.ICWorkflowService;
import com.meltara.workflow.WorkflowExecutor;
import com.meltara.workflow.WorkflowRunner;

import java.util.ArrayList;

/**
 * Holds only static request methods and one constant, so it has no instance state of its own;
 * everything a reply changes lives in ActionState, ICMainService, ICWorkflowService or
 * WorkflowRunner.
 */
public class BeaconApi {
    /**
     * Tag passed to every Log.e call and to Logger.warning and Logger.debug here; Logger.info
     * calls take no tag.
     */
    private static final String TAG = "a";

    /**
     * 예외상황 정책 요청
     */
    public static void requestPreferences() {
        // Unlike the rule requests below, the preference request is flat: identity fields, apiKey,
        // model and sdkVersion all sit on the one object, with no params wrapper.
        PreferencesRequest preferencesRequest = new PreferencesRequest();
        // An empty client key is only logged; the request is still built and sent with that empty
        // key.
        if (ActionState.AppInfo.clientKey.equals("")) {
            Log.e(TAG, "[getPreferences] ApiKey: " + ActionState.AppInfo.clientKey);
        }
        preferencesRequest.uuid = ActionState.AppInfo.uuid;
        // userId and appId go through ApiUtils.encodeParam before sending, while uuid, apiKey and
        // sdkVersion are sent as stored.
        preferencesRequest.userId = ApiUtils.encodeParam(ActionState.AppInfo.memberId);
        preferencesRequest.appId = ApiUtils.encodeParam(ActionState.AppInfo.appId);
        preferencesRequest.apiKey = ActionState.AppInfo.clientKey;
        preferencesRequest.deviceModel = Build.MODEL;
        preferencesRequest.sdkVersion = ActionState.AppInfo.sdkVersion;
        Logger.info("[getPreferences] REQUEST: " + ApiUtils.toJson(preferencesRequest));

        // Each method in this class gets the shared VolleyHelper the same way, through the holder
        // keyed by the main service's application context.
        VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
        // The TypeToken tells HttpRequest to parse the reply body as a Preference, and the request
        // body is the JSON form of preferencesRequest; VolleyHelper decides from the reply which
        // listener method runs.
        volleyHelper.add(new HttpRequest<>(ActionState.AppInfo.serverUrl + "/beacon/mbl/getPreferences.do", new TypeToken<Preference>() {
        }.getType(), ApiUtils.toJson(preferencesRequest), new VolleyHelper.SuccessListener() {

            @Override
            public void onSuccessTrue(Object object) {
                // The cast holds because the request was built with the Preference TypeToken.
                Preference preference = (Preference) object;
                Logger.info("[getPreferences][onSuccessTrue] RESPONSE: " + ApiUtils.toJson(preference));
                // Settings are copied into AccuracyConfig one to one, though several are renamed
                // on the way: sendWaitTime becomes uploadIntervalSec, logBufferSize becomes
                // rssiResetCount, normBufferSize becomes rssiWindowSize and beaconSignalTimeout
                // becomes idleTimeoutSec.
                ActionState.AccuracyConfig.logInterval = preference.logInterval;
                ActionState.AccuracyConfig.uploadIntervalSec = preference.sendWaitTime;
                ActionState.AccuracyConfig.rssiResetCount = preference.logBufferSize;
                ActionState.AccuracyConfig.rssiWindowSize = preference.normBufferSize;
                // The server sends this in seconds and the config keeps milliseconds: a
                // networkTimeout of 10 becomes 10000.
                ActionState.AccuracyConfig.networkTimeout = preference.networkTimeout * 1000;
                ActionState.AccuracyConfig.idleTimeoutSec = preference.beaconSignalTimeout;
                ActionState.AccuracyConfig.networkRetry = preference.networkRetry;

                // networkRetryInterval is copied with no unit change, unlike networkTimeout two
                // lines up.
                ActionState.AccuracyConfig.networkRetryInterval = preference.networkRetryInterval;
                // Days are turned into milliseconds: a serviceCallInterval of 1 gives 1 × 24 × 60
                // × 60 × 1000 = 86,400,000, and 0 gives 0.
                ActionState.AccuracyConfig.cacheExpiryMs = preference.serviceCallInterval * 24 * 60 * 60 * 1000;
                ActionState.AccuracyConfig.geofenceLimitSize = preference.geofenceLimitSize;
                ActionState.AccuracyConfig.wifiTimeout = preference.wifiTimeout;
                ActionState.AccuracyConfig.wifiWfExpiredDate = preference.wifiWFExpiredDate;

                // Fractional seconds become whole milliseconds, with the cast dropping any
                // remainder: 1.5 gives 1500 and 0.0015 gives 1.
                ActionState.AccuracyConfig.minUpdateIntervalMs = (long) (preference.beaconScanInterval * 1000.0);
                ActionState.AccuracyConfig.beaconIdleInterval = (long) (preference.beaconIdleInterval * 1000.0);
                ActionState.AccuracyConfig.distanceThreshold = preference.geofenceLimitDistance;
                ActionState.AccuracyConfig.maxDistanceMeters = preference.geofenceAccuracyDistance;
                ActionState.AccuracyConfig.geofenceAccuracyFlag = preference.geofenceAccuracyFlag;
                // The four active flags set after sendLogFlag are the same four that the 300510
                // handlers below force to false.
                ActionState.AccuracyConfig.sendLogFlag = preference.sendLogFlag;
                ActionState.AccuracyConfig.activeBeaconFlag = preference.activeBeaconFlag;
                ActionState.AccuracyConfig.activeGeofenceFlag = preference.activeGeofenceFlag;
                ActionState.AccuracyConfig.activeWifiFlag = preference.activeWifiFlag;
                ActionState.AccuracyConfig.activeUltraSonicFlag = preference.activeUltraSonicFlag;
                // A null manufacturerList keeps the geofence list already in the config; an empty
                // but non-null list still replaces it.
                if (preference.manufacturerList != null) {
                    ActionState.AccuracyConfig.geofences = preference.manufacturerList;
                }
                // A missing or empty SSID list falls back to ActionState's defaults instead of
                // leaving the previous list in place.
                if (preference.wifiMatchSsidList != null && preference.wifiMatchSsidList.size() > 0) {
                    ActionState.AccuracyConfig.wifiMatchSsids = preference.wifiMatchSsidList;
                } else {
                    ActionState.setDefaultWifiMatchSsids();
                }
                // The timestamp is read once and used for both the in-memory value and the stored
                // row, so the two stay equal.
                ActionState.lastUpdateTime = System.currentTimeMillis();
                // The preference is stored together with the current client key and SDK version,
                // next to the update time.
                ICMainService.dataManager.insertOrUpdatePreference(preference, ActionState.AppInfo.clientKey, ActionState.AppInfo.sdkVersion, ActionState.lastUpdateTime);
                // The support service is told only after the settings are applied and stored.
                ICMainService.sendSupportServicePreferenceInfo(preference);


            }

            @Override
            public void onSuccessFinish() {

            }

            @Override
            public void onSuccessFalse(Object object) {
                // A false result still arrives as a parsed Preference, and its errorType chooses
                // what happens next.
                Preference preference = (Preference) object;
                Log.e(TAG, "[getPreferences][onSuccessFalse] ERROR CODE : " + preference.errorType);
                // Error code 300510 starts the shutdown sequence repeated in the other listeners:
                // every active feature is turned off both in memory and in storage, and the main
                // service is told.
                if (preference.errorType == 300510) {
                    Preference tempPreference = new Preference();
                    // The shutdown works on the stored preference, not on the reply, so every
                    // other stored setting is kept as it was.
                    tempPreference = ICMainService.dataManager.getPreferenceInfo();
                    // lastUpdateTime is set back to the stored sdkOnCreateTime, and that value is
                    // written back with the preference below.
                    ActionState.lastUpdateTime = tempPreference.sdkOnCreateTime;
                    // A zero interval makes cacheExpiryMs zero as well, since 0 × 24 × 60 × 60 ×
                    // 1000 = 0.
                    tempPreference.serviceCallInterval = 0;
                    tempPreference.activeGeofenceFlag = false;
                    tempPreference.activeWifiFlag = false;
                    tempPreference.activeBeaconFlag = false;
                    tempPreference.activeUltraSonicFlag = false;
                    ActionState.AccuracyConfig.cacheExpiryMs = tempPreference.serviceCallInterval * 24 * 60 * 60 * 1000;
                    ActionState.AccuracyConfig.activeBeaconFlag = tempPreference.activeBeaconFlag;
                    ActionState.AccuracyConfig.activeGeofenceFlag = tempPreference.activeGeofenceFlag;
                    ActionState.AccuracyConfig.activeWifiFlag = tempPreference.activeWifiFlag;
                    ActionState.AccuracyConfig.activeUltraSonicFlag = tempPreference.activeUltraSonicFlag;
                    // Storing the changed copy keeps the features off when settings are later read
                    // back from storage.
                    ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.AppInfo.clientKey, ActionState.AppInfo.sdkVersion, ActionState.lastUpdateTime);
                    // Data is cleared, then scanning stops, then the workflow stops, and only
                    // after that is the main service notified.
                    MainMessenger.clearDataManager();
                    MainMessenger.stopScanning();
                    MainMessenger.stopWorkflow();
                    // Message 714102 carries the error code as a string, so for this branch the
                    // text is "300510".
                    Message message = Message.obtain(null, 714102, 0, 0);
                    message.obj = String.valueOf(preference.errorType);
                    try {
                        // A RemoteException is only logged; the shutdown above has already
                        // happened by then.
                        MainMessenger.messenger.send(message);
                    } catch (RemoteException e) {
                        Log.e(TAG, "[getPreferences][onSuccessFalse] RemoteException error " + e.getMessage());
                    }
                }
            }

            @Override
            public void onSuccessFalseNoWorkflow(Object object) {

            }

        }, new VolleyHelper.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                Log.e(TAG, "[getPreferences][onErrorResponse] : " + error.getMessage());
                // A transport failure only raises the preferenceRefreshNeeded flag (ask again); the current accuracy
                // settings stay as they are.
                ActionState.preferenceRefreshNeeded = true;
            }

        }));
    }

    /**
     * 워크플로우 정보 요청
     */
    public static void requestWorkFlowRule(BeaconInfo constractedBeaconInfo, TriggerType beaconDaemon) {
        // Beacon identity and app identity go into the params object, while type, apiKey and
        // sdkVersion go on the outer request.
        WorkflowRuleParams workflowRule = new WorkflowRuleParams();
        WorkflowRuleRequest workflowRuleRequest = new WorkflowRuleRequest();

        // uuid, major and minor of the beacon are each passed through encodeParam before sending.
        workflowRule.beaconUuid = ApiUtils.encodeParam(constractedBeaconInfo.uuid);
        workflowRule.major = ApiUtils.encodeParam(constractedBeaconInfo.major);
        workflowRule.minor = ApiUtils.encodeParam(constractedBeaconInfo.minor);
        workflowRule.uuid = ActionState.AppInfo.uuid;
        workflowRule.userId = ApiUtils.encodeParam(ActionState.AppInfo.memberId);
        workflowRule.appId = ApiUtils.encodeParam(ActionState.AppInfo.appId);
        workflowRule.deviceModel = Build.MODEL;
        workflowRuleRequest.params = workflowRule;

        workflowRuleRequest.type = ActionState.AppInfo.platform;
        workflowRuleRequest.apiKey = ActionState.AppInfo.clientKey;
        workflowRuleRequest.sdkVersion = ActionState.AppInfo.sdkVersion;
        Logger.info("[getWorkFlowRule] REQUEST: " + ApiUtils.toJson(workflowRuleRequest));

        VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
        // The reply is parsed as a WorkflowBundle, the same reply type used by the wifi, update
        // and location rule requests.
        volleyHelper.add(new HttpRequest<>(ActionState.AppInfo.serverUrl + "/beacon/mbl/getWFRule.do", new TypeToken<WorkflowBundle>() {
        }.getType(), ApiUtils.toJson(workflowRuleRequest), new VolleyHelper.SuccessListener() {

            @Override
            public void onSuccessTrue(Object object) {
                // The bundle is stored under the trigger type the caller passed in, so the same
                // call serves any trigger source.
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.info("[getWorkFlowRule][onSuccessTrue] RESPONSE: " + ApiUtils.toJson(workflowBundle));
                //저장
                ICMainService.dataManager.insertWorkflowInfo(workflowBundle, beaconDaemon);
            }

            @Override
            public void onSuccessFalse(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Log.e(TAG, "[getWorkFlowRule][onSuccessFalse] ERROR CODE : " + workflowBundle.errorType);
                // Same 300510 shutdown as in requestPreferences: stored flags off, cache expiry
                // zero, data cleared, scanning and workflow stopped, main service told.
                if (workflowBundle.errorType == 300510) {
                    Preference tempPreference = new Preference();
                    tempPreference = ICMainService.dataManager.getPreferenceInfo();
                    ActionState.lastUpdateTime = tempPreference.sdkOnCreateTime;
                    tempPreference.serviceCallInterval = 0;
                    tempPreference.activeGeofenceFlag = false;
                    tempPreference.activeWifiFlag = false;
                    tempPreference.activeBeaconFlag = false;
                    tempPreference.activeUltraSonicFlag = false;
                    ActionState.AccuracyConfig.cacheExpiryMs = tempPreference.serviceCallInterval * 24 * 60 * 60 * 1000;
                    ActionState.AccuracyConfig.activeBeaconFlag = tempPreference.activeBeaconFlag;
                    ActionState.AccuracyConfig.activeGeofenceFlag = tempPreference.activeGeofenceFlag;
                    ActionState.AccuracyConfig.activeWifiFlag = tempPreference.activeWifiFlag;
                    ActionState.AccuracyConfig.activeUltraSonicFlag = tempPreference.activeUltraSonicFlag;

                    ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.AppInfo.clientKey, ActionState.AppInfo.sdkVersion, ActionState.lastUpdateTime);
                    MainMessenger.clearDataManager();
                    MainMessenger.stopScanning();
                    MainMessenger.stopWorkflow();
                    Message message = Message.obtain(null, 714102, 0, 0);
                    message.obj = String.valueOf(workflowBundle.errorType);
                    try {
                        MainMessenger.messenger.send(message);
                    } catch (RemoteException e) {
                        Log.e(TAG, "[getWorkFlowRule][onSuccessFalse] RemoteException error " + e.getMessage());
                    }
                }
            }

            @Override
            public void onSuccessFinish() {
            }

            @Override
            public void onSuccessFalseNoWorkflow(Object object) {
                // A reply with no workflow stores nothing and is only logged, with the beacon's
                // uniqueId so the beacon can be traced.
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.debug(TAG, "[getWorkFlowRule][onSuccessFalseNoWorkflow] response: " + workflowBundle.errorType + " uniqueId: " + constractedBeaconInfo.uniqueId);
            }

        }, new VolleyHelper.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                // Transport errors are only logged here; no retry flag is raised, unlike in
                // requestPreferences.
                Logger.warning(TAG, "[getWorkFlowRule][onErrorResponse] error: " + error);
            }
        }));

    }

    /**
     * WIFI 워크플로우 정보 요청
     */
    public static void requestWorkflowWifiRule(WifiScanInfo wifiInfo, TriggerType zoneTypeWifi) {
        // The wifi rule request identifies the network by BSSID alone, together with the app
        // identity fields.
        WifiRuleParams wifiRule = new WifiRuleParams();
        WifiRuleRequest wifiRuleRequest = new WifiRuleRequest();

        // The BSSID is passed through encodeParam like the other user-supplied fields.
        wifiRule.bssid = ApiUtils.encodeParam(wifiInfo.bssid);

        wifiRule.uuid = ActionState.AppInfo.uuid;
        wifiRule.userId = ApiUtils.encodeParam(ActionState.AppInfo.memberId);
        wifiRule.appId = ApiUtils.encodeParam(ActionState.AppInfo.appId);
        wifiRule.deviceModel = Build.MODEL;
        wifiRuleRequest.params = wifiRule;

        wifiRuleRequest.type = ActionState.AppInfo.platform;
        wifiRuleRequest.apiKey = ActionState.AppInfo.clientKey;
        wifiRuleRequest.sdkVersion = ActionState.AppInfo.sdkVersion;
        Logger.info("[getWorkflowWifiRule] REQUEST: " + ApiUtils.toJson(wifiRuleRequest));
        VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
        // Posted to the wifi rule path; the reply type and listener layout match
        // requestWorkFlowRule.
        volleyHelper.add(new HttpRequest<>(ActionState.AppInfo.serverUrl + "/beacon/mbl/getWFWifiRule.do", new TypeToken<WorkflowBundle>() {
        }.getType(), ApiUtils.toJson(wifiRuleRequest), new VolleyHelper.SuccessListener() {

            @Override
            public void onSuccessTrue(Object object) {
                // The stored bundle is tagged with the caller's trigger type, as in the beacon
                // rule request.
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.info("[getWorkflowWifiRule][onSuccessTrue] RESPONSE: " + ApiUtils.toJson(workflowBundle));
                //저장
                ICMainService.dataManager.insertWorkflowInfo(workflowBundle, zoneTypeWifi);
            }

            @Override
            public void onSuccessFalse(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.warning(TAG, "[getWorkflowWifiRule][onSuccessFalse]: " + workflowBundle.errorType);
                // Same 300510 shutdown as in the other listeners.
                if (workflowBundle.errorType == 300510) {
                    Preference tempPreference = new Preference();
                    tempPreference = ICMainService.dataManager.getPreferenceInfo();
                    ActionState.lastUpdateTime = tempPreference.sdkOnCreateTime;
                    tempPreference.serviceCallInterval = 0;
                    tempPreference.activeGeofenceFlag = false;
                    tempPreference.activeWifiFlag = false;
                    tempPreference.activeBeaconFlag = false;
                    tempPreference.activeUltraSonicFlag = false;
                    ActionState.AccuracyConfig.cacheExpiryMs = tempPreference.serviceCallInterval * 24 * 60 * 60 * 1000;
                    ActionState.AccuracyConfig.activeBeaconFlag = tempPreference.activeBeaconFlag;
                    ActionState.AccuracyConfig.activeGeofenceFlag = tempPreference.activeGeofenceFlag;
                    ActionState.AccuracyConfig.activeWifiFlag = tempPreference.activeWifiFlag;
                    ActionState.AccuracyConfig.activeUltraSonicFlag = tempPreference.activeUltraSonicFlag;
                    ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.AppInfo.clientKey, ActionState.AppInfo.sdkVersion, ActionState.lastUpdateTime);
                    MainMessenger.clearDataManager();
                    MainMessenger.stopScanning();
                    MainMessenger.stopWorkflow();
                    Message message = Message.obtain(null, 714102, 0, 0);
                    message.obj = String.valueOf(workflowBundle.errorType);
                    try {
                        MainMessenger.messenger.send(message);
                    } catch (RemoteException e) {
                        Log.e(TAG, "[getWorkflowWifiRule][onSuccessFalse] RemoteException error " + e.getMessage());
                    }
                }
            }

            @Override
            public void onSuccessFinish() {
            }

            @Override
            public void onSuccessFalseNoWorkflow(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                // A no-workflow reply is logged only; nothing is stored or cleared.
                Logger.warning(TAG, "[getWorkflowWifiRule][onSuccessFalseNoWorkflow]: " + workflowBundle.errorType);
            }

        }, new VolleyHelper.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                // Errors are logged only, with no state change.
                Logger.warning(TAG, "[getWorkflowWifiRule][onErrorResponse] : " + error.getMessage());
            }
        }));
    }


    /**
     * traceLog 요청
     */
    public static void sendTraceLog(ArrayList<BeaconLog> arrayList_beaconLog, ArrayList<GeofenceLog> arrayList_geofenceLog, ArrayList<WifiLog> arrayList_wifiLog) {
        // size() is called on all three lists here, so none of them may be null.
        Logger.info("[setLoglist] beaconLogList.size = %s,    GeofenceLogList = %s,   wifiLogList = %s ", arrayList_beaconLog.size(), arrayList_geofenceLog.size(), arrayList_wifiLog.size());


        // The trace log request carries device, app and network details next to the three log
        // lists.
        TraceLogRequest traceLogRequest = new TraceLogRequest();
        traceLogRequest.deviceType = ActionState.AppInfo.platform;
        traceLogRequest.osVersion = Build.VERSION.RELEASE;
        traceLogRequest.appName = ApiUtils.encodeParam(ActionState.AppInfo.appName);

        // Network info is read when the request is built, not when the logs were recorded.
        traceLogRequest.networkInfo = ApiUtils.getNetworkInfo();

        traceLogRequest.uuid = ActionState.AppInfo.uuid;
        // The caller's lists are attached as they are and turned into JSON when the request body
        // is built below.
        traceLogRequest.beaconLogs = arrayList_beaconLog;
        traceLogRequest.geofenceLogs = arrayList_geofenceLog;
        traceLogRequest.wifiLogs = arrayList_wifiLog;


        traceLogRequest.userId = ApiUtils.encodeParam(ActionState.AppInfo.memberId);
        traceLogRequest.sdkVersion = ActionState.AppInfo.sdkVersion;
        traceLogRequest.deviceModel = Build.MODEL;
        traceLogRequest.appType = ActionState.AppInfo.appType;
        traceLogRequest.appId = ApiUtils.encodeParam(ActionState.AppInfo.appId);
        traceLogRequest.apiKey = ActionState.AppInfo.clientKey;
        // The wifi MAC address is added only in offline mode; otherwise the field is left unset.
        if (ActionState.AccuracyConfig.offlineMode) {
            traceLogRequest.wifiMac = ApiUtils.getWifiMac(ICMainService.appContext);
        }
        // accountId is taken from the running executor when it holds a non-empty value, then from
        // the top stored workflow account, and as a last resort is an empty string.
        if (WorkflowExecutor.accountId != null && WorkflowExecutor.accountId.length() > 0) {
            traceLogRequest.accountId = WorkflowExecutor.accountId;
        } else {
            Workflow workflow = ICMainService.dataManager.getTopWorkflowAccount();
            if (workflow != null) {
                traceLogRequest.accountId = workflow.accountId;
                Logger.info("[traceLog] 로그 서버 work.accountId 요청");
            } else {
                // With neither source available the field is set to an empty string instead of
                // being left unset.
                traceLogRequest.accountId = "";
                Logger.info("[traceLog] 로그 서버 work.accountId null 요청");
            }
        }
        Logger.info("[traceLog] REQUEST: " + ApiUtils.toJson(traceLogRequest));

        VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
        // Only a BaseResponse is expected, because the reply carries no data beyond its result.
        volleyHelper.add(new HttpRequest<>(ActionState.AppInfo.serverUrl + "/beacon/mbl/traceLog.do", new TypeToken<BaseResponse>() {
        }.getType(), ApiUtils.toJson(traceLogRequest), new VolleyHelper.SuccessListener() {

            @Override
            public void onSuccessTrue(Object object) {
                // On success the reply is only logged; clearing the tables happens in
                // onSuccessFinish.
                BaseResponse logResponse = (BaseResponse) object;
                Logger.info("[traceLog][onSuccessTrue] RESPONSE: log response: " + logResponse);
            }

            @Override
            public void onSuccessFinish() {
                // All three log tables are emptied together, so a log row is never uploaded twice.
                ICMainService.dataManager.clearBeaconLogTable();// 기존의 전달 받은 데이터 삭제
                ICMainService.dataManager.clearGeofenceLogTable();
                ICMainService.dataManager.clearWifiLogTable();
            }

            @Override
            public void onSuccessFalse(Object object) {
                BaseResponse baseResponse = (BaseResponse) object;
                Log.e(TAG, "[traceLog][onSuccessFalse] ERROR CODE : " + baseResponse.errorType);
                // Same 300510 shutdown as in the other listeners.
                if (baseResponse.errorType == 300510) {
                    Preference tempPreference = new Preference();
                    tempPreference = ICMainService.dataManager.getPreferenceInfo();
                    ActionState.lastUpdateTime = tempPreference.sdkOnCreateTime;
                    tempPreference.serviceCallInterval = 0;
                    tempPreference.activeGeofenceFlag = false;
                    tempPreference.activeWifiFlag = false;
                    tempPreference.activeBeaconFlag = false;
                    tempPreference.activeUltraSonicFlag = false;
                    ActionState.AccuracyConfig.cacheExpiryMs = tempPreference.serviceCallInterval * 24 * 60 * 60 * 1000;
                    ActionState.AccuracyConfig.activeBeaconFlag = tempPreference.activeBeaconFlag;
                    ActionState.AccuracyConfig.activeGeofenceFlag = tempPreference.activeGeofenceFlag;
                    ActionState.AccuracyConfig.activeWifiFlag = tempPreference.activeWifiFlag;
                    ActionState.AccuracyConfig.activeUltraSonicFlag = tempPreference.activeUltraSonicFlag;
                    ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.AppInfo.clientKey, ActionState.AppInfo.sdkVersion, ActionState.lastUpdateTime);
                    MainMessenger.clearDataManager();
                    MainMessenger.stopScanning();
                    MainMessenger.stopWorkflow();
                    Message message = Message.obtain(null, 714102, 0, 0);
                    message.obj = String.valueOf(baseResponse.errorType);
                    try {
                        MainMessenger.messenger.send(message);
                    } catch (RemoteException e) {
                        Log.e(TAG, "[traceLog][onSuccessFalse] RemoteException error " + e.getMessage());
                    }
                }
            }

            @Override
            public void onSuccessFalseNoWorkflow(Object object) {
            }

        }, new VolleyHelper.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                Log.e(TAG, "[traceLog][onErrorResponse] error: " + error.getMessage());

                // The error path clears the same tables, so a failed upload drops the batch
                // instead of keeping it for the next send.
                ICMainService.dataManager.clearBeaconLogTable();// 기존의 전달 받은 데이터 삭제
                ICMainService.dataManager.clearGeofenceLogTable();
                ICMainService.dataManager.clearWifiLogTable();
            }

        }));
    }


    /**
     * 태스크 정보 요청
     *
     * @return true -> 요청 / false - 요청 실패
     */
    public static boolean requestTask(final Workflow mBeaconInfo, final String wfId, String nextTaskId, String exitTaskId, boolean sendExit) {
        // Returns whether a request was queued, not whether it succeeded; the reply is handled
        // later by the listeners and reported to the main service.
        Logger.info("[getTask] wf_id : " + wfId + " 서버로 task요청 시도");
        Logger.info("[getTask] nextTaskId : " + nextTaskId + " exitTaskId: " + exitTaskId);
        // Any running action timer is cancelled first, so the previous task's timeout cannot fire
        // while this request is pending, even if no request ends up being sent.
        if (WorkflowRunner.timeoutTimer != null) {
            WorkflowRunner.timeoutTimer.cancel();
        }
        // With sendExit set, the exit task replaces the next task: for nextTaskId "t2", exitTaskId
        // "t9" and sendExit true, "t9" is requested.
        if (sendExit) {
            nextTaskId = exitTaskId;
        }
        // A null or empty task id sends nothing and returns false; sendExit with an empty
        // exitTaskId also ends here.
        if (nextTaskId != null && nextTaskId.length() != 0) {
            final TaskRequest taskRequest = new TaskRequest();
            taskRequest.apiKey = ActionState.AppInfo.clientKey;
            taskRequest.uuid = ActionState.AppInfo.uuid;
            taskRequest.userId = ApiUtils.encodeParam(ActionState.AppInfo.memberId);
            taskRequest.appId = ApiUtils.encodeParam(ActionState.AppInfo.appId);
            taskRequest.deviceModel = Build.MODEL;
            // rssi, beacon uuid, major and minor come from the Workflow object and are sent
            // without encoding; only workflowId goes through encodeParam.
            taskRequest.rssi = mBeaconInfo.rssi;
            taskRequest.beaconUuid = mBeaconInfo.uuid;
            taskRequest.major = mBeaconInfo.major;
            taskRequest.minor = mBeaconInfo.minor;
            taskRequest.workflowId = ApiUtils.encodeParam(mBeaconInfo.workflowId);

            taskRequest.taskId = nextTaskId;
            Logger.info("[getTask] REQUEST: " + ApiUtils.toJson(taskRequest));

            VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
            // The reply is parsed as a TaskResponse.
            volleyHelper.add(new HttpRequest<>(ActionState.AppInfo.serverUrl + "/beacon/mbl/getTask.do", new TypeToken<TaskResponse>() {
            }.getType(), ApiUtils.toJson(taskRequest), new VolleyHelper.SuccessListener() {

                @Override
                public void onSuccessTrue(Object object) {
                    final TaskResponse tasks = (TaskResponse) object;
                    Logger.info("[getTask][onSuccessTrue] RESPONSE: " + ApiUtils.toJson(tasks));
                    Logger.info("[getTask][onSuccessTrue] Work - wf_id : " + wfId + " 서버로 task요청 수행 성공");
                    try {
                        // The dispatch waits for delaySeconds on the thread running this callback:
                        // 3 gives a 3000 ms sleep. If the sleep is interrupted, the interruption
                        // is logged and processing goes on at once.
                        Thread.sleep(tasks.delaySeconds * 1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "[getTask][onSuccessTrue] InterruptedException: " + e.getMessage());
                    }
                    // changeUrl runs only when a link exists.
                    if (tasks.linkUrl != null) {
                        tasks.linkUrl = ApiUtils.changeUrl(tasks.linkUrl);
                    }
                    // FEEDBACK and COUPON tasks get a second URL rewrite on top of the general one
                    // above, so for these types the URL goes through changeUrl and then
                    // buildRequestUrl.
                    if (tasks.campaignType == ActionType.FEEDBACK || tasks.campaignType == ActionType.COUPON) {
                        tasks.linkUrl = ApiUtils.buildRequestUrl(tasks.linkUrl);
                    }
                    // The intersection list is fetched only to log each matched beacon; it does
                    // not change what is sent.
                    ArrayList<BeaconInfo> list = ICMainService.dataManager.getBeaconIntersectionList(wfId);
                    Logger.info("[getTask][onSuccessTrue] list.size: " + list.size() + " workflowId: " + wfId);
                    for (BeaconInfo beaconInfo : list) {
                        Logger.info("[getTask][onSuccessTrue] 실행된 workflow : " + wfId + " major : " + beaconInfo.major + " minor : " + beaconInfo.minor + " rssi : " + mBeaconInfo.rssi + " status = " + beaconInfo.status);
                    }
                    // Message 711451 hands the task to the main service, wrapped in a TaskMessage.
                    Message message = Message.obtain(null, 711451, 0, 0);
                    // workflowId is set from wfId before both the message and the timer copy are
                    // built, so both carry it.
                    tasks.workflowId = wfId;
                    Logger.info("[getTask][onSuccessTrue] NextTaskId: " + tasks.nextTaskId + " ExitTaskId: " + tasks.exitTaskId);
                    Logger.info("[getTask][onSuccessTrue] response.getTaskUrl: " + ApiUtils.toJson(tasks.linkUrl));
                    message.obj = new TaskMessage(tasks);
                    try {
                        // A RemoteException is only logged, and the timeout timer below is still
                        // set up.
                        MainMessenger.messenger.send(message);
                    } catch (RemoteException e) {
                        Log.e(TAG, "[getTask][onSuccessTrue] RemoteException: " + e.getMessage());
                    }
                    // The timeout timer gets its own field-by-field copy, marked as copied,
                    // instead of the object already handed to the main service in message. A
                    // field added to TaskResponse must be added here too or the timer will not
                    // carry it.
                    final TaskResponse backupTaskResponse = new TaskResponse();
                    backupTaskResponse.errorType = tasks.errorType;
                    backupTaskResponse.exitTaskId = tasks.exitTaskId;
                    backupTaskResponse.retryCount = tasks.retryCount;
                    backupTaskResponse.message = tasks.message;
                    backupTaskResponse.nextTaskId = tasks.nextTaskId;
                    backupTaskResponse.taskName = tasks.taskName;
                    backupTaskResponse.taskData = tasks.taskData;
                    backupTaskResponse.taskId = tasks.taskId;
                    backupTaskResponse.taskParam = tasks.taskParam;
                    backupTaskResponse.campaignType = tasks.campaignType;
                    backupTaskResponse.linkUrl = tasks.linkUrl;
                    // The timer's copy is marked silent, unlike the response sent to the main
                    // service.
                    backupTaskResponse.silent = true;
                    backupTaskResponse.timeoutSeconds = tasks.timeoutSeconds;
                    backupTaskResponse.workflowResult = tasks.workflowResult;
                    backupTaskResponse.delaySeconds = tasks.delaySeconds;
                    backupTaskResponse.workflowId = tasks.workflowId;
                    // A timeoutSeconds of 15 starts a 15000 ms timer; 0 or a negative value starts
                    // none, and since any earlier timer was cancelled at the start, no timer is
                    // left running.
                    if (tasks.timeoutSeconds > 0) {
                        Logger.info("[getTask][onSuccessTrue] set timeOutTimer : time=" + tasks.timeoutSeconds);
                        WorkflowRunner.timeoutTimer = new WorkflowRunner.TimeoutTimer(backupTaskResponse.timeoutSeconds * 1000, backupTaskResponse); //액션 타임아웃을 위한 timer
                        WorkflowRunner.timeoutTimer.start();
                    }
                }

                @Override
                public void onSuccessFinish() {

                }

                @Override
                public void onSuccessFalse(Object object) {
                    // A false result releases the runner waiting on WorkflowRunner.executor, then
                    // handles error code 300510.
                    TaskResponse taskResponse = (TaskResponse) object;
                    Logger.warning(TAG, "[getTask][onSuccessFalse] response.getErrorType: " + ((TaskResponse) object).errorType);
                    // Clearing the start and exit task ids stops the runner from going on to
                    // another task; notify is called inside the synchronized block because
                    // Object.notify requires holding the executor's monitor, and waiting is
                    // cleared under the same lock.
                    if (WorkflowRunner.executor.currentWork != null) {
                        WorkflowRunner.executor.currentWork.startTaskId = null;
                        WorkflowRunner.executor.currentWork.exitTaskId = null;
                        synchronized (WorkflowRunner.executor) {
                            WorkflowRunner.executor.notify();
                            WorkflowRunner.executor.currentWork.waiting = false;
                        }
                    }
                    // Same 300510 shutdown as in the other listeners, run after the runner has
                    // been released.
                    if (taskResponse.errorType == 300510) {
                        Preference tempPreference = new Preference();
                        tempPreference = ICMainService.dataManager.getPreferenceInfo();
                        ActionState.lastUpdateTime = tempPreference.sdkOnCreateTime;
                        tempPreference.serviceCallInterval = 0;
                        tempPreference.activeGeofenceFlag = false;
                        tempPreference.activeWifiFlag = false;
                        tempPreference.activeBeaconFlag = false;
                        tempPreference.activeUltraSonicFlag = false;
                        ActionState.AccuracyConfig.cacheExpiryMs = tempPreference.serviceCallInterval * 24 * 60 * 60 * 1000;
                        ActionState.AccuracyConfig.activeBeaconFlag = tempPreference.activeBeaconFlag;
                        ActionState.AccuracyConfig.activeGeofenceFlag = tempPreference.activeGeofenceFlag;
                        ActionState.AccuracyConfig.activeWifiFlag = tempPreference.activeWifiFlag;
                        ActionState.AccuracyConfig.activeUltraSonicFlag = tempPreference.activeUltraSonicFlag;
                        ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.AppInfo.clientKey, ActionState.AppInfo.sdkVersion, ActionState.lastUpdateTime);
                        MainMessenger.clearDataManager();
                        MainMessenger.stopScanning();
                        MainMessenger.stopWorkflow();
                        Message message = Message.obtain(null, 714102, 0, 0);
                        message.obj = String.valueOf(taskResponse.errorType);
                        try {
                            MainMessenger.messenger.send(message);
                        } catch (RemoteException e) {
                            Log.e(TAG, "[getTask][onSuccessFalse] RemoteException error " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onSuccessFalseNoWorkflow(Object object) {
                    // The error code is logged before delegating to onSuccessFalse.
                    Logger.info("[getTask][onSuccessFalseNoWorkflow] response.getErrorType: " + ((TaskResponse) object).errorType);
                    // The waiting runner is released as on any other false result.
                    onSuccessFalse(object);
                }

            }, new VolleyHelper.ErrorListener() {

                @Override
                public void onErrorResponse(RequestError error) {
                    // The log line names the workflow id and the error for the failed request.
                    Logger.warning(TAG, "[getTask][onErrorResponse] wf_id : " + wfId + " 서버로 task요청 수행 : 수신 실패 : " + error);
                    // Transport errors release the waiting runner the same way as a false result,
                    // so a failed request cannot leave it blocked.
                    if (WorkflowRunner.executor.currentWork != null) {
                        WorkflowRunner.executor.currentWork.startTaskId = null;
                        WorkflowRunner.executor.currentWork.exitTaskId = null;
                        synchronized (WorkflowRunner.executor) {
                            WorkflowRunner.executor.notify();
                            WorkflowRunner.executor.currentWork.waiting = false;
                        }
                    }

                    //메인서비스에 에러 상태 전달.
                    Message message = Message.obtain(null, 711454, 0, 0);
                    message.obj = error.getMessage();
                    try {
                        MainMessenger.messenger.send(message);
                    } catch (RemoteException e) {
                        Log.e(TAG, "[getTask][onErrorResponse] RemoteException: " + e.getMessage());
                    }

                }

            }));
            // True only means the request was handed to the queue.
            return true;

        } else {
            // No task id: the request is skipped and the caller is told by the false return.
            Logger.info("[getTask] - wf_id : " + wfId + " 서버로 task요청 시도 - taskId가 없기 때문에 요청 중단");
            return false;
        }
    }


    /**
     * Asks the server for the current rule of one workflow, then updates its stored rule and its
     * status; the trigger type picks whether and how the bundle is stored, and every failure path
     * below marks the workflow FINISH.
     */
    public static void requestUpdateWorkFlowRule(final String workflowId, final TriggerType triggerType) {

        // Unlike requestWorkFlowRule, no beacon fields are sent; the workflow id goes on the outer
        // request.
        WorkflowRuleParams workflowRule = new WorkflowRuleParams();
        WorkflowRuleRequest workflowRuleRequest = new WorkflowRuleRequest();
        workflowRule.uuid = ActionState.AppInfo.uuid;
        workflowRule.userId = ApiUtils.encodeParam(ActionState.AppInfo.memberId);
        workflowRule.appId = ApiUtils.encodeParam(ActionState.AppInfo.appId);
        workflowRule.deviceModel = Build.MODEL;
        workflowRuleRequest.params = workflowRule;
        workflowRuleRequest.workflowId = workflowId;
        workflowRuleRequest.type = ActionState.AppInfo.platform;
        workflowRuleRequest.apiKey = ActionState.AppInfo.clientKey;
        workflowRuleRequest.sdkVersion = ActionState.AppInfo.sdkVersion;
        Logger.info("[getUpdateWorkFlowRule] REQUEST: " + ApiUtils.toJson(workflowRuleRequest));

        VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
        // The reply is parsed as a WorkflowBundle like the other rule requests.
        volleyHelper.add(new HttpRequest<>(ActionState.AppInfo.serverUrl + "/beacon/mbl/getUpdateWFRule.do", new TypeToken<WorkflowBundle>() {
        }.getType(), ApiUtils.toJson(workflowRuleRequest), new VolleyHelper.SuccessListener() {

            @Override
            public void onSuccessTrue(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.info("[getUpdateWorkFlowRule][onSuccessTrue] RESPONSE: " + ApiUtils.toJson(workflowBundle));
                //저장
                if (triggerType == null) {
                    if (WorkflowRunner.changeReadyWorkflowState(workflowId)) {
                        return;
                    }
                    ICMainService.dataManager.insertWorkflowInfo(workflowBundle, TriggerType.BEACON);
                } else if (WorkflowRunner.changeReadyWorkflowState(workflowId)) {
                    ICMainService.dataManager.updateWorkflowStatus(workflowId, WorkflowStatus.FINISH);
                    return;
                } else if (!triggerType.equals(TriggerType.GEOFENCE)) {
                    ICMainService.dataManager.insertWorkflowInfo(workflowBundle, triggerType);
                }
                // Reached from both the null and the non-null trigger branches once no early
                // return happened.
                ICMainService.dataManager.updateWorkflowStatus(workflowId, WorkflowStatus.READY);
            }

            @Override
            public void onSuccessFinish() {
            }

            @Override
            public void onSuccessFalse(Object object) {
                // The whole false-result handling holds the executor's lock, so it does not run
                // alongside other blocks that synchronize on the executor.
                synchronized (WorkflowRunner.executor) {
                    WorkflowBundle workflowBundle = (WorkflowBundle) object;
                    Logger.warning(TAG, "[getUpdateWorkFlowRule][onSuccessFalse] response.getErrorType(): " + workflowBundle.errorType);
                    // Every false result marks the workflow FINISH, whatever the error code.
                    ICMainService.dataManager.updateWorkflowStatus(workflowId, WorkflowStatus.FINISH);
                    Logger.warning(TAG, "[getUpdateWorkFlowRule][onSuccessFalse] workflowId: " + workflowId + "   workflowStatus: " + WorkflowStatus.FINISH);
                    // Same 300510 shutdown as in the other listeners, run after the workflow is
                    // marked FINISH.
                    if (workflowBundle.errorType == 300510) {
                        Preference tempPreference = new Preference();
                        tempPreference = ICMainService.dataManager.getPreferenceInfo();
                        ActionState.lastUpdateTime = tempPreference.sdkOnCreateTime;
                        tempPreference.serviceCallInterval = 0;
                        tempPreference.activeGeofenceFlag = false;
                        tempPreference.activeWifiFlag = false;
                        tempPreference.activeBeaconFlag = false;
                        tempPreference.activeUltraSonicFlag = false;
                        ActionState.AccuracyConfig.cacheExpiryMs = tempPreference.serviceCallInterval * 24 * 60 * 60 * 1000;
                        ActionState.AccuracyConfig.activeBeaconFlag = tempPreference.activeBeaconFlag;
                        ActionState.AccuracyConfig.activeGeofenceFlag = tempPreference.activeGeofenceFlag;
                        ActionState.AccuracyConfig.activeWifiFlag = tempPreference.activeWifiFlag;
                        ActionState.AccuracyConfig.activeUltraSonicFlag = tempPreference.activeUltraSonicFlag;
                        ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.AppInfo.clientKey, ActionState.AppInfo.sdkVersion, ActionState.lastUpdateTime);
                        MainMessenger.clearDataManager();
                        MainMessenger.stopScanning();
                        MainMessenger.stopWorkflow();
                        Message message = Message.obtain(null, 714102, 0, 0);
                        message.obj = String.valueOf(workflowBundle.errorType);
                        try {
                            MainMessenger.messenger.send(message);
                        } catch (RemoteException e) {
                            Log.e(TAG, "[getWorkflowLocationRule][onSuccessFalse] RemoteException error " + e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onSuccessFalseNoWorkflow(Object object) {
                synchronized (WorkflowRunner.executor) {
                    WorkflowBundle workflowBundle = (WorkflowBundle) object;
                    Logger.warning(TAG, "[getUpdateWorkFlowRule][onSuccessFalseNoWorkflow] response.getErrorType(): " + workflowBundle.errorType);
                    // Only error code 300500 marks the workflow FINISH here; other codes are
                    // logged and change nothing.
                    if (workflowBundle.errorType == 300500) {
                        ICMainService.dataManager.updateWorkflowStatus(workflowId, WorkflowStatus.FINISH);
                        Logger.warning(TAG, "[getUpdateWorkFlowRule][onSuccessFalseNoWorkflow] workflowId: " + workflowId + "   workflowStatus: " + WorkflowStatus.FINISH);
                    }
                }
            }

        }, new VolleyHelper.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                Logger.warning(TAG, "[getUpdateWorkFlowRule][onErrorResponse] error: " + error);
                // A transport error also marks the workflow FINISH, so it is not left in its
                // earlier status.
                ICMainService.dataManager.updateWorkflowStatus(workflowId, WorkflowStatus.FINISH);
                Logger.warning(TAG, "[getUpdateWorkFlowRule][onErrorResponse] workflowId: " + workflowId + "   workflowStatus: " + WorkflowStatus.FINISH);
            }
        }));
    }

    /**
     * 워크플로우 GEOFENCE 정보 요청
     */
    public static void requestWorkflowLocationRule(final Location location) {
        // The location rule request sends the device's latitude and longitude with the app
        // identity fields.
        LocationRuleParams locationRuleParams = new LocationRuleParams();
        LocationRuleRequest locationRuleRequest = new LocationRuleRequest();

        // Coordinates are sent as the raw doubles from Location, without encoding.
        locationRuleParams.latitude = location.getLatitude();
        locationRuleParams.longitude = location.getLongitude();

        locationRuleParams.uuid = ActionState.AppInfo.uuid;
        locationRuleParams.userId = ApiUtils.encodeParam(ActionState.AppInfo.memberId);
        locationRuleParams.appId = ApiUtils.encodeParam(ActionState.AppInfo.appId);
        locationRuleParams.deviceModel = Build.MODEL;
        locationRuleRequest.params = locationRuleParams;
        locationRuleRequest.type = ActionState.AppInfo.platform;
        locationRuleRequest.apiKey = ActionState.AppInfo.clientKey;
        locationRuleRequest.sdkVersion = ActionState.AppInfo.sdkVersion;
        Logger.info("[getWorkflowLocationRule] REQUEST: " + ApiUtils.toJson(locationRuleRequest));
        VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
        volleyHelper.add(new HttpRequest<>(ActionState.AppInfo.serverUrl + "/beacon/mbl/getWFLocationRule.do", new TypeToken<WorkflowBundle>() {
        }.getType(), ApiUtils.toJson(locationRuleRequest), new VolleyHelper.SuccessListener() {

            @Override
            public void onSuccessTrue(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.info("[getWorkflowLocationRule][onSuccessTrue] RESPONSE: " + ApiUtils.toJson(workflowBundle));
                // Location rules are inserted or updated by a method of their own, not by
                // insertWorkflowInfo.
                ICMainService.dataManager.insertOrUpdateWorkflowInfoLocation(workflowBundle);

                // A success clears the point remembered from an earlier no-workflow reply.
                if (ICWorkflowService.workflowRequestLocation != null) {
                    synchronized (ICWorkflowService.workflowRequestLocation) {
                        ICWorkflowService.workflowRequestLocation = null;
                    }
                }
                // The point of this request is kept as the place where geofence rules were last
                // fetched.
                ICWorkflowService.workflowGeofenceLocation = location;
                Logger.info("[getWorkflowLocationRule][onSuccessTrue] lastWorkflowRequestLocationPoint: " + ICWorkflowService.workflowGeofenceLocation.getLatitude() + ", " + ICWorkflowService.workflowGeofenceLocation.getLongitude());
            }

            @Override
            public void onSuccessFinish() {
                Logger.info("[getWorkflowLocationRule][onSuccessFinish]");
                // The started flag is cleared on finish so a new geofence workflow request can
                // begin.
                ICWorkflowService.geofenceWorkflowStarted = false;
            }

            @Override
            public void onSuccessFalse(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.warning(TAG, "[getWorkflowLocationRule][onSuccessFalse] error: " + workflowBundle.errorType);
                // Same 300510 shutdown as in the other listeners.
                if (workflowBundle.errorType == 300510) {
                    Preference tempPreference = new Preference();
                    tempPreference = ICMainService.dataManager.getPreferenceInfo();
                    ActionState.lastUpdateTime = tempPreference.sdkOnCreateTime;
                    tempPreference.serviceCallInterval = 0;
                    tempPreference.activeGeofenceFlag = false;
                    tempPreference.activeWifiFlag = false;
                    tempPreference.activeBeaconFlag = false;
                    tempPreference.activeUltraSonicFlag = false;
                    ActionState.AccuracyConfig.cacheExpiryMs = tempPreference.serviceCallInterval * 24 * 60 * 60 * 1000;
                    ActionState.AccuracyConfig.activeBeaconFlag = tempPreference.activeBeaconFlag;
                    ActionState.AccuracyConfig.activeGeofenceFlag = tempPreference.activeGeofenceFlag;
                    ActionState.AccuracyConfig.activeWifiFlag = tempPreference.activeWifiFlag;
                    ActionState.AccuracyConfig.activeUltraSonicFlag = tempPreference.activeUltraSonicFlag;
                    ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.AppInfo.clientKey, ActionState.AppInfo.sdkVersion, ActionState.lastUpdateTime);
                    MainMessenger.clearDataManager();
                    MainMessenger.stopScanning();
                    MainMessenger.stopWorkflow();
                    Message message = Message.obtain(null, 714102, 0, 0);
                    message.obj = String.valueOf(workflowBundle.errorType);
                    try {
                        MainMessenger.messenger.send(message);
                    } catch (RemoteException e) {
                        Log.e(TAG, "[getWorkflowLocationRule][onSuccessFalse] RemoteException error " + e.getMessage());
                    }
                } else {
                    // Any other false result forgets both remembered points, so the next request
                    // starts with neither.
                    if (ICWorkflowService.workflowRequestLocation != null) {
                        synchronized (ICWorkflowService.workflowRequestLocation) {
                            ICWorkflowService.workflowRequestLocation = null;
                        }
                    }
                    if (ICWorkflowService.workflowGeofenceLocation != null) {
                        synchronized (ICWorkflowService.workflowGeofenceLocation) {
                            ICWorkflowService.workflowGeofenceLocation = null;
                        }
                    }
                }
            }

            @Override
            public void onSuccessFalseNoWorkflow(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.info("[getWorkflowLocationRule][onSuccessFalseNoWorkflow] error: " + workflowBundle.errorType);
                //서버에서 워크플로우가 없다고 하면, 디비삭제
                ICMainService.dataManager.clearGeofenceTable();
                if (ICWorkflowService.workflowGeofenceLocation != null) {
                    synchronized (ICWorkflowService.workflowGeofenceLocation) {
                        ICWorkflowService.workflowGeofenceLocation = null;
                    }
                }
                // The point where no workflow was found is remembered, and the point of the last
                // successful fetch is dropped.
                ICWorkflowService.workflowRequestLocation = location;
                Logger.info("[getWorkflowLocationRule][onSuccessFalseNoWorkflow] mIsNoWorkflowLocationPoint: " + ICWorkflowService.workflowRequestLocation.getLatitude() + ", " + ICWorkflowService.workflowRequestLocation.getLongitude());
            }

        }, new VolleyHelper.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                Logger.info("[getWorkflowLocationRule][onErrorResponse] error: " + error.getMessage());
                // A transport error forgets both remembered points as well.
                if (ICWorkflowService.workflowRequestLocation != null) {
                    synchronized (ICWorkflowService.workflowRequestLocation) {
                        ICWorkflowService.workflowRequestLocation = null;
                    }
                }
                if (ICWorkflowService.workflowGeofenceLocation != null) {
                    synchronized (ICWorkflowService.workflowGeofenceLocation) {
                        ICWorkflowService.workflowGeofenceLocation = null;
                    }
                }
                // The started flag is also cleared on error, so a failed request does not block
                // the next one.
                ICWorkflowService.geofenceWorkflowStarted = false;
            }

        }));
    }
}
