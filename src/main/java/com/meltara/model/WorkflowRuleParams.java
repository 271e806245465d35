/*
 * PreferencesRequest fields plus the beacon uuid, major and minor as strings.
 */
package com.meltara.model;

public final class WorkflowRuleParams extends PreferencesRequest {
    public String beaconUuid;
    public String major;
    public String minor;
}
