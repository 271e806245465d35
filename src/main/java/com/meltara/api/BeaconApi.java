package com.meltara.api;

import android.location.Location;
import android.os.Build;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.meltara.core.config.ActionState;
import com.meltara.core.log.Logger;
import com.meltara.core.model.ActionType;
import com.meltara.core.model.BaseResponse;
import com.meltara.core.model.BeaconInfo;
import com.meltara.core.model.BeaconLog;
import com.meltara.core.model.GeofenceLog;
import com.meltara.core.model.LocationRuleParams;
import com.meltara.core.model.LocationRuleRequest;
import com.meltara.core.model.Preference;
import com.meltara.core.model.PreferencesRequest;
import com.meltara.core.model.TaskMessage;
import com.meltara.core.model.TaskRequest;
import com.meltara.core.model.TaskResponse;
import com.meltara.core.model.TraceLogRequest;
import com.meltara.core.model.TriggerType;
import com.meltara.core.model.WifiInfo2;
import com.meltara.core.model.WifiLog;
import com.meltara.core.model.WifiRuleParams;
import com.meltara.core.model.WifiRuleRequest;
import com.meltara.core.model.Workflow;
import com.meltara.core.model.WorkflowBundle;
import com.meltara.core.model.WorkflowRuleParams;
import com.meltara.core.model.WorkflowRuleRequest;
import com.meltara.core.model.WorkflowStatus;
import com.meltara.core.network.HttpRequest;
import com.meltara.core.network.RequestError;
import com.meltara.core.network.RequestQueueHolder;
import com.meltara.core.network.VolleyHelper;
import com.meltara.core.util.ApiUtils;
import com.meltara.icignalmain.ICMainService;
import com.meltara.icignalmain.MainMessenger;
import com.meltara.workflow.ICWorkflowService;
import com.meltara.workflow.WorkflowExecutor;
import com.meltara.workflow.WorkflowRunner;

import java.util.ArrayList;

public class BeaconApi {
    private static final String TAG = "a";

