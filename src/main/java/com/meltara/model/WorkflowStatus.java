/*
 * Three stages declared in order, so ordinal() runs 0 for READY to 2 for FINISH.
 */
package com.meltara.model;

public enum WorkflowStatus {
    READY,
    EXECUTING,
    FINISH
}
