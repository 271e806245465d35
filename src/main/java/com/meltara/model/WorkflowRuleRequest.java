package com.meltara.model;

public final class WorkflowRuleRequest {

    /**
     * The payload has its own id and kind, inherited from PreferencesRequest.
     */
    public WorkflowRuleParams payload;
    public String type;
    public String id;
    public String messageId;
    public String kind;
}
