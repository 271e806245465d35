/*
 * Wraps WorkflowRuleParams with apiKey, type, sdkVersion and a workflowId.
 */
package com.meltara.model;

public final class WorkflowRuleRequest {

    public WorkflowRuleParams params;
    public String type;
    public String apiKey;
    public String sdkVersion;
    public String workflowId;
}
