/*
 * Three states, with UNKNOWN declared first, before ENTER and EXIT.
 */
package com.meltara.model;

public enum DeviceStatus {
    UNKNOWN,
    ENTER,
    EXIT;
}
