/*
 * Two outcomes. TaskResponse.workflowResult holds one of them, and TaskMessage keeps its name as
 * text, "NEXT" or "FAIL".
 */
package com.meltara.model;

public enum NextAction {
    NEXT,
    FAIL
}
