/*
 * Request fields plus beacon identity, workflow and task ids, and one rssi reading; major and
 * minor are strings here.
 */
package com.meltara.model;

public final class TaskRequest extends PreferencesRequest {

    public String beaconUuid;
    public String major;
    public String minor;
    public String workflowId;
    public String taskId;
    public int rssi;
}
