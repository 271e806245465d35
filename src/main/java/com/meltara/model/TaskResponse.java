package com.meltara.model;

public final class TaskResponse extends BaseResponse {

    public String title;
    public String body;
    public String imageUrl;
    public String linkUrl;
    public int priority;
    public int ttl;
    public String messageId;
    public String sender;
    /**
     * silent has no counterpart in TaskMessage and is dropped on conversion.
     */
    public boolean silent;
    public String category;
    public String recipient;
    public ActionType campaignType;
    public NextAction workflowResult; //NEXT, FAIL
}