    /**
     * 예외상황 정책 요청
     */
    public static void requestPreferences() {
        PreferencesRequest preferencesRequest = new PreferencesRequest();
        // An empty API key is only logged; the request is still sent with that key.
        if (ActionState.Config.apiKey.equals("")) {
            Log.e(TAG, "[getPreferences] ApiKey: " + ActionState.Config.apiKey);
        }
        preferencesRequest.setUuid(ActionState.Config.uuid);
        preferencesRequest.setUserId(ApiUtils.encodeParam(ActionState.Config.userId));
        preferencesRequest.setAppId(ApiUtils.encodeParam(ActionState.Config.appId));
        preferencesRequest.setApiKey(ActionState.Config.apiKey);
        preferencesRequest.setDeviceModel(Build.MODEL);
        preferencesRequest.setSdkVersion(ActionState.Config.sdkVersion);
        Logger.info("[getPreferences] REQUEST: " + ApiUtils.toJson(preferencesRequest));

        VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
        volleyHelper.add(new HttpRequest<>(ActionState.Config.serverUrl + "/beacon/mbl/getPreferences.do", new TypeToken<Preference>() {
        }.getType(), ApiUtils.toJson(preferencesRequest), new VolleyHelper.SuccessListener() {

            @Override
            public void onSuccessTrue(Object object) {
                Preference preference = (Preference) object;
                Logger.info("[getPreferences][onSuccessTrue] RESPONSE: " + ApiUtils.toJson(preference));
                ActionState.AccuracyConfig.beaconScanInterval = preference.getBeaconScanInterval();
                ActionState.AccuracyConfig.beaconScanDuration = preference.getBeaconScanDuration();
                ActionState.AccuracyConfig.geofenceInterval = preference.getGeofenceInterval();
                ActionState.AccuracyConfig.geofenceDuration = preference.getGeofenceDuration();
                // The server sends networkTimeout in seconds; it is stored in milliseconds, so 10
                // becomes 10000.
                ActionState.AccuracyConfig.networkTimeout = preference.getNetworkTimeout() * 1000;
                ActionState.AccuracyConfig.wifiScanInterval = preference.getWifiInterval();
                ActionState.AccuracyConfig.wifiScanDuration = preference.getWifiDuration();

                ActionState.AccuracyConfig.locationInterval = preference.getLocationInterval();
                // Retention days become milliseconds: 1 day is 24*60*60*1000 = 86400000.
                ActionState.AccuracyConfig.logRetentionMillis = preference.getLogRetentionDays() * 24 * 60 * 60 * 1000;
                ActionState.AccuracyConfig.locationDuration = preference.getLocationDuration();
                ActionState.AccuracyConfig.logUploadInterval = preference.getLogUploadInterval();
                ActionState.AccuracyConfig.logUploadDuration = preference.getLogUploadDuration();

                // Timeout seconds are scaled as a double before the long cast, so fractional
                // seconds survive: 1.5 becomes 1500.
                ActionState.AccuracyConfig.beaconTimeoutMillis = (long) (preference.getBeaconTimeoutSec() * 1000.0);
                ActionState.AccuracyConfig.wifiTimeoutMillis = (long) (preference.getWifiTimeoutSec() * 1000.0);
                ActionState.AccuracyConfig.geofenceRadius = preference.getGeofenceRadius();
                ActionState.AccuracyConfig.accuracyThreshold = preference.getAccuracyThreshold();
                ActionState.AccuracyConfig.maxRetryCount = preference.getMaxRetryCount();
                ActionState.AccuracyConfig.workflowEnabled = preference.isWorkflowEnabled();
                ActionState.AccuracyConfig.beaconEnabled = preference.isBeaconEnabled();
                ActionState.AccuracyConfig.geofenceEnabled = preference.isGeofenceEnabled();
                ActionState.AccuracyConfig.wifiEnabled = preference.isWifiEnabled();
                ActionState.AccuracyConfig.locationEnabled = preference.isLocationEnabled();
                if (preference.getExcludeList() != null) {
                    ActionState.AccuracyConfig.excludeList = preference.getExcludeList();
                }
                // An empty or missing schedule list from the server resets ActionState to defaults
                // instead of keeping the previous schedule. A null exclude list, by contrast,
                // keeps the existing one.
                if (preference.getScheduleList() != null && preference.getScheduleList().size() > 0) {
                    ActionState.AccuracyConfig.scheduleList = preference.getScheduleList();
                } else {
                    ActionState.resetDefaults();
                }
                // The same timestamp is kept in memory and saved with the preference, so both show
                // the same update time.
                ActionState.lastUpdateTime = System.currentTimeMillis();
                ICMainService.dataManager.insertOrUpdatePreference(preference, ActionState.Config.apiKey, ActionState.Config.sdkVersion, ActionState.lastUpdateTime);
                // The support service receives the new preference only after it is saved locally.
                ICMainService.sendSupportServicePreferenceInfo(preference);


            }

            @Override
            public void onSuccessFinish() {

            }

            @Override
            public void onSuccessFalse(Object object) {
                Preference preference = (Preference) object;
                Log.e(TAG, "[getPreferences][onSuccessFalse] ERROR CODE : " + preference.getErrorCode());
                // Code 300510 shuts the SDK down. Starting from the stored preference, retention
                // is set to 0 and all sensing switches are turned off, both in memory and in
                // storage. Data is then cleared, scanning and workflows are stopped, and the main
                // service is sent message 714102 with the code as text. The same sequence appears
                // in every request's false handler, so a change to it has to be made in each
                // place.
                if (preference.getErrorCode() == 300510) {
                    Preference tempPreference = new Preference();
                    tempPreference = ICMainService.dataManager.getPreferenceInfo();
                    // The last update time is taken from the stored preference so the disabled
                    // copy saved below keeps its original timestamp.
                    ActionState.lastUpdateTime = tempPreference.getLastUpdateTime();
                    tempPreference.setLogRetentionDays(0);
                    tempPreference.setGeofenceEnabled(false);
                    tempPreference.setWifiEnabled(false);
                    tempPreference.setBeaconEnabled(false);
                    tempPreference.setLocationEnabled(false);
                    ActionState.AccuracyConfig.logRetentionMillis = tempPreference.getLogRetentionDays() * 24 * 60 * 60 * 1000;
                    ActionState.AccuracyConfig.beaconEnabled = tempPreference.isBeaconEnabled();
                    ActionState.AccuracyConfig.geofenceEnabled = tempPreference.isGeofenceEnabled();
                    ActionState.AccuracyConfig.wifiEnabled = tempPreference.isWifiEnabled();
                    ActionState.AccuracyConfig.locationEnabled = tempPreference.isLocationEnabled();
                    ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.Config.apiKey, ActionState.Config.sdkVersion, ActionState.lastUpdateTime);
                    MainMessenger.clearDataManager();
                    MainMessenger.stopScanning();
                    MainMessenger.stopWorkflow();
                    Message message = Message.obtain(null, 714102, 0, 0);
                    message.obj = String.valueOf(preference.getErrorCode());
                    try {
                        MainMessenger.mMessenger.send(message);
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
                // A transport failure only raises the errorOccurred flag; the current accuracy
                // settings stay as they are.
                ActionState.errorOccurred = true;
            }

        }));
    }

    /**
     * 워크플로우 정보 요청
     */
    public static void requestWorkFlowRule(BeaconInfo constractedBeaconInfo, TriggerType beaconDaemon) {
        WorkflowRuleParams workflowRule = new WorkflowRuleParams();
        WorkflowRuleRequest workflowRuleRequest = new WorkflowRuleRequest();

        // Beacon identity fields are encoded like the user fields before they go into the request
        // parameters.
        workflowRule.setBeaconUuid(ApiUtils.encodeParam(constractedBeaconInfo.getUuid()));
        workflowRule.setMajor(ApiUtils.encodeParam(constractedBeaconInfo.getMajor()));
        workflowRule.setMinor(ApiUtils.encodeParam(constractedBeaconInfo.getMinor()));
        workflowRule.setUuid(ActionState.Config.uuid);
        workflowRule.setUserId(ApiUtils.encodeParam(ActionState.Config.userId));
        workflowRule.setAppId(ApiUtils.encodeParam(ActionState.Config.appId));
        workflowRule.setDeviceModel(Build.MODEL);
        workflowRuleRequest.setParams(workflowRule);

        workflowRuleRequest.setType(ActionState.Config.deviceType);
        workflowRuleRequest.setApiKey(ActionState.Config.apiKey);
        workflowRuleRequest.setSdkVersion(ActionState.Config.sdkVersion);
        Logger.info("[getWorkFlowRule] REQUEST: " + ApiUtils.toJson(workflowRuleRequest));

        VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
        volleyHelper.add(new HttpRequest<>(ActionState.Config.serverUrl + "/beacon/mbl/getWFRule.do", new TypeToken<WorkflowBundle>() {
        }.getType(), ApiUtils.toJson(workflowRuleRequest), new VolleyHelper.SuccessListener() {

            @Override
            public void onSuccessTrue(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.info("[getWorkFlowRule][onSuccessTrue] RESPONSE: " + ApiUtils.toJson(workflowBundle));
                //저장
                ICMainService.dataManager.insertWorkflowInfo(workflowBundle, beaconDaemon);
            }

            @Override
            public void onSuccessFalse(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Log.e(TAG, "[getWorkFlowRule][onSuccessFalse] ERROR CODE : " + workflowBundle.getErrorCode());
                if (workflowBundle.getErrorCode() == 300510) {
                    Preference tempPreference = new Preference();
                    tempPreference = ICMainService.dataManager.getPreferenceInfo();
                    ActionState.lastUpdateTime = tempPreference.getLastUpdateTime();
                    tempPreference.setLogRetentionDays(0);
                    tempPreference.setGeofenceEnabled(false);
                    tempPreference.setWifiEnabled(false);
                    tempPreference.setBeaconEnabled(false);
                    tempPreference.setLocationEnabled(false);
                    ActionState.AccuracyConfig.logRetentionMillis = tempPreference.getLogRetentionDays() * 24 * 60 * 60 * 1000;
                    ActionState.AccuracyConfig.beaconEnabled = tempPreference.isBeaconEnabled();
                    ActionState.AccuracyConfig.geofenceEnabled = tempPreference.isGeofenceEnabled();
                    ActionState.AccuracyConfig.wifiEnabled = tempPreference.isWifiEnabled();
                    ActionState.AccuracyConfig.locationEnabled = tempPreference.isLocationEnabled();

                    ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.Config.apiKey, ActionState.Config.sdkVersion, ActionState.lastUpdateTime);
                    MainMessenger.clearDataManager();
                    MainMessenger.stopScanning();
                    MainMessenger.stopWorkflow();
                    Message message = Message.obtain(null, 714102, 0, 0);
                    message.obj = String.valueOf(workflowBundle.getErrorCode());
                    try {
                        MainMessenger.mMessenger.send(message);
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
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                // A missing workflow for this beacon is only logged with the beacon's unique id;
                // nothing is stored.
                Logger.debug(TAG, "[getWorkFlowRule][onSuccessFalseNoWorkflow] response: " + workflowBundle.getErrorCode() + " uniqueId: " + constractedBeaconInfo.getUniqueId());
            }

        }, new VolleyHelper.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                Logger.warning(TAG, "[getWorkFlowRule][onErrorResponse] error: " + error);
            }
        }));

    }

