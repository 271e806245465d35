/*
 * Three trigger sources; Workflow.triggerType holds one of them.
 */
package com.meltara.model;

public enum TriggerType {
    BEACON,
    GEOFENCE,
    WIFI
}
