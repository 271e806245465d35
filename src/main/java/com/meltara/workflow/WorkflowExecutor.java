/*
 * Decides whether a workflow's detected ENTER or EXIT is a real state change and, if so, stores it
 * and hands the workflow to WorkflowRunner. executeWorkflow compares the new status with the
 * previous one, applies checkCondition to beacon entries, consults the geofence sector check, and
 * for GATE workflows switches the static accountId that marks the account whose gate was last
 * entered. Switching accounts forces every workflow of the old account to EXIT through a recursive
 * call, then resets that account's stored states. checkCondition reads accountId and the shared
 * schedule list to accept or reject an entry.
 */
package com.meltara.workflow;

import com.meltara.database.DatabaseHelper;
import com.meltara.log.Logger;
import com.meltara.model.DeviceStatus;
import com.meltara.model.LocationType;
import com.meltara.model.TriggerType;
import com.meltara.model.Workflow;
import com.meltara.model.WorkflowStatus;
import com.meltara.icignalmain.ICMainService;

import java.util.ArrayList;

public class WorkflowExecutor {

    private static final String TAG = "c";

    /**
     * Account of the gate currently entered, or null when none; shared by all calls, and this
     * class changes it only on GATE enter and exit.
     */
    public static String accountId;

    public static void executeWorkflow(Workflow workflow) {
        Logger.debug("[executeWorkflow] "+workflow.workflowId+"_"+workflow.major+"_"+workflow.minor+"_"+Integer.toString(workflow.rssi));
        boolean isStateUpdateComplete = false;
        boolean isEnter;
        DeviceStatus status;

        // OTHER is dropped; anything else that is not ENTER counts as EXIT for status and isEnter.
        if(workflow.detectedStatus.equals("OTHER")) {
            Logger.info(TAG, "[executeWorkflow] DetectedStatus= %s return~~~", workflow.detectedStatus);
            return;
        }
        else {
            status = workflow.detectedStatus.equals(DeviceStatus.ENTER.toString()) ? DeviceStatus.ENTER : DeviceStatus.EXIT;
            isEnter = status.equals(DeviceStatus.ENTER) ? true : false;
            Logger.debug("[executeWorkflow] status== %s,    isEnter == %s", status, isEnter);
        }

        String detectedStatus = workflow.detectedStatus;
        String beforeDetectedStatus;

        // Geofence workflows read their previous status from the database per location; others
        // carry it in beforeStatus.
        if (workflow.triggerType.equals(TriggerType.GEOFENCE)) {
            DatabaseHelper dataManager = ICMainService.dataManager;
            beforeDetectedStatus = dataManager.getBeforeGeofenceDetectedStatus(workflow.locationId, workflow.workflowId);
        }
        else {
            beforeDetectedStatus = workflow.beforeStatus;
        }

        // A null previous status leaves isStateUpdateComplete false, so the method returns below
        // without doing anything.
        if(beforeDetectedStatus != null) {
            if(detectedStatus.equals(beforeDetectedStatus)) {
                Logger.error(TAG, "[checkWorkflowDeviceStatus] LocationId: %s,    %s_%s_%s_%s_%s,    이전 상태 ( %s ) 와 현재 상태 ( %s ) 가 일치 return~~~",
                        workflow.locationId, workflow.workflowId, workflow.uuid, workflow.major, workflow.minor, Integer.toString(workflow.rssi), beforeDetectedStatus, detectedStatus);
                return;
            }
            else
            {
                // Only UNKNOWN or EXIT → ENTER and ENTER → EXIT count as changes; for example,
                // EXIT → UNKNOWN is logged and rejected.
                if ((beforeDetectedStatus.equals(DeviceStatus.UNKNOWN.toString()) || beforeDetectedStatus.equals(DeviceStatus.EXIT.toString())) &&
                        detectedStatus.equals(DeviceStatus.ENTER.toString()))
                {
                    Logger.debug("[checkWorkflowDeviceStatus] LocationId: %s,    %s_%s_%s_%s_%s,    상태를 ( %s ) -> ( %s ) 로 DB 업데이트",
                            workflow.locationId, workflow.workflowId, workflow.uuid, workflow.major, workflow.minor, Integer.toString(workflow.rssi), beforeDetectedStatus, detectedStatus);
                    isStateUpdateComplete = true;
                }
                else if (beforeDetectedStatus.equals(DeviceStatus.ENTER.toString()) && detectedStatus.equals(DeviceStatus.EXIT.toString()))
                {
                    Logger.debug("[checkWorkflowDeviceStatus] LocationId: %s,    %s_%s_%s_%s_%s,    상태를 ( %s ) -> ( %s ) 로 DB 업데이트",
                            workflow.locationId, workflow.workflowId, workflow.uuid, workflow.major, workflow.minor, Integer.toString(workflow.rssi), beforeDetectedStatus, detectedStatus);
                    isStateUpdateComplete = true;
                }
                else
                {
                    Logger.warning(TAG, "[checkWorkflowDeviceStatus] LocationId: %s,    %s_%s_%s_%s_%s,    이전 상태 ( %s ) 에서 현재 상태 ( %s ) 로 DB 업데이트 불가 return~~~",
                            workflow.locationId, workflow.workflowId, workflow.uuid, workflow.major, workflow.minor, Integer.toString(workflow.rssi), beforeDetectedStatus, detectedStatus);
                }
            }
        }

        if (isStateUpdateComplete == false) {
            return;
        }
        // Beacon entries must also pass checkCondition; exits and geofence events skip it.
        if (isEnter && !workflow.triggerType.equals(TriggerType.GEOFENCE)) {
            if (!checkCondition(workflow)) {
                Logger.debug("[executeWorkflow] checkCondition = false ==> return;  "+workflow.workflowId+"_"+workflow.major+"_"+workflow.minor+"_"+Integer.toString(workflow.rssi));
                return;
            }
        }

        DatabaseHelper dataManager = ICMainService.dataManager;
        // The new status is stored before the geofence sector check, so it persists even if
        // judgeGeofenceSector stops the run.
        dataManager.updateWorkflowDetectedStatus(workflow.workflowId, status.toString());
        if(workflow.triggerType.equals(TriggerType.GEOFENCE)) {
            dataManager = ICMainService.dataManager;
            if (!dataManager.judgeGeofenceSector(workflow.workflowId, (isEnter))) {
                return;
            }
        }
        boolean visitGateFinished = false;
        // This local shadows the static field and holds the account being left; the static one is
        // always written as WorkflowExecutor.accountId here.
        String accountId = null;

        if(workflow.workflowDivision != null && workflow.workflowDivision.equals(LocationType.GATE.toString())) {
            boolean gateChilds = false;
            // Entering a gate of a different account, or with no current account, makes that
            // account current and marks the previous one (possibly null) for closing.
            if(isEnter && workflow.accountId != null && (!workflow.accountId.equals(WorkflowExecutor.accountId) || WorkflowExecutor.accountId == null)) {
                visitGateFinished = true;
                accountId = WorkflowExecutor.accountId;
                WorkflowExecutor.accountId = workflow.accountId;
                Logger.debug("[executeWorkflow][GATE workflow][진입] : "+workflow.workflowId+"_"+workflow.major+"_"+workflow.minor+"_"+Integer.toString(workflow.rssi));
            }
            else if(!isEnter && workflow.accountId != null) {
                dataManager = ICMainService.dataManager;
                // Leaving a gate closes the visit only when the account has no indoor beacons and
                // is the current one.
                gateChilds = dataManager.getIndoorBeaconsByAccountId(workflow.accountId).size() > 0 ? true : false;
                if(!gateChilds && workflow.accountId.equals(WorkflowExecutor.accountId)) {
                    visitGateFinished = true;
                    accountId = WorkflowExecutor.accountId;
                    WorkflowExecutor.accountId = null;
                    Logger.debug("[executeWorkflow][GATE workflow][이탈] : "+workflow.workflowId+"_"+workflow.major+"_"+workflow.minor+"_"+Integer.toString(workflow.rssi));
                }
            }
            if(visitGateFinished) {
                dataManager = ICMainService.dataManager;
                // Each workflow of the account being left is forced to EXIT and run again through
                // this method, so its own transition rules and runner insertion apply.
                ArrayList<Workflow> listWorkflowFM = dataManager.getWorkflowsByAccountId(accountId, workflow.triggerType);
                Logger.debug(workflow.workflowId+"_"+workflow.major+"_"+workflow.minor+"_"+Integer.toString(workflow.rssi)+", "+"게이트 비콘 워크플로우 실행");
                if (listWorkflowFM != null && listWorkflowFM.size() > 0) {
                    for (Workflow workflowFM:listWorkflowFM) {
                        workflowFM.detectedStatus = DeviceStatus.EXIT.toString();
                        WorkflowExecutor.executeWorkflow(workflowFM);
                    }
                }
                dataManager = ICMainService.dataManager;
                // After the recursive exits, the account's gate workflows are set to exit,
                // WorkflowRunner.skipTasksAt runs for it and its indoor beacons are reset to
                // UNKNOWN.
                dataManager.updateGateWorkflowToExit(accountId);
                WorkflowRunner.skipTasksAt(accountId);
                dataManager = ICMainService.dataManager;
                dataManager.updateIndoorBeaconToUnknown(accountId);
            }
        }
        // Workflows with a null or FINISH status stop here; the rest go to WorkflowRunner with the
        // resolved status.
        if(workflow.workflowStatus != null && !workflow.workflowStatus.equals(WorkflowStatus.FINISH.toString())) {
            Logger.info(TAG, "[executeWorkflow] workflow 판단 로직 통과!!!!  "+workflow.workflowId+"_"+workflow.major+"_"+workflow.minor+"_"+Integer.toString(workflow.rssi)+" workflow status = "+workflow.workflowStatus+", workflow type = "+workflow.workflowType);
            WorkflowRunner.insertWorkflow(workflow, status, isEnter);
        }
    }
    /**
     * Decides whether an entry may proceed from the workflow's division and the static accountId;
     * a null or unrecognised division gives false.
     */
    private static boolean checkCondition(Workflow workflow) {
        Logger.debug("[checkCondition] : %s_%s_%s_%s", workflow.workflowId, workflow.major, workflow.minor, Integer.toString(workflow.rssi));
        Logger.debug("[checkCondition] workflow.AccountId : %s     accountId : %s", workflow.accountId, WorkflowExecutor.accountId);
        boolean condition = false;
        if(workflow.workflowDivision == null) {
            Logger.debug("[checkCondition] getWfDivision => null : return ==> false");
            return false;
        }
        if (workflow.workflowDivision.equals(LocationType.INDOOR.toString())) {
            // INDOOR passes only inside the matching gate account; OUTDOOR passes only when no
            // gate account is current.
            condition = workflow.accountId != null && workflow.accountId.equals(WorkflowExecutor.accountId) ? true : false;
        } else if (workflow.workflowDivision.equals(LocationType.OUTDOOR.toString())) {
            condition = WorkflowExecutor.accountId == null ? true : false;
        } else if (workflow.workflowDivision.equals(LocationType.GATE.toString())) {
            // Only VISIT gate workflows can pass; other gate types keep false.
            if (workflow.workflowType != null && workflow.workflowType.equals("VISIT")) {
                condition = true;
                // The scan holds the list's monitor, so it does not interleave with other code
                // synchronized on the same list. Example: this rssi is -70 and another GATE entry
                // with a different uniqueId has -60; since -60 > -70, condition becomes false.
                synchronized (ICWorkflowService.workflowScheduleList){
                    // a stronger signal from another gate beacon wins
                    for (int i = 0; i<ICWorkflowService.workflowScheduleList.size(); i++) {
                        Logger.info(TAG, "[checkCondition] : workflow.getRssi() : "+workflow.rssi);
                        Logger.info(TAG, "[checkCondition] : workflowScheduleList.getRssi() : "+ICWorkflowService.workflowScheduleList.get(i).rssi);
                        if (ICWorkflowService.workflowScheduleList.get(i).workflowDivision.equals(LocationType.GATE.toString())) {
                            if (!ICWorkflowService.workflowScheduleList.get(i).uniqueId.equals(workflow.uniqueId)) {
                                if (ICWorkflowService.workflowScheduleList.get(i).rssi > workflow.rssi) {
                                    condition = false;
                                }
                            }
                        }
                    }
                }
            }
        } else if (workflow.workflowDivision.equals(LocationType.ANYWHERE.toString())) {
            // ANYWHERE fails only when a gate account is current and differs from the workflow's
            // account, so a null workflow account then also fails.
            condition = (WorkflowExecutor.accountId != null && !WorkflowExecutor.accountId.equals(workflow.accountId)) ? false : true;
        }
        Logger.debug("[checkCondition] condition = %s", condition);
        return condition;
    }
}