    /**
     * WIFI 워크플로우 정보 요청
     */
    public static void requestWorkflowWifiRule(WifiInfo2 wifiInfo, TriggerType zoneTypeWifi) {
        WifiRuleParams wifiRule = new WifiRuleParams();
        WifiRuleRequest wifiRuleRequest = new WifiRuleRequest();

        // Only the BSSID identifies the access point in this request; the other fields identify
        // the device and app.
        wifiRule.setBssid(ApiUtils.encodeParam(wifiInfo.getBssid()));

        wifiRule.setUuid(ActionState.Config.uuid);
        wifiRule.setUserId(ApiUtils.encodeParam(ActionState.Config.userId));
        wifiRule.setAppId(ApiUtils.encodeParam(ActionState.Config.appId));
        wifiRule.setDeviceModel(Build.MODEL);
        wifiRuleRequest.setParams(wifiRule);

        wifiRuleRequest.setType(ActionState.Config.deviceType);
        wifiRuleRequest.setApiKey(ActionState.Config.apiKey);
        wifiRuleRequest.setSdkVersion(ActionState.Config.sdkVersion);
        Logger.info("[getWorkflowWifiRule] REQUEST: " + ApiUtils.toJson(wifiRuleRequest));
        VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
        volleyHelper.add(new HttpRequest<>(ActionState.Config.serverUrl + "/beacon/mbl/getWFWifiRule.do", new TypeToken<WorkflowBundle>() {
        }.getType(), ApiUtils.toJson(wifiRuleRequest), new VolleyHelper.SuccessListener() {

            @Override
            public void onSuccessTrue(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.info("[getWorkflowWifiRule][onSuccessTrue] RESPONSE: " + ApiUtils.toJson(workflowBundle));
                //저장
                ICMainService.dataManager.insertWorkflowInfo(workflowBundle, zoneTypeWifi);
            }

            @Override
            public void onSuccessFalse(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.warning(TAG, "[getWorkflowWifiRule][onSuccessFalse]: " + workflowBundle.getErrorCode());
                if (workflowBundle.getErrorCode() == 300510) {
                    Preference tempPreference = new Preference();
                    tempPreference = ICMainService.dataManager.getPreferenceInfo();
                    ActionState.lastUpdateTime = tempPreference.getLastUpdateTime();
                    tempPreference.setLogRetentionDays(0);
                    tempPreference.setGeofenceEnabled(false);
                    tempPreference.setWifiEnabled(false);
                    tempPreference.setBeaconEnabled(false);
                    tempPreference.setLocationEnabled(false);
                    ActionState.AccuracyConfig.logRetentionMillis = tempPreference.getLogRetentionDays() * 24 * 60 * 60 * 1000;
                    ActionState.AccuracyConfig.beaconEnabled = tempPreference.isBeaconEnabled();
                    ActionState.AccuracyConfig.geofenceEnabled = tempPreference.isGeofenceEnabled();
                    ActionState.AccuracyConfig.wifiEnabled = tempPreference.isWifiEnabled();
                    ActionState.AccuracyConfig.locationEnabled = tempPreference.isLocationEnabled();
                    ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.Config.apiKey, ActionState.Config.sdkVersion, ActionState.lastUpdateTime);
                    MainMessenger.clearDataManager();
                    MainMessenger.stopScanning();
                    MainMessenger.stopWorkflow();
                    Message message = Message.obtain(null, 714102, 0, 0);
                    message.obj = String.valueOf(workflowBundle.getErrorCode());
                    try {
                        MainMessenger.mMessenger.send(message);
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
                Logger.warning(TAG, "[getWorkflowWifiRule][onSuccessFalseNoWorkflow]: " + workflowBundle.getErrorCode());
            }

        }, new VolleyHelper.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                Logger.warning(TAG, "[getWorkflowWifiRule][onErrorResponse] : " + error.getMessage());
            }
        }));
    }


    /**
     * traceLog 요청
     */
    public static void sendTraceLog(ArrayList<BeaconLog> arrayList_beaconLog, ArrayList<GeofenceLog> arrayList_geofenceLog, ArrayList<WifiLog> arrayList_wifiLog) {
        // All three lists are sized for the log line, so none of them may be null.
        Logger.info("[setLoglist] beaconLogList.size = %s,    GeofenceLogList = %s,   wifiLogList = %s ", arrayList_beaconLog.size(), arrayList_geofenceLog.size(), arrayList_wifiLog.size());


        TraceLogRequest traceLogRequest = new TraceLogRequest();
        traceLogRequest.setDeviceType(ActionState.Config.deviceType);
        traceLogRequest.setOsVersion(Build.VERSION.RELEASE);
        traceLogRequest.setAppName(ApiUtils.encodeParam(ActionState.Config.appName));

        traceLogRequest.setNetworkInfo(ApiUtils.getNetworkInfo());

        traceLogRequest.setUuid(ActionState.Config.uuid);
        traceLogRequest.setBeaconLogs(arrayList_beaconLog);
        traceLogRequest.setGeofenceLogs(arrayList_geofenceLog);
        traceLogRequest.setWifiLogs(arrayList_wifiLog);


        traceLogRequest.setUserId(ApiUtils.encodeParam(ActionState.Config.userId));
        traceLogRequest.setSdkVersion(ActionState.Config.sdkVersion);
        traceLogRequest.setDeviceModel(Build.MODEL);
        traceLogRequest.setAppType(ActionState.Config.appType);
        traceLogRequest.setAppId(ApiUtils.encodeParam(ActionState.Config.appId));
        traceLogRequest.setApiKey(ActionState.Config.apiKey);
        // The Wi-Fi MAC is attached only when the sendWifiMac setting is on; otherwise the field
        // stays unset.
        if (ActionState.AccuracyConfig.sendWifiMac) {
            traceLogRequest.setWifiMac(ApiUtils.getWifiMac(ICMainService.appContext));
        }
        // The account id comes from the running executor when it has one. Otherwise it comes from
        // the top stored workflow, and an empty string is sent when neither exists, so the field
        // is never left unset.
        if (WorkflowExecutor.accountId != null && WorkflowExecutor.accountId.length() > 0) {
            traceLogRequest.setAccountId(WorkflowExecutor.accountId);
        } else {
            Workflow workflow = ICMainService.dataManager.getTopWorkflowAccount();
            if (workflow != null) {
                traceLogRequest.setAccountId(workflow.getAccountId());
                Logger.info("[traceLog] 로그 서버 work.getAccountId() 요청");
            } else {
                traceLogRequest.setAccountId("");
                Logger.info("[traceLog] 로그 서버 work.getAccountId() null 요청");
            }
        }
        Logger.info("[traceLog] REQUEST: " + ApiUtils.toJson(traceLogRequest));

        VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
        volleyHelper.add(new HttpRequest<>(ActionState.Config.serverUrl + "/beacon/mbl/traceLog.do", new TypeToken<BaseResponse>() {
        }.getType(), ApiUtils.toJson(traceLogRequest), new VolleyHelper.SuccessListener() {

            @Override
            public void onSuccessTrue(Object object) {
                BaseResponse logResponse = (BaseResponse) object;
                Logger.info("[traceLog][onSuccessTrue] RESPONSE: log response: " + logResponse);
            }

            // Log tables are cleared in onSuccessFinish. Together with the error path below, this
            // means the local beacon, geofence and wifi logs are dropped after the upload attempt
            // whether or not the server accepted them.
            @Override
            public void onSuccessFinish() {
                ICMainService.dataManager.clearBeaconLogTable();// 기존의 전달 받은 데이터 삭제
                ICMainService.dataManager.clearGeofenceLogTable();
                ICMainService.dataManager.clearWifiLogTable();
            }

            @Override
            public void onSuccessFalse(Object object) {
                BaseResponse baseResponse = (BaseResponse) object;
                Log.e(TAG, "[traceLog][onSuccessFalse] ERROR CODE : " + baseResponse.getErrorCode());
                if (baseResponse.getErrorCode() == 300510) {
                    Preference tempPreference = new Preference();
                    tempPreference = ICMainService.dataManager.getPreferenceInfo();
                    ActionState.lastUpdateTime = tempPreference.getLastUpdateTime();
                    tempPreference.setLogRetentionDays(0);
                    tempPreference.setGeofenceEnabled(false);
                    tempPreference.setWifiEnabled(false);
                    tempPreference.setBeaconEnabled(false);
                    tempPreference.setLocationEnabled(false);
                    ActionState.AccuracyConfig.logRetentionMillis = tempPreference.getLogRetentionDays() * 24 * 60 * 60 * 1000;
                    ActionState.AccuracyConfig.beaconEnabled = tempPreference.isBeaconEnabled();
                    ActionState.AccuracyConfig.geofenceEnabled = tempPreference.isGeofenceEnabled();
                    ActionState.AccuracyConfig.wifiEnabled = tempPreference.isWifiEnabled();
                    ActionState.AccuracyConfig.locationEnabled = tempPreference.isLocationEnabled();
                    ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.Config.apiKey, ActionState.Config.sdkVersion, ActionState.lastUpdateTime);
                    MainMessenger.clearDataManager();
                    MainMessenger.stopScanning();
                    MainMessenger.stopWorkflow();
                    Message message = Message.obtain(null, 714102, 0, 0);
                    message.obj = String.valueOf(baseResponse.getErrorCode());
                    try {
                        MainMessenger.mMessenger.send(message);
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

                // Clearing on transport error too means logs that failed to upload are not kept
                // for a later retry.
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
        Logger.info("[getTask] wf_id : " + wfId + " 서버로 task요청 시도");
        Logger.info("[getTask] nextTaskId : " + nextTaskId + " exitTaskId: " + exitTaskId);
        // Any action timeout still running from the previous task is cancelled before a new task
        // is requested, so it cannot fire against the task being fetched now.
        if (WorkflowRunner.timeoutTimer != null) {
            WorkflowRunner.timeoutTimer.cancel();
        }
        // When sendExit is set, the exit task replaces the next task, so the request below asks
        // the server for the exit step instead.
        if (sendExit) {
            nextTaskId = exitTaskId;
        }
        // A null or empty task id means there is nothing to fetch. The method then sends no
        // request and returns false. A true return only means the request was queued, not that it
        // succeeded.
        if (nextTaskId != null && nextTaskId.length() != 0) {
            final TaskRequest taskRequest = new TaskRequest();
            taskRequest.setApiKey(ActionState.Config.apiKey);
            taskRequest.setUuid(ActionState.Config.uuid);
            taskRequest.setUserId(ApiUtils.encodeParam(ActionState.Config.userId));
            taskRequest.setAppId(ApiUtils.encodeParam(ActionState.Config.appId));
            taskRequest.setDeviceModel(Build.MODEL);
            taskRequest.setRssi(mBeaconInfo.getRssi());
            taskRequest.setBeaconUuid(mBeaconInfo.getUuid());
            taskRequest.setMajor(mBeaconInfo.getMajor());
            taskRequest.setMinor(mBeaconInfo.getMinor());
            taskRequest.setWorkflowId(ApiUtils.encodeParam(mBeaconInfo.getWorkflowId()));

            taskRequest.setTaskId(nextTaskId);
            Logger.info("[getTask] REQUEST: " + ApiUtils.toJson(taskRequest));

            VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
            volleyHelper.add(new HttpRequest<>(ActionState.Config.serverUrl + "/beacon/mbl/getTask.do", new TypeToken<TaskResponse>() {
            }.getType(), ApiUtils.toJson(taskRequest), new VolleyHelper.SuccessListener() {

                @Override
                public void onSuccessTrue(Object object) {
                    final TaskResponse tasks = (TaskResponse) object;
                    Logger.info("[getTask][onSuccessTrue] RESPONSE: " + ApiUtils.toJson(tasks));
                    Logger.info("[getTask][onSuccessTrue] Work - wf_id : " + wfId + " 서버로 task요청 수행 성공");
                    try {
                        // The delay from the response is applied before the task is handed to the
                        // main service, blocking the callback thread. For example, delaySeconds 3
                        // gives a 3000 ms sleep. An interrupt cuts the wait short and the task is
                        // still sent.
                        Thread.sleep(tasks.getDelaySeconds() * 1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "[getTask][onSuccessTrue] InterruptedException: " + e.getMessage());
                    }
                    if (tasks.getTaskUrl() != null) {
                        tasks.setTaskUrl(ApiUtils.changeUrl(tasks.getTaskUrl()));
                    }
                    // FEEDBACK and COUPON tasks get a second URL rewrite on top of the general one
                    // above, so for these types the URL goes through changeUrl and then
                    // changeFeedbackUrl.
                    if (tasks.getActionType() == ActionType.FEEDBACK || tasks.getActionType() == ActionType.COUPON) {
                        tasks.setTaskUrl(ApiUtils.changeFeedbackUrl(tasks.getTaskUrl()));
                    }
                    ArrayList<BeaconInfo> list = (ArrayList<BeaconInfo>) ICMainService.dataManager.getBeaconIntersectionList(wfId);
                    Logger.info("[getTask][onSuccessTrue] list.size: " + list.size() + " workflowId: " + wfId);
                    for (BeaconInfo beaconInfo : list) {
                        Logger.info("[getTask][onSuccessTrue] 실행된 workflow : " + wfId + " major : " + beaconInfo.getMajor() + " minor : " + beaconInfo.getMinor() + " rssi : " + mBeaconInfo.getRssi() + " status = " + beaconInfo.getStatus());
                    }
                    Message message2 = Message.obtain(null, 711451, 0, 0);
                    // The workflow id the request was made for is stamped onto the response before
                    // it is wrapped, so the receiver sees the local wfId whatever the server put
                    // there.
                    tasks.setWorkflowId(wfId);
                    Logger.info("[getTask][onSuccessTrue] NextTaskId: " + tasks.getNextTaskId() + " ExitTaskId: " + tasks.getExitTaskId());
                    Logger.info("[getTask][onSuccessTrue] response.getTaskUrl: " + ApiUtils.toJson(tasks.getTaskUrl()));
                    message2.obj = new TaskMessage(tasks);
                    try {
                        MainMessenger.mMessenger.send(message2);
                    } catch (RemoteException e) {
                        Log.e(TAG, "[getTask][onSuccessTrue] RemoteException: " + e.getMessage());
                    }
                    // The timeout timer gets its own field-by-field copy, marked as copied,
                    // instead of the object already handed to the main service in message2. A
                    // field added to TaskResponse must be added here too or the timer will not
                    // carry it.
                    final TaskResponse backupTaskResponse = new TaskResponse();
                    backupTaskResponse.setErrorCode(tasks.getErrorCode());
                    backupTaskResponse.setExitTaskId(tasks.getExitTaskId());
                    backupTaskResponse.setRetryCount(tasks.getRetryCount());
                    backupTaskResponse.setMessage(tasks.getMessage());
                    backupTaskResponse.setNextTaskId(tasks.getNextTaskId());
                    backupTaskResponse.setTaskName(tasks.getTaskName());
                    backupTaskResponse.setTaskData(tasks.getTaskData());
                    backupTaskResponse.setTaskId(tasks.getTaskId());
                    backupTaskResponse.setTaskParam(tasks.getTaskParam());
                    backupTaskResponse.setActionType(tasks.getActionType());
                    backupTaskResponse.setTaskUrl(tasks.getTaskUrl());
                    backupTaskResponse.setCopied(true);
                    backupTaskResponse.setTimeoutSeconds(tasks.getTimeoutSeconds());
                    backupTaskResponse.setTaskStatus(tasks.getTaskStatus());
                    backupTaskResponse.setDelaySeconds(tasks.getDelaySeconds());
                    backupTaskResponse.setWorkflowId(tasks.getWorkflowId());
                    // A timeout of zero or less starts no timer. Otherwise seconds become
                    // milliseconds, for example 30 gives 30000, and the timer is kept in
                    // WorkflowRunner.timeoutTimer so the next requestTask can cancel it.
                    if (tasks.getTimeoutSeconds() > 0) {
                        Logger.info("[getTask][onSuccessTrue] set timeOutTimer : time=" + tasks.getTimeoutSeconds());
                        WorkflowRunner.timeoutTimer = new WorkflowRunner.TimeoutTimer(backupTaskResponse.getTimeoutSeconds() * 1000, backupTaskResponse); //액션 타임아웃을 위한 timer
                        WorkflowRunner.timeoutTimer.start();
                    }
                }

                @Override
                public void onSuccessFinish() {

                }

                @Override
                public void onSuccessFalse(Object object) {
                    TaskResponse taskResponse = (TaskResponse) object;
                    Logger.warning(TAG, "[getTask][onSuccessFalse] response.getErrorType: " + ((TaskResponse) object).getErrorCode());
                    // The workflow runner is waiting on this request. Clearing both task ids and
                    // notifying the executor under its own monitor lets the runner wake up with no
                    // next task instead of blocking.
                    if (WorkflowRunner.executor.currentRunner != null) {
                        WorkflowRunner.executor.currentRunner.startTaskId = null;
                        WorkflowRunner.executor.currentRunner.exitTaskId = null;
                        synchronized (WorkflowRunner.executor) {
                            WorkflowRunner.executor.notify();
                            // waiting is cleared while the monitor is still held, so a runner that
                            // wakes from notify and takes the monitor back sees the flag already
                            // cleared.
                            WorkflowRunner.executor.currentRunner.waiting = false;
                        }
                    }
                    if (taskResponse.getErrorCode() == 300510) {
                        Preference tempPreference = new Preference();
                        tempPreference = ICMainService.dataManager.getPreferenceInfo();
                        ActionState.lastUpdateTime = tempPreference.getLastUpdateTime();
                        tempPreference.setLogRetentionDays(0);
                        tempPreference.setGeofenceEnabled(false);
                        tempPreference.setWifiEnabled(false);
                        tempPreference.setBeaconEnabled(false);
                        tempPreference.setLocationEnabled(false);
                        ActionState.AccuracyConfig.logRetentionMillis = tempPreference.getLogRetentionDays() * 24 * 60 * 60 * 1000;
                        ActionState.AccuracyConfig.beaconEnabled = tempPreference.isBeaconEnabled();
                        ActionState.AccuracyConfig.geofenceEnabled = tempPreference.isGeofenceEnabled();
                        ActionState.AccuracyConfig.wifiEnabled = tempPreference.isWifiEnabled();
                        ActionState.AccuracyConfig.locationEnabled = tempPreference.isLocationEnabled();
                        ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.Config.apiKey, ActionState.Config.sdkVersion, ActionState.lastUpdateTime);
                        MainMessenger.clearDataManager();
                        MainMessenger.stopScanning();
                        MainMessenger.stopWorkflow();
                        Message message = Message.obtain(null, 714102, 0, 0);
                        message.obj = String.valueOf(taskResponse.getErrorCode());
                        try {
                            MainMessenger.mMessenger.send(message);
                        } catch (RemoteException e) {
                            Log.e(TAG, "[getTask][onSuccessFalse] RemoteException error " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onSuccessFalseNoWorkflow(Object object) {
                    Logger.info("[getTask][onSuccessFalseNoWorkflow] response.getErrorType: " + ((TaskResponse) object).getErrorCode());
                }

            }, new VolleyHelper.ErrorListener() {

                @Override
                public void onErrorResponse(RequestError error) {
                    Logger.warning(TAG, "[getTask][onErrorResponse] wf_id : " + wfId + " 서버로 task요청 수행 : 수신 실패 : " + error);
                    // Transport errors release the waiting runner the same way as a false result,
                    // so a failed request cannot leave it blocked. This path does not touch the
                    // waiting flag.
                    if (WorkflowRunner.executor.currentRunner != null) {
                        WorkflowRunner.executor.currentRunner.startTaskId = null;
                        WorkflowRunner.executor.currentRunner.exitTaskId = null;
                        synchronized (WorkflowRunner.executor) {
                            WorkflowRunner.executor.notify();
                        }
                    }

                    //메인서비스에 에러 상태 전달.
                    Message message2 = Message.obtain(null, 711454, 0, 0);
                    message2.obj = error.getMessage();
                    try {
                        MainMessenger.mMessenger.send(message2);
                    } catch (RemoteException e) {
                        Log.e(TAG, "[getTask][onErrorResponse] RemoteException: " + e.getMessage());
                    }

                }

            }));
            return true;

        } else {
            Logger.info("[getTask] - wf_id : " + wfId + " 서버로 task요청 시도 - taskId가 없기 때문에 요청 중단");
            return false;
        }
    }


    public static void requestUpdateWorkFlowRule(final String workflowId, final TriggerType triggerType) {

        WorkflowRuleParams workflowRule = new WorkflowRuleParams();
        WorkflowRuleRequest workflowRuleRequest = new WorkflowRuleRequest();
        workflowRule.setUuid(ActionState.Config.uuid);
        workflowRule.setUserId(ApiUtils.encodeParam(ActionState.Config.userId));
        workflowRule.setAppId(ApiUtils.encodeParam(ActionState.Config.appId));
        workflowRule.setDeviceModel(Build.MODEL);
        workflowRuleRequest.setParams(workflowRule);
        workflowRuleRequest.setWorkflowId(workflowId);
        workflowRuleRequest.setType(ActionState.Config.deviceType);
        workflowRuleRequest.setApiKey(ActionState.Config.apiKey);
        workflowRuleRequest.setSdkVersion(ActionState.Config.sdkVersion);
        Logger.info("[getUpdateWorkFlowRule] REQUEST: " + ApiUtils.toJson(workflowRuleRequest));

        VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
        volleyHelper.add(new HttpRequest<>(ActionState.Config.serverUrl + "/beacon/mbl/getUpdateWFRule.do", new TypeToken<WorkflowBundle>() {
        }.getType(), ApiUtils.toJson(workflowRuleRequest), new VolleyHelper.SuccessListener() {

            @Override
            public void onSuccessTrue(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.info("[getUpdateWorkFlowRule][onSuccessTrue] RESPONSE: " + ApiUtils.toJson(workflowBundle));
                //저장
                if (triggerType == null) {
                    // With no trigger type, if changeReadyWorkflowState reports true for this
                    // workflow the handler returns at once, so the fresh bundle is not stored and
                    // the status is not set to READY.
                    if (WorkflowRunner.changeReadyWorkflowState(workflowId)) {
                        return;
                    }
                    // A null trigger type is stored as a BEACON rule, so a caller that passes null
                    // always gets beacon handling for the refreshed bundle.
                    ICMainService.dataManager.insertWorkflowInfo(workflowBundle, TriggerType.BEACON);
                } else if (WorkflowRunner.changeReadyWorkflowState(workflowId)) {
                    ICMainService.dataManager.updateWorkflowStatus(workflowId, WorkflowStatus.FINISH);
                    return;
                } else if (!triggerType.equals(TriggerType.GEOFENCE)) {
                    ICMainService.dataManager.insertWorkflowInfo(workflowBundle, triggerType);
                }
                // Every success path that did not return above ends with the workflow READY,
                // including the GEOFENCE case that stored nothing.
                ICMainService.dataManager.updateWorkflowStatus(workflowId, WorkflowStatus.READY);
            }

            @Override
            public void onSuccessFinish() {
            }

            @Override
            public void onSuccessFalse(Object object) {
                // Holding the executor monitor keeps the FINISH status write and any shutdown from
                // interleaving with code that synchronizes on the same executor.
                synchronized (WorkflowRunner.executor) {
                    WorkflowBundle workflowBundle = (WorkflowBundle) object;
                    Logger.warning(TAG, "[getUpdateWorkFlowRule][onSuccessFalse] response.getErrorType(): " + workflowBundle.getErrorCode());
                    // Any false result ends the workflow as FINISH before the 300510 check, so the
                    // status is set even when the shutdown below does not run.
                    ICMainService.dataManager.updateWorkflowStatus(workflowId, WorkflowStatus.FINISH);
                    Logger.warning(TAG, "[getUpdateWorkFlowRule][onSuccessFalse] workflowId: " + workflowId + "   workflowStatus: " + WorkflowStatus.FINISH);
                    if (workflowBundle.getErrorCode() == 300510) {
                        Preference tempPreference = new Preference();
                        tempPreference = ICMainService.dataManager.getPreferenceInfo();
                        ActionState.lastUpdateTime = tempPreference.getLastUpdateTime();
                        tempPreference.setLogRetentionDays(0);
                        tempPreference.setGeofenceEnabled(false);
                        tempPreference.setWifiEnabled(false);
                        tempPreference.setBeaconEnabled(false);
                        tempPreference.setLocationEnabled(false);
                        ActionState.AccuracyConfig.logRetentionMillis = tempPreference.getLogRetentionDays() * 24 * 60 * 60 * 1000;
                        ActionState.AccuracyConfig.beaconEnabled = tempPreference.isBeaconEnabled();
                        ActionState.AccuracyConfig.geofenceEnabled = tempPreference.isGeofenceEnabled();
                        ActionState.AccuracyConfig.wifiEnabled = tempPreference.isWifiEnabled();
                        ActionState.AccuracyConfig.locationEnabled = tempPreference.isLocationEnabled();
                        ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.Config.apiKey, ActionState.Config.sdkVersion, ActionState.lastUpdateTime);
                        MainMessenger.clearDataManager();
                        MainMessenger.stopScanning();
                        MainMessenger.stopWorkflow();
                        Message message = Message.obtain(null, 714102, 0, 0);
                        message.obj = String.valueOf(workflowBundle.getErrorCode());
                        try {
                            MainMessenger.mMessenger.send(message);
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
                    Logger.warning(TAG, "[getUpdateWorkFlowRule][onSuccessFalseNoWorkflow] response.getErrorType(): " + workflowBundle.getErrorCode());
                    // Only code 300500 ends the workflow here; other no-workflow codes are logged
                    // and leave the stored status as it was.
                    if (workflowBundle.getErrorCode() == 300500) {
                        ICMainService.dataManager.updateWorkflowStatus(workflowId, WorkflowStatus.FINISH);
                        Logger.warning(TAG, "[getUpdateWorkFlowRule][onSuccessFalseNoWorkflow] workflowId: " + workflowId + "   workflowStatus: " + WorkflowStatus.FINISH);
                    }
                }
            }

        }, new VolleyHelper.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                Logger.warning(TAG, "[getUpdateWorkFlowRule][onErrorResponse] error: " + error);
                // A transport failure also ends the workflow as FINISH, so no path out of this
                // request leaves it waiting for this response.
                ICMainService.dataManager.updateWorkflowStatus(workflowId, WorkflowStatus.FINISH);
                Logger.warning(TAG, "[getUpdateWorkFlowRule][onErrorResponse] workflowId: " + workflowId + "   workflowStatus: " + WorkflowStatus.FINISH);
            }
        }));
    }

    /**
     * 워크플로우 GEOFENCE 정보 요청
     */
    public static void requestWorkflowLocationRule(final Location location) {
        LocationRuleParams locationRuleParams = new LocationRuleParams();
        LocationRuleRequest locationRuleRequest = new LocationRuleRequest();

        locationRuleParams.setLatitude(location.getLatitude());
        locationRuleParams.setLongitude(location.getLongitude());

        locationRuleParams.setUuid(ActionState.Config.uuid);
        locationRuleParams.setUserId(ApiUtils.encodeParam(ActionState.Config.userId));
        locationRuleParams.setAppId(ApiUtils.encodeParam(ActionState.Config.appId));
        locationRuleParams.setDeviceModel(Build.MODEL);
        locationRuleRequest.setParams(locationRuleParams);
        locationRuleRequest.setType(ActionState.Config.deviceType);
        locationRuleRequest.setApiKey(ActionState.Config.apiKey);
        locationRuleRequest.setSdkVersion(ActionState.Config.sdkVersion);
        Logger.info("[getWorkflowLocationRule] REQUEST: " + ApiUtils.toJson(locationRuleRequest));
        VolleyHelper volleyHelper = RequestQueueHolder.getInstance(ICMainService.appContext).volleyHelper;
        volleyHelper.add(new HttpRequest<>(ActionState.Config.serverUrl + "/beacon/mbl/getWFLocationRule.do", new TypeToken<WorkflowBundle>() {
        }.getType(), ApiUtils.toJson(locationRuleRequest), new VolleyHelper.SuccessListener() {

            @Override
            public void onSuccessTrue(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.info("[getWorkflowLocationRule][onSuccessTrue] RESPONSE: " + ApiUtils.toJson(workflowBundle));
                ICMainService.dataManager.insertOrUpdateWorkflowInfoLocation(workflowBundle);

                // A successful location lookup clears the pending no-workflow point and records
                // this location as the point the geofence rules were fetched for.
                if (ICWorkflowService.workflowRequestLocation != null) {
                    synchronized (ICWorkflowService.workflowRequestLocation) {
                        ICWorkflowService.workflowRequestLocation = null;
                    }
                }
                ICWorkflowService.workflowGeofenceLocation = location;
                Logger.info("[getWorkflowLocationRule][onSuccessTrue] lastWorkflowRequestLocationPoint: " + ICWorkflowService.workflowGeofenceLocation.getLatitude() + ", " + ICWorkflowService.workflowGeofenceLocation.getLongitude());
            }

            @Override
            public void onSuccessFinish() {
                Logger.info("[getWorkflowLocationRule][onSuccessFinish]");
                // onSuccessFinish and the error path both clear geofenceWorkflowStarted, so a
                // later location rule request can start again. Other false results leave the flag
                // set.
                ICWorkflowService.geofenceWorkflowStarted = false;
            }

            @Override
            public void onSuccessFalse(Object object) {
                WorkflowBundle workflowBundle = (WorkflowBundle) object;
                Logger.warning(TAG, "[getWorkflowLocationRule][onSuccessFalse] error: " + workflowBundle.getErrorCode());
                if (workflowBundle.getErrorCode() == 300510) {
                    Preference tempPreference = new Preference();
                    tempPreference = ICMainService.dataManager.getPreferenceInfo();
                    ActionState.lastUpdateTime = tempPreference.getLastUpdateTime();
                    tempPreference.setLogRetentionDays(0);
                    tempPreference.setGeofenceEnabled(false);
                    tempPreference.setWifiEnabled(false);
                    tempPreference.setBeaconEnabled(false);
                    tempPreference.setLocationEnabled(false);
                    ActionState.AccuracyConfig.logRetentionMillis = tempPreference.getLogRetentionDays() * 24 * 60 * 60 * 1000;
                    ActionState.AccuracyConfig.beaconEnabled = tempPreference.isBeaconEnabled();
                    ActionState.AccuracyConfig.geofenceEnabled = tempPreference.isGeofenceEnabled();
                    ActionState.AccuracyConfig.wifiEnabled = tempPreference.isWifiEnabled();
                    ActionState.AccuracyConfig.locationEnabled = tempPreference.isLocationEnabled();
                    ICMainService.dataManager.insertOrUpdatePreference(tempPreference, ActionState.Config.apiKey, ActionState.Config.sdkVersion, ActionState.lastUpdateTime);
                    MainMessenger.clearDataManager();
                    MainMessenger.stopScanning();
                    MainMessenger.stopWorkflow();
                    Message message = Message.obtain(null, 714102, 0, 0);
                    message.obj = String.valueOf(workflowBundle.getErrorCode());
                    try {
                        MainMessenger.mMessenger.send(message);
                    } catch (RemoteException e) {
                        Log.e(TAG, "[getWorkflowLocationRule][onSuccessFalse] RemoteException error " + e.getMessage());
                    }
                } else {
                    // A false result other than 300510 drops both stored points, so the next
                    // location starts from nothing.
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
                Logger.info("[getWorkflowLocationRule][onSuccessFalseNoWorkflow] error: " + workflowBundle.getErrorCode());
                //서버에서 워크플로우가 없다고 하면, 디비삭제
                ICMainService.dataManager.clearGeofenceTable();
                if (ICWorkflowService.workflowGeofenceLocation != null) {
                    synchronized (ICWorkflowService.workflowGeofenceLocation) {
                        ICWorkflowService.workflowGeofenceLocation = null;
                    }
                }
                ICWorkflowService.workflowRequestLocation = location;
                Logger.info("[getWorkflowLocationRule][onSuccessFalseNoWorkflow] mIsNoWorkflowLocationPoint: " + ICWorkflowService.workflowRequestLocation.getLatitude() + ", " + ICWorkflowService.workflowRequestLocation.getLongitude());
            }

        }, new VolleyHelper.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                Logger.info("[getWorkflowLocationRule][onErrorResponse] error: " + error.getMessage());
                // A transport error forgets both points and clears the started flag, so the next
                // location triggers a fresh request.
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
                ICWorkflowService.geofenceWorkflowStarted = false;
            }

        }));
    }
}
